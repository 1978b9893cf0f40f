/*
 * Wraps a loopj AsyncHttpClient for the app's HTTP calls. Setters add named headers to the current
 * client, and the get, post and download methods log the full URL, remember it for getFullUrl,
 * then hand the request and response handler to the client. withSsl, syncClient and aSyncClient
 * each swap in a fresh client and re-add only the AppPackage header, so they must be called before
 * the other header setters or those headers are lost. All constructors target ports 80 and 443.
 */
package com.telnenor.api.manra;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.telnenor.api.ManraApi;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Map;

public class LoopjPost extends Headers {
    private static final String TAG = "Request";
    private static MySSLSocketFactory socketFactory;

    /**
     * This initial client is replaced by every constructor before use.
     */
    private AsyncHttpClient client = new AsyncHttpClient();

    private String SUB_TAG = "";

    private String fullUrl="";

    public LoopjPost() {
        // The two arguments are the HTTP and HTTPS ports.
        client = new AsyncHttpClient(80, 443);
        setAppPackage();
    }

    public LoopjPost(int timeout) {
        client = new AsyncHttpClient(80, 443);
        // setTimeout takes milliseconds.
        client.setTimeout(timeout);
        setAppPackage();
    }

    public LoopjPost(Map<String, String> headers) {
        client = new AsyncHttpClient(80, 443);
        // 2400 * 1000 ms is 40 minutes; this constructor adds the given headers but, unlike the
        // others, not AppPackage.
        client.setTimeout(2400 * 1000);
        for (Map.Entry<String, String> entry : headers.entrySet())
            client.addHeader(entry.getKey(), entry.getValue());
    }

    public void setDeviceId(String deviceId) {
        client.addHeader("DeviceId", deviceId);
    }

    public void setUserSessionToken(String userSessionToken) {
        client.addHeader("UserSessionToken", userSessionToken);
    }

    public void setAppPackage() {
        // Reads the package name through ManraApi.getContext(), so that context must be non-null
        // whenever a client is built.
        client.addHeader("AppPackage", ManraApi.getContext().getPackageName());
    }

    public void setAppVersionToken(String appVersionToken) {
        client.addHeader("AppVersionToken", appVersionToken);
    }

    public void setAppVersionId(Long appVersionId) {
        // A null id throws NullPointerException from toString, and so does a null id passed to
        // setClientVersionId.
        client.addHeader("AppVersionId", appVersionId.toString());
    }

    public void setClientVersionId(Long clientVersionId) {
        client.addHeader("ClientVersionId", clientVersionId.toString());
    }

    public void setAppId(String appId) {
        client.addHeader("AppId", appId);
    }

    public void setWorkArea(String workArea) {
        client.addHeader("WorkArea", workArea);
    }

    public void setLanguage(String language) {
        client.addHeader("Language", language);
    }

    public void setUserId(String userId) {
        client.addHeader("UserId", userId);
    }

    public void setProfilId(String profilId) {
        client.addHeader("ProfilId", profilId);
    }

    public void setPostId(String postID) {
        client.addHeader("PostId", postID);
    }

    public void setDeviceType(String deviceType) {
        client.addHeader("DeviceType", deviceType);
    }

    public LoopjPost withSsl() {
        // Drops every header set on the previous client; only AppPackage is put back.
        client = new AsyncHttpClient(80, 443);
        setAppPackage();
        return this;
    }

    private static MySSLSocketFactory getSocketFactory() {
        if (socketFactory == null) {
            try {
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, "KEYSTORE_PASSWORD".toCharArray());
                Log.d(TAG, "getSocketFactory: " + ks.aliases().toString());
                socketFactory = new MySSLSocketFactory(ks);
                return socketFactory;
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            }
        }
        return socketFactory;
    }

    public LoopjPost syncClient(int timeout) {
        // Same rebuild as withSsl plus a timeout in milliseconds; aSyncClient does exactly the
        // same.
        client = new AsyncHttpClient(80, 443);
        setAppPackage();
        client.setTimeout(timeout);
        return this;
    }

    public LoopjPost aSyncClient(int timeout) {
        client = new AsyncHttpClient(80, 443);
        setAppPackage();
        client.setTimeout(timeout);
        return this;
    }

    public void post(String url, RequestParams requestParams, AsyncHttpResponseHandler handler) {
        showLog(url, requestParams);
        client.post(url, requestParams, handler);
    }

    public void post(String url, AsyncHttpResponseHandler handler) {
        showLog(url);
        client.post(url, handler);
    }

    public void get(String url, RequestParams requestParams, AsyncHttpResponseHandler handler) {
        showLog(url, requestParams);
        client.get(url, requestParams, handler);
    }

    public void get(String url, AsyncHttpResponseHandler handler) {
        showLog(url);
        client.get(url, handler);
    }

    public void get(String url, TextHttpResponseHandler handler) {
        showLog(url);
        client.get(url, handler);
    }

    public void get(String url, FileAsyncHttpResponseHandler handler) {
        showLog(url);
        client.get(url, handler);
    }

    public void download(String url, RequestParams requestParams, FileAsyncHttpResponseHandler handler) {
        // Only the bare URL is logged and stored, so getFullUrl does not show the params sent with
        // this download.
        showLog(url);
        client.get(url, requestParams, handler);
    }


    private void showLog(String url, RequestParams requestParams) {
        try {
            // RequestParams.toString renders the pairs as a query string, so "/list" with page=2
            // gives "/list?page=2", and empty params leave a trailing "?". Any failure here is
            // only printed, so logging never stops the request.
            setFullUrl(url + "?" + requestParams.toString());
            Log.d(TAG, SUB_TAG + " showLog: " +  getFullUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showLog(String url) {
        try {
            setFullUrl(url);
            Log.d(TAG, SUB_TAG + " showLog: " + getFullUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setSubTag(String subTag) {
        // Prefix put before " showLog:" in each log line; empty by default.
        this.SUB_TAG = subTag;
    }


    /**
     * Holds the URL of the most recent request from this instance, set just before the client is
     * called; it is empty until then.
     */
    public String getFullUrl() {
        return fullUrl;
    }
    /**
     * Full url  with parameters
     */
    private void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }
}
