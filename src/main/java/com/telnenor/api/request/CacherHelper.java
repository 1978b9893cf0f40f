/*
 * Static entry points to the request caches, all backed by DatabaseCacherHelper except
 * putSoftCache, which goes to SoftCaches.
 */
package com.telnenor.api.request;

import android.content.Context;

import com.telnenor.api.request.database.DatabaseCacherHelper;

public class CacherHelper {
    private static Cache cache;
    private static Context context;

    /**
     * Must be called before any other method, since every helper and the lazily built Cache take
     * this Context.
     */
    public static void setContext(Context context) {
        CacherHelper.context = context;
    }

    public static Cache cache() {
        // Cache is built once from whatever context is set at the first call; a later setContext
        // does not rebuild it.
        if (cache == null)
            cache = new Cache(context);
        return cache;
    }

    /**
     * Each call builds a fresh DatabaseCacherHelper rather than keeping one.
     */
    public static String get(String cacheKey) {
        return new DatabaseCacherHelper(context).read(cacheKey);
    }


    public static void putCache(String group, String cacheKey, Long cacheMinutes, String content) {
        new DatabaseCacherHelper(context).write(cacheMinutes, group, cacheKey, content);
    }

    public static void removeGroup(String group) {
        new DatabaseCacherHelper(context).removeGroup(group);
    }

    public static void putSoftCache(String url, String jsonDataString, String group) {
        SoftCaches.put(url, jsonDataString, group);
    }


    public static void remove(String url) {
        new DatabaseCacherHelper(context).deleteOldCache(url);
    }

    public static void clearAll() {
        new DatabaseCacherHelper(context).deleteAllCaches();
    }
}
