/*
 * Opens an SQLite database named after the app's package and creates the cache table with id,
 * expiry time, group, key and value columns. Any change of DATABASE_VERSION, up or down, drops the
 * table and recreates it, so all cached rows are lost.
 */
package com.telnenor.api.request.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FeedReaderDbHelper extends SQLiteOpenHelper implements FeedEntry {
    /**
     * Changing this number makes onUpgrade or onDowngrade run on the next open, which empties the
     * cache.
     */
    public static final int DATABASE_VERSION = 2;
    private static final String SQL_CREATE_ENTRIES;
    private static final String SQL_DELETE_ENTRIES ;
    static {
        SQL_CREATE_ENTRIES= "CREATE TABLE IF NOT EXISTS " + CACHE_TABLE + " ("+ _ID+" LONG PRIMARY KEY, " + TIME +" LONG ,"+GROUP+" TEXT ,"+ KEY + " TEXT ," + VALUE + " TEXT)";
        SQL_DELETE_ENTRIES="DROP TABLE IF EXISTS "+CACHE_TABLE;
    }

    public FeedReaderDbHelper(Context context) {
        super(context, context.getPackageName(), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A stored version higher than DATABASE_VERSION is handled like an upgrade: drop the
        // table, then recreate it.
        onUpgrade(db,oldVersion,newVersion);
    }


}
