package com.telnenor.api.request.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telnenor.api.request.SoftCaches;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Two-level cache: the in-memory SoftCaches sits in front of the SQLite cache table. Each call
 * opens its own FeedReaderDbHelper and closes the database before returning. Exceptions are
 * printed and never thrown, so callers see null or a count of 0 on failure.
 */
public class DatabaseCacherHelper  implements FeedEntry{
    private FeedReaderDbHelper mDbHelper;
    private final  String TAG="DatabaseCacherHelper";
    private Context context;


    public DatabaseCacherHelper(Context context) {
        this.context=context;
    }

    /**
     * Stores obj under key with an absolute expiry time. For example, timeMinute 5 gives now +
     * 5*1000*60 = now + 300000 ms. The value goes into SoftCaches, with the same expiry, before
     * the insert is tried, so it stays in memory even if the insert fails.
     */
    public void write( Long timeMinute ,String group,String key,String obj){
        Log.d(TAG, "write: key = "+key);
        // Removes every earlier row and the memory entry for this key first, so a key written only
        // through here has a single row.
        deleteOldCache(key);

        // Expiry time: now plus the given number of minutes, the same for memory and the row
        long time = Calendar.getInstance().getTimeInMillis()+timeMinute*1000*60;
        SoftCaches.put(key,obj,group,time);

        try {
            mDbHelper =new FeedReaderDbHelper(context);
            SQLiteDatabase db = null;
            try {
                // Gets the data repository in write mode
                db = mDbHelper.getWritableDatabase();
                // Create a new map of values, where column names are the keys
                    ContentValues values = new ContentValues();
                    values.put(FeedEntry.KEY, key);
                    values.put(GROUP, group);
                    values.put(VALUE, obj);
                    values.put(TIME, time);
                // Insert the new row, returning the primary key value of the new row
                long newRowId = db.insert(CACHE_TABLE, null, values);
                // The catch below closes the database on the failure path.
                db.close();
                Log.d(TAG, "write: "+newRowId);
            }catch (Exception e){
                if (db!=null)
                    db.close();
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }


    /**
     * A memory hit is returned until its expiry time. The table path returns only rows whose
     * TIME is later than now. The result is null when the key is missing, expired or the query
     * fails. A value read from the table is not put back into SoftCaches.
     */
    public String  read(String key){
        Log.d(TAG, "read: key = "+key);
        String cached = SoftCaches.get(key);
        if (cached != null)
            return cached;

        try {
            mDbHelper =new FeedReaderDbHelper(context);
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getReadableDatabase();

                // Define a projection that specifies which columns from the database
                // you will actually use after this query.
                String[] projection = {
                        VALUE
                };
                // Only entries with this key that have not expired yet
                String selection = KEY + "=? AND "+ TIME +">"+ String.valueOf(Calendar.getInstance().getTimeInMillis());

                // How you want the results sorted in the resulting Cursor
                String orderBy = TIME + " DESC";

                // With TIME DESC, if several rows share the key, the one with the latest expiry
                // wins.
                String limit="1";

                Cursor cursor = db.query(
                        CACHE_TABLE,  // The table to query
                        projection,            // The array of columns to return
                        selection,              // The columns for the WHERE clause
                        new String[]{key},          // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        orderBy,limit               // The sort order
                );

                // Holds at most one value because of the limit of 1.
                List<String> values = new ArrayList<>();
                while(cursor.moveToNext()) {
                    String value = cursor.getString( cursor.getColumnIndexOrThrow(VALUE));
                    values.add(value);
                }

                cursor.close();
                db.close();
                String returnValue=null;
                if (values.size()>0)
                    returnValue=  values.get(0);
                Log.d(TAG, "read: "+returnValue);
                return returnValue;
            }catch (Exception e){
                e.printStackTrace();
                if (db!=null)
                    db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }




    /**
     * Clears all in-memory entries, expired or not, so later reads fall through to the table. It
     * deletes only rows with TIME before now. A row expiring exactly now is kept, but read already
     * skips it. Returns the number of rows deleted.
     */
    public int deleteOldCaches(){
        SoftCaches.removeAll();

        int count=0;
        try {
            mDbHelper =new FeedReaderDbHelper(context);
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getReadableDatabase();
                // Entries whose expiry time has passed
                String selection = TIME+"<"+ String.valueOf(Calendar.getInstance().getTimeInMillis());

                count  = db.delete(
                        CACHE_TABLE,  // The table to delete from
                        selection,              // The columns for the WHERE clause
                        new String[]{}          // The values for the WHERE clause


                );
                db.close();
            }catch (Exception e){
                e.printStackTrace();
                if (db!=null)
                    db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        Log.d(TAG, "deleteOldCaches: "+count);
        return count;
    }

    public int deleteAllCaches(){
        SoftCaches.removeAll();

        int count=0;
        try {
            mDbHelper =new FeedReaderDbHelper(context);
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getReadableDatabase();
                // Matches every row with a non-negative TIME. Rows with a NULL or negative TIME
                // are kept.
                String selection =  TIME+">="+String.valueOf(0);

                count  = db.delete(
                        CACHE_TABLE,  // The table to delete from
                        selection,              // The columns for the WHERE clause
                        new String[]{}          // The values for the WHERE clause


                );
                db.close();
            }catch (Exception e){
                e.printStackTrace();
                if (db!=null)
                    db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        Log.d(TAG, "deleteAllCaches: "+count);
        return count;

    }


    /**
     * Deletes all rows for key whatever their expiry, plus the memory entry.
     */
    public int deleteOldCache(String key){
        SoftCaches.remove(key);
        int count=0;
        try {
            mDbHelper =new FeedReaderDbHelper(context);
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getReadableDatabase();
                String selection = KEY +"=? ";

                count  = db.delete(
                        CACHE_TABLE,  // The table to delete from
                        selection,              // The columns for the WHERE clause
                        new String[]{key}          // The values for the WHERE clause
                );
                db.close();
            }catch (Exception e){
                e.printStackTrace();
                if (db!=null)
                    db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "deleteOldCache: "+count);
        return count;
    }

    /**
     * Deletes the group's rows and its memory entries.
     */
    public int removeGroup(String group){
        SoftCaches.removeGroup(group);
        int count=0;
        try {
            mDbHelper =new FeedReaderDbHelper(context);
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getReadableDatabase();
                String selection = GROUP +"=? ";

                count  = db.delete(
                        CACHE_TABLE,  // The table to delete from
                        selection,              // The columns for the WHERE clause
                        new String[]{group}          // The values for the WHERE clause
                );
                db.close();
            }catch (Exception e){
                e.printStackTrace();
                if (db!=null)
                    db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "deleteGroup: "+count);
        return count;
    }
}
