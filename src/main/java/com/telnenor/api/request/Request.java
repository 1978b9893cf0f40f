/*
 * Builds and runs one HTTP request: callers chain parameters and file parts, pick a cache mode,
 * then call get, post or download. For get and post, init first looks for a cached response under
 * a key made from the URL and parameters, and on a hit hands it straight to convert. Otherwise it
 * sends the request through LoopjPost, stores the reply in the soft and/or hard cache, and has
 * Gson turn the JSON body into the listener's class. Downloads skip the cache and connectivity
 * steps, reuse an existing target file, and report progress through a DownloadListener. Cache
 * flags, URL, keys and listeners live in the RequestHelper and RequestCacher superclasses.
 */
package com.telnenor.api.request;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.telnenor.api.DeviceCfg;
import com.telnenor.api.ManraApi;
import com.telnenor.api.manra.Connection;
import com.telnenor.api.manra.LoopjPost;
import com.telnenor.api.request.interfaces.DownloadListener;
import com.telnenor.api.request.interfaces.Listener;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * T is the type the response body is parsed into. Fields keep their values between calls, so a
 * second get or download on the same object reuses its params, file parts, flags and download
 * target.
 */
public class Request<T> extends RequestHelper {

    // paramaters
    private Map<String, String> params = new HashMap<>();
    /**
     * File parts keyed by form field name. init does not send the stored bytes; it reopens each
     * part's path as a stream.
     */
    Map<String, DataPart> dataParams = new HashMap<String, DataPart>();

    // advance option
    private Long urlCacheMinute = 2 * 60L;
    private Class<T> clazz;

    // config state
    private RequestConfig config = RequestConfig.FULL_CACHE;

    //group addon
    private String group = null;

    // download
    int lastProgress = -1;
    /**
     * Set by either download method and never cleared, so every later init on this object takes
     * the download branch.
     */
    private boolean isDownloadRequest = false;

    //## start function
    public Request(Context context) {
        super();
        setContext(context);
        // Every constructor calls setConfig, so the FULL_CACHE field default is always replaced;
        // this form starts with caching off.
        setConfig(RequestConfig.NO_CACHE);
        this.TAG = "Request";
    }



    /**
     * Takes its context from ManraApi, which must already hold one, because getHeaders and the
     * connectivity check read it.
     */
    public Request() {
        super();
        setContext(ManraApi.getContext());
        setConfig(RequestConfig.NO_CACHE);
        this.TAG = "Request";
    }

    public Request(Context context, RequestConfig reqconfig) {
        super();
        setContext(context);
        setConfig(reqconfig);
        this.TAG = "Request";
    }

    public Request(Context context, RequestConfig reqconfig, String mTag) {
        super();
        setContext(context);
        setConfig(reqconfig);
        this.TAG = "M_Req_" + mTag;
        // Keeps the tag to at most 22 characters: with mTag "ProfileLoaderScreen" the 25-character
        // "M_Req_ProfileLoaderScreen" becomes "M_Req_ProfileLoaderScr".
        if (this.TAG.length() >= 23) {
            this.TAG = this.TAG.substring(0, 22);
        }
    }

    public Request(RequestConfig reqconfig) {
        super();
        setContext(ManraApi.getContext());
        setConfig(reqconfig);
        this.TAG = "Request";
    }

    /**
     * Turns on only the hard cache, keeping entries cacheMinute minutes instead of the default 120
     * (2 * 60). A CacheMinute response header can still replace this value.
     */
    public Request(Long cacheMinute) {
        super();
        setUrlCacheMinute(cacheMinute);
        setContext(ManraApi.getContext());
        setConfig(RequestConfig.HARD_CACHE);
        this.TAG = "Request";
    }


    //parameters

    public Request addParam(String key, Object val) {
        // A null key is dropped. The value is stored as its String.valueOf text, so null becomes
        // "null", and a repeated key replaces the earlier value. These params feed both the
        // request and the cache key.
        if (key != null)
            params.put(key, String.valueOf(val));
        return this;
    }

    public Request setTAG(String tagName) {
        super.setTag(tagName);
        return this;
    }




