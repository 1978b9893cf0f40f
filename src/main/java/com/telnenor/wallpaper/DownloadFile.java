/*
 * Starts one DownloadManager per URL, since each task can run only once. setGif marks the task as
 * a GIF before it starts, and setWall starts a still-image download.
 */
package com.telnenor.wallpaper;

import android.content.Context;

public class DownloadFile {

    final String TAG = "DownloadFile";
    Context context = null;

    public DownloadFile(Context context){
        this.context = context ;
    }

    public void setGif(String url){
        DownloadManager downloadManager = new DownloadManager(context,url);
        downloadManager.setGif();
        downloadManager.startDownload();
    }
    public void setWall(String url){
        DownloadManager downloadManager = new DownloadManager(context,url);
        downloadManager.startDownload();
    }
}
