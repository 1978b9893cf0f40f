package com.telnenor.api.request;

/**
 * How a Request uses the caches; Request.setConfig turns each value into its flags.
 */
public enum RequestConfig {
    NO_CACHE,
    SOFT_CACHE,
    HARD_CACHE,
    FULL_CACHE,
    REFRESH_FULL_CACHE,
    POST
}
