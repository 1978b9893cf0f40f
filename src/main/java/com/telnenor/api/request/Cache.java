package com.telnenor.api.request;

import android.content.Context;

/**
 * The cache's handle, made once by CacherHelper.cache() with the context set at that moment.
 */
public class Cache {
    private Context context;

    public Cache(Context context) {
        this.context = context;
    }
}
