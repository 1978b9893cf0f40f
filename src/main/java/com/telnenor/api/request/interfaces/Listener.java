package com.telnenor.api.request.interfaces;

/**
 * Receives the response parsed into T, or null when the body was empty.
 */
public interface Listener<T> {
    public void onData(T data);
}
