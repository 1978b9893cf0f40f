package com.telnenor.api.manra;

/**
 * The base class of the HTTP clients; the header setters live on LoopjPost.
 */
public class Headers {
}
