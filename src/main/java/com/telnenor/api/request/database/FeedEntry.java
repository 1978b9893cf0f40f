/*
 * Table and column names for the cache table, shared by the database helper and by the cacher that
 * reads and writes rows.
 */
package com.telnenor.api.request.database;

import android.provider.BaseColumns;

public interface FeedEntry extends BaseColumns {
    public static final String CACHE_TABLE = "cache";
    public static final String TIME = "_time";
    public static final String GROUP = "_group";
    public static final String KEY = "_key";
    public static final String VALUE = "_value";
}
