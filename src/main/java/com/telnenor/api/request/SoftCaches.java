package com.telnenor.api.request;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-memory cache in front of the SQLite one, keyed by cache key, for the whole process.
 */
public class SoftCaches {
    private static Map<String, String> caches = new HashMap<>();

    public static synchronized void put(String key, String value) {
        caches.put(key, value);
    }

    public static synchronized String get(String key) {
        return caches.get(key);
    }

    public static synchronized void remove(String key) {
        caches.remove(key);
    }

    public static synchronized void removeAll() {
        caches.clear();
    }
}
