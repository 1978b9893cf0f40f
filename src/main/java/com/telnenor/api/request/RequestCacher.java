/*
 * Holds the cache state of one request (soft, hard, refresh and remove flags, URL, connectivity,
 * cache key and group key) together with the calls into CacherHelper that read, write and delete
 * entries. cacheControl and putSoftCache run on the caller's thread. putCache and group removal
 * are posted to the main looper and run later. The context and keys must be set before these
 * calls, since each passes them straight to CacherHelper.
 */
package com.telnenor.api.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telnenor.api.manra.Connection;

public class RequestCacher {

    public String TAG = "MRequest";
    Context context;



    /**
     * Request uses this instance for every response body; date fields are parsed with this
     * pattern.
     */
    private final Gson gson = new GsonBuilder()
            .setDateFormat("M/d/yy hh:mm a")
            .create();

    public void setTag(String tag) {
        TAG = tag;
    }

    public Gson getGson() {
        return gson;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private boolean connect = false;
    private boolean softCache = false;
    private boolean hardCache = false;
    private boolean refreshCache = false;
    private boolean cacheRemove = false;
    public String url;

    private String cacheKey = "";
    private String groupKey = "";


    public boolean isSoftCache() {
        return softCache;
    }

    public void setSoftCache(boolean softCache) {
        this.softCache = softCache;
    }

    public boolean isHardCache() {
        return hardCache;
    }

    public void setHardCache(boolean hardCache) {
        this.hardCache = hardCache;
    }

    public boolean isRefreshCache() {
        return refreshCache;
    }

    public void setRefreshCache(boolean refreshCache) {
        this.refreshCache = refreshCache;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public boolean isCacheRemove() {
        return cacheRemove;
    }

    public void setCacheRemove(boolean cacheRemove) {
        this.cacheRemove = cacheRemove;
    }

    public boolean isConnect() {
        return connect;
    }

    /**
     * The context must be set first; the result is stored and read back through isConnect.
     */
    public void setConnect() {
        this.connect = Connection.Connection(getContext());
    }

    public void setCacheKey(String key) {
        cacheKey = "_" + key;
    }

    public String getCacheKey() {
        return cacheKey;
    }


    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String key) {
        groupKey = key;
    }

    //cache
    public String cacheControl() {
        CacherHelper.setContext(getContext());
        if (isCacheRemove()) CacherHelper.remove(getCacheKey());
        return CacherHelper.get(getCacheKey());
    }

    public void putCache(Long cacheMinute, String data) {
        Log.d(TAG, "putCache: " + cacheMinute);
        new Handler(Looper.getMainLooper())
                .post(new PutRun(cacheMinute, data));
    }

    public class PutRun implements Runnable {

        Long minute;
        String data;

        public PutRun(Long minute, String data) {
            this.minute = minute;
            this.data = data;
        }

        @Override
        public void run() {
            CacherHelper.setContext(getContext());
            CacherHelper.putCache(getGroupKey(), getCacheKey(), minute, data);
        }
    }

    //group addon
    public void _removeGroup(String groupUrl) {
        Log.d(TAG, "removeGroup: " + groupUrl);
        new Handler(Looper.getMainLooper())
                .post(new GroupRemoveRun(groupUrl));
    }

    public class GroupRemoveRun implements Runnable {

        String group;

        public GroupRemoveRun(String group) {
            this.group = group;
        }

        @Override
        public void run() {
            CacherHelper.removeGroup(group);
        }
    }

    /**
     * Runs at once, unlike group removal, and does not set the helper's context first.
     */
    public void clearAllCaches() {
        Log.d(TAG, "clearAllCaches: ");
        CacherHelper.clearAll();
    }

    /**
     * Runs on the calling thread, so it happens before the hard-cache write that putCache posts.
     */
    public void putSoftCache(final String response) {

        CacherHelper.setContext(getContext());
        CacherHelper.putSoftCache(getCacheKey(), response, getGroupKey());
    }

}
