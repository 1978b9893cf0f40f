package com.telnenor.api.request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The in-memory cache in front of the SQLite one, keyed by cache key, for the whole process. Each
 * entry remembers its group, so a group can be dropped, and may carry an expiry time.
 */
public class SoftCaches {
    private static Map<String, String> caches = new HashMap<>();
    private static Map<String, String> groups = new HashMap<>();
    private static Map<String, Long> times = new HashMap<>();

    public static synchronized void put(String key, String value, String group) {
        put(key, value, group, null);
    }

    /**
     * time is the expiry in milliseconds, from which get no longer returns the entry; null keeps
     * it until it is removed.
     */
    public static synchronized void put(String key, String value, String group, Long time) {
        caches.put(key, value);
        groups.put(key, group);
        times.put(key, time);
    }

    public static synchronized String get(String key) {
        Long time = times.get(key);
        if (time != null && time <= System.currentTimeMillis())
            remove(key);
        return caches.get(key);
    }

    public static synchronized void remove(String key) {
        caches.remove(key);
        groups.remove(key);
        times.remove(key);
    }

    public static synchronized void removeGroup(String group) {
        Iterator<Map.Entry<String, String>> entries = groups.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            if (entry.getValue() != null && entry.getValue().equals(group)) {
                caches.remove(entry.getKey());
                times.remove(entry.getKey());
                entries.remove();
            }
        }
    }

    public static synchronized void removeAll() {
        caches.clear();
        groups.clear();
        times.clear();
    }
}
