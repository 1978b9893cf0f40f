/*
 * Thin public front for DownloadManager whose static factories and download methods start the
 * transfer immediately and return the same instance for chaining.
 */
package com.telnenor.api.download;

import com.telnenor.api.request.interfaces.DownloadListener;

import java.io.File;

public class DownloadRequest extends DownloadManager {


    public DownloadRequest(DownloadListener downloadListener) {
        super(downloadListener);
    }

    public static DownloadRequest DownloadRequest(String url, File file, DownloadListener downloadListener) {
        return new DownloadRequest(downloadListener).download(url, file);
    }

    public static DownloadRequest DownloadRequest(String url, String fileName, DownloadListener downloadListener) {
        return new DownloadRequest(downloadListener).download(url, fileName);
    }

    /**
     * When the file does not yet exist, calling download a second time after the task has started
     * makes AsyncTask's execute throw IllegalStateException.
     */
    public DownloadRequest download(String url, String fileName) {
        this._download(url, fileName);
        return this;
    }

    public DownloadRequest download(String url, File file) {
        this._download(url, file);
        return this;
    }


}
