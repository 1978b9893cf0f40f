/*
 * Adds the HTTP method, the rule for whether a request may read the cache, and holders for the
 * data, download, finish and error listeners on top of the cache state in RequestCacher. Request
 * sets these and reads them back during init.
 */
package com.telnenor.api.request;

import android.util.Log;

import com.telnenor.api.request.interfaces.DownloadListener;
import com.telnenor.api.request.interfaces.Listener;

public class RequestHelper extends RequestCacher implements Method{

    // 1 = GET, 2 = POST
    public int method = 1;
    public void setPOSTMethod() {
        this.method = 2;
    }

    public boolean isPOSTMethod() {
        return getMethod() == 2;
    }

    public void setGetMethod() {
        this.method = 1;
    }

    public int getMethod() {
        return method;
    }

    /**
     * True when either cache is on, unless refreshCache is set. In that case it turns cacheRemove
     * on and returns false, so the caller skips the cached read, while the soft and hard flags
     * still let the new response be stored.
     */
    public boolean isCacheControl() {
        boolean cache = isSoftCache() || isHardCache();

        if (isRefreshCache()) {
            setCacheRemove(true);
            cache = false;
        } else if (!cache) Log.d(TAG, "isCacheControl: cache is false");
        else
            Log.d(TAG, "isCacheControl: SoftCache=" + isSoftCache() + " HardCache=" + isHardCache());
        return cache;
    }



    /**
     * A raw Listener, so onData takes whatever convert's Gson call built; Request pairs it with
     * the class passed to listener().
     */
    private Listener listener;
    private DownloadListener downloadListener;

    public Listener getListener() {
        return listener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }




    // listener
    private FinishListener finishListener;
    private ErrorListener errorListener;

    public interface FinishListener {
        public void onFinish(boolean isSuccess);
    }

    public interface ErrorListener {
        public void onError(String type, String message);
    }

    public FinishListener getFinishListener() {
        return finishListener;
    }


    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }


    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }





}
