package com.telnenor.api.request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The in-memory cache in front of the SQLite one, keyed by cache key, for the whole process. Each
 * entry remembers its group, so a group can be dropped.
 */
public class SoftCaches {
    private static Map<String, String> caches = new HashMap<>();
    private static Map<String, String> groups = new HashMap<>();

    public static synchronized void put(String key, String value, String group) {
        caches.put(key, value);
        groups.put(key, group);
    }

    public static synchronized String get(String key) {
        return caches.get(key);
    }

    public static synchronized void remove(String key) {
        caches.remove(key);
        groups.remove(key);
    }

    public static synchronized void removeGroup(String group) {
        Iterator<Map.Entry<String, String>> entries = groups.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            if (entry.getValue() != null && entry.getValue().equals(group)) {
                caches.remove(entry.getKey());
                entries.remove();
            }
        }
    }

    public static synchronized void removeAll() {
        caches.clear();
        groups.clear();
    }
}