    /**
     * Goes through addParam, so the same null-key and string rules apply; a null map is ignored.
     */
    public Request addParams(Map<String, Object> params) {
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * The name is the text after the last '/', and the extension is the lowercased text after the
     * last '.'. The MIME type comes from MimeTypeMap: "/sdcard/Pictures/cat.PNG" gives "cat.PNG",
     * "png" and "image/png". A name without a dot makes the whole name the extension, which
     * normally finds no type. The method returns null, so addFile skips the part, when the type is
     * unknown or the file can't be read.
     */
    private DataPart createDataPart(String path) {
        if (path == null) return null;

        Log.d(TAG, "createDataPart: 1");
        String fileName = null;
        String extension = null;
        String type = null;
        try {
            String[] arr = path.split("/");
            if (arr.length > 0) {
                fileName = arr[arr.length - 1];
                String[] arr2 = fileName.split("\\.");
                if (arr2.length > 0) {
                    extension = arr2[arr2.length - 1];
                }
            }
            if (extension == null) extension = "jpg";
            extension = extension.toLowerCase();
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "createDataPart: 2 name" + fileName +" ex "+extension+" type"+type);

        if (fileName != null && extension != null && type != null) {
            Log.d(TAG, "createDataPart: 3");
            byte[] bytes = null;
            bytes = readFile(path);
            if (bytes == null) return null;

            Log.d(TAG, "createDataPart: 4");

            return new DataPart(fileName, extension, bytes, type, path);
        }

        return null;
    }

    // returns null if the file could not be read
    private byte[] readFile(String path) {
        byte[] b = null;
        File file = new File(path);
        // The buffer is sized from file.length(), which is 0 for a missing file; the
        // FileInputStream then throws and the method returns null.
        b = new byte[(int) file.length()];

        try {

            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));

            bufferedInputStream.read(b, 0, b.length);
            bufferedInputStream.close();
            return b;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Request addImage(String fileurl) {
        return addImage("image", fileurl);
    }

    public Request addImage(String key, String fileurl) {
        addFile(key, fileurl);
        return this;
    }

    /**
     * The key is the form field name. A repeated key replaces the earlier part, and an unusable
     * path is only logged, leaving the request unchanged.
     */
    public Request addFile(String key, String fileurl) {
        DataPart dataPart = createDataPart(fileurl);
        if (dataPart != null) dataParams.put(key, dataPart);
        else
            Log.d(TAG, "createDataPart addFile: null path=" + fileurl);
        return this;
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes affect what init uploads.
     */
    public Map<String, DataPart> getDataParams() {
        Log.d(TAG, "getByteData: " + dataParams.size());
        return dataParams;
    }

    // advance option
    public Request setUrlCacheMinute(Long cacheMinute) {
        // Minutes handed to putCache for hard-cache entries; onSuccess may overwrite it from a
        // CacheMinute header, and the new value stays for later calls.
        this.urlCacheMinute = cacheMinute;
        return this;
    }

    public Long getUrlCacheMinute() {
        return this.urlCacheMinute;
    }

    // listener
    public Class<T> getClazz() {
        return clazz;
    }

    private void setClazz(Class<T> clazz) {
        this.clazz = clazz;
    }

    public void setRequestConfig(RequestConfig reqconfig) {
        setConfig(reqconfig);
    }

    /**
     * Each call resets only refreshCache. The other flags are only switched on, and only NO_CACHE
     * turns soft and hard off. So a FULL_CACHE request that later calls post keeps both caches and
     * just switches to POST, and cacheRemove stays set once set.
     */
    private void setConfig(RequestConfig reqconfig) {
        this.config = reqconfig;
        setRefreshCache(false);
        if (this.config == RequestConfig.REFRESH_FULL_CACHE) {
            setRefreshCache(true);
            setCacheRemove(true);
            setSoftCache(true);
            setHardCache(true);
        } else if (this.config == RequestConfig.FULL_CACHE) {
            setSoftCache(true);
            setHardCache(true);
        } else if (this.config == RequestConfig.SOFT_CACHE) {
            setSoftCache(true);
        } else if (this.config == RequestConfig.HARD_CACHE) {
            setHardCache(true);
        } else if (this.config == RequestConfig.NO_CACHE) {
            setSoftCache(false);
            setHardCache(false);
        } else if (this.config == RequestConfig.POST) {
            setPOSTMethod();
        }
    }


    /**
     * Deletes the entry for url plus the current params by running cacheControl with the remove
     * flag on, and drops the value it returns. The flag stays on afterwards, so a later cached
     * read on this object also deletes its entry before looking it up.
     */
    public void removeOnCache(String url) {
        setUrl(url);
        setCacheKey(urlWithParams(url));
        setCacheRemove(true);
        cacheControl();
    }

    /**
     * clazz is the type convert asks Gson to build from the body, and listener receives the
     * result.
     */
    public Request listener(Class<T> clazz, Listener<T> listener) {
        setClazz(clazz);
        setListener(listener);
        return this;
    }

    public Request<T> finishListener(FinishListener finishListener) {
        setFinishListener(finishListener);
        return this;
    }

    // core function





    public void init(String url) {
        isPOSTMethod();
        setUrl(url);
        init();
    }

    /**
     * Uses whatever method is already set, so a request configured as POST is still sent as POST
     * here.
     */
    public void get(String url) {
        init(url);
    }

    public void post(String url) {
        // Must come before init, which reads the method to choose LoopjPost.post or get.
        setConfig(RequestConfig.POST);
        init(url);
    }

    private String urlWithParams(String url) {
        String newUrl = url + "?";
        for (Map.Entry param : params.entrySet()) {
            newUrl += param.getKey() + "=" + param.getValue() + "&";
        }

        return newUrl.substring(0, newUrl.length() - 1);
    }


    public Request setGroup(String group) {
        this.group = group;
        return this;
    }

    public void removeGroup(String groupUrl) {
        _removeGroup(groupUrl);
    }

    /**
     * Falls back to the current URL on first use and keeps it, so a later URL change does not move
     * the group.
     */
    public String getGroup() {
        if (this.group == null) this.group = getUrl();
        return this.group;
    }


    //main
    private void init() {
        String logUrl = showFullUrl();
        Log.d(TAG, "init: url = " + logUrl);
        Log.d(TAG, "init: params = " + getGson().toJson(params));
        Log.d(TAG, "init: params = " + config);

        // Connectivity state, cache keys and the cache lookup apply only to get and post;
        // downloads go straight to building the request.
        if (!isDownloadRequest) {
            setConnect();
            // The key is "_" plus the URL with its parameters, so one URL with different params
            // gets separate entries.
            setCacheKey(urlWithParams(getUrl()));

            if (this.group == null) this.group = getUrl();
            // The group key is the one set with setGroup, else the bare URL, shared by every
            // parameter variant of it.
            setGroupKey(getGroup());

            isPOSTMethod();
            // isCacheControl is false during a refresh, which skips this read and forces a network
            // call whose reply is then stored again.
            if (isCacheControl()) {
                String response = cacheControl();
                if (response != null) {
                    // run() is called directly, so on a hit convert and both listeners run
                    // synchronously inside get or post, and no request is sent.
                    new Runnable() {
                        @Override
                        public void run() {
                            convert(response, true);
                        }
                    }.run();
                    return;
                }
            }
        }

        if (connectError()) {
            Log.d(TAG, "itemsListener: connectError()");
            return;
        }

        // The headers from getHeaders go to LoopjPost, and this one RequestParams carries the text
        // params and file streams for GET, POST and download alike.
        LoopjPost loopjPost = new LoopjPost(getHeaders());
        RequestParams requestParams = new RequestParams();

        for (Map.Entry<String, String> e : params.entrySet()) {
            requestParams.put(e.getKey(), e.getValue());
        }

        // Each part is sent as a stream reopened from its saved path, with the form key also used
        // as its file name; a path that can't be opened is logged and left out.
        for (Map.Entry<String, DataPart> e : dataParams.entrySet()) {
            DataPart d = e.getValue();
            FileInputStream fi = null;
            try {
                fi = new FileInputStream(d.getPath());
            } catch (FileNotFoundException ex) {
                Log.d(TAG, "init: catch 1 " + ex.toString());
            } catch (NullPointerException ex) {
                Log.d(TAG, "init: catch 2 " + ex.toString());
            }
            if (fi != null)
                requestParams.put(e.getKey(), fi, e.getKey());
        }

        if (!isDownloadRequest) {
            // When this reports no connection, nothing is sent and neither the data listener nor
            // the finish listener is called.
            if (Connection.Connection(context)) {
                TextHttpResponseHandler handler = new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.d(TAG, "onFailure: headers " + headers);
                        System.out.println(TAG + " onFailure " + responseString);
                        // Only the finish listener hears about a failure; the data listener gets
                        // nothing and the cache is left alone.
                        if (getFinishListener() != null) getFinishListener().onFinish(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {

                        // The body is cached before it is parsed, so a reply Gson can't read is
                        // still stored and will be served on the next cached call.
                        if (isSoftCache()) {
                            putSoftCache(response);
                        }

                        if (isHardCache()) {
                            //get header if set hardCache time
                            if (headers != null) {
                                for (int i = 0; i < headers.length; i++) {
                                    // The name must match exactly, case included. A value such as
                                    // "30" sets 30 minutes for this and later puts; a non-numeric
                                    // value is logged and the previous minutes are kept.
                                    if (headers[i].getName().equals("CacheMinute")) {
                                        try {
                                            setUrlCacheMinute(Long.parseLong(headers[i].getValue()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // putCache posts its write to the main looper, so the hard-cache entry
                            // is written after this handler returns.
                            putCache(getUrlCacheMinute(), response);

                        }

                        Log.d(TAG, "onResponse: ");

                        convert(response, false);
                    }
                };
                if (isPOSTMethod())
                    loopjPost.post(getUrl(), requestParams, handler);
                else
                    loopjPost.get(getUrl(), requestParams, handler);
            }
        } else {
            // Installs an empty listener when none was given, so the calls below need no null
            // checks.
            if (getDownloadListener() == null) setDownloadListener(new DownloadListener() {
                @Override
                public void finishDownload(File file, boolean isCache) {
                }

                @Override
                public void progress(int percentageDone, long totalSize, long downloadedSize) {
                }
            });
            // Without a target file nothing is fetched and no listener is called.
            if (downloadFile == null) return;
            // An existing file counts as already downloaded: it is reported at 100% with isCache
            // true and nothing is fetched, so the file must be removed to get a newer copy.
            if (downloadFile.exists()) {

                getDownloadListener().progress(100, downloadFile.length(), downloadFile.length());
                getDownloadListener().finishDownload(downloadFile, true);
                return;
            }
            loopjPost.download(getUrl(), requestParams, new FileAsyncHttpResponseHandler(downloadFile) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    // What was written (an error page or part of the file) must not count as done.
                    deleteTargetFile();
                    getDownloadListener().progress(0, 0, 0);
                    getDownloadListener().finishDownload(null, false);
                    // Reset so the next download on this object reports its first percentage even
                    // if it equals the last one seen here.
                    lastProgress = -1;
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // 512 of 2048 bytes gives 25. Each percentage is reported once, and none
                    // without a length.
                    if (totalSize <= 0) return;
                    int currentProgress = (int) ((100 * bytesWritten) / totalSize);
                    if (lastProgress != currentProgress) {
                        lastProgress = currentProgress;
                        getDownloadListener().progress(currentProgress, totalSize, bytesWritten);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    getDownloadListener().finishDownload(file, false);
                    // Reset for the same reason as in onFailure, so a reused request starts its
                    // progress reports afresh.
                    lastProgress = -1;
                }
            });
        }

    }

    private boolean connectError() {
        isConnect();
        return false;
    }

    private void error(String errorCode, String errorMessage) {
        Log.d(TAG, "error: errorCode " + errorCode + " " + errorMessage);
    }

    /**
     * Gives the same text as urlWithParams(getUrl()) and is used only in log lines; the cache key
     * is built separately.
     */
    private String showFullUrl() {
        String url = getUrl() + "?";
        for (Map.Entry param : params.entrySet()) {
            url += param.getKey() + "=" + param.getValue() + "&";
        }
        return url.substring(0, url.length() - 1);
    }

    /**
     * Parses the body into getClazz() and passes the result to the listener. Any exception, from
     * Gson or from the listener's onData, makes the finish result false. With no listener the
     * parse is skipped and the result is true. isCache only changes the log line.
     */
    private void convert(String response, boolean isCache) {
        Log.d(TAG, "onCache= " + isCache + " convert url = " + showFullUrl());
        boolean complete = false;
        try {
            Log.d(TAG, "convert: " + response);
            if (getListener() != null)
                getListener().onData(getGson().fromJson(response, getClazz()));
            complete = true;
        } catch (Exception e) {
            e.printStackTrace();
            error("unknow-2", e.getLocalizedMessage());
        }
        if (getFinishListener() != null) getFinishListener().onFinish(complete);
    }


    /**
     * Builds a new map on each call: app package, lowercased language and country, time zone,
     * device id and device name. Every ManraApi header is added last and overwrites a same-named
     * one. context must already be set.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("AppPackage", String.valueOf(context.getApplicationContext().getPackageName()));
        params.put("Language", String.valueOf(Locale.getDefault().getLanguage().toLowerCase()));
        params.put("Country", String.valueOf(Locale.getDefault().getCountry().toLowerCase()));
        params.put("UtcMinute", String.valueOf(DeviceCfg.getTimeZone()));
        params.put("DeviceId", String.valueOf(DeviceCfg.getDeviceId(context)));
        params.put("DeviceName", String.valueOf(DeviceCfg.getDeviceName(context)));
        for (Map.Entry<String, String> e : ManraApi.getHeaders().entrySet()) {
            params.put(e.getKey(), e.getValue());
        }

        Log.d(TAG, "getHeaders: " + params.toString());
        return params;

    }

    private File downloadFile = null;

    /**
     * Saves into the public Downloads folder under fileName. It calls the private init directly,
     * so the method and cache settings play no part.
     */
    public void download(String url, String fileName, DownloadListener downloadListener) {
        setUrl(url);
        isDownloadRequest = true;
        downloadFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/"+fileName);
        setDownloadListener(downloadListener);
        init();
    }

    /**
     * Same as the name-based form but with a target file chosen by the caller; a null file makes
     * init return without calling the listener.
     */
    public void download(String url, File downloadFile, DownloadListener downloadListener) {
        setUrl(url);
        isDownloadRequest = true;
        this.downloadFile = downloadFile;
        setDownloadListener(downloadListener);
        init();
    }

}
