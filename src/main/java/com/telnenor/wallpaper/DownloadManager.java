/*
 * Fetches one URL into the public Downloads folder and applies it as wallpaper. startDownload
 * names the file from the URL's hash code plus .jpg or .gif. If that file exists it is applied at
 * once; otherwise the task runs, doInBackground copies the stream and onPostExecute calls
 * downloaded(). downloaded() decodes a still image into WallpaperManager, or for a GIF opens the
 * system live-wallpaper screen for WallService. setGif must come before startDownload, as the
 * extension and branch depend on it.
 */
package com.telnenor.wallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadManager extends AsyncTask<String, String, String> {
    private static final String TAG = "DownloadManager";
    private Context context = null ;
    private String fileName =null;
    private String url = null;
    /**
     * Set only by startDownload and read by doInBackground and downloaded(), so startDownload must
     * run first.
     */
    private File temp ;

    boolean isGif = false ;

    public DownloadManager(Context context,String url){
        this.context = context ;
        this.url = url;
    }
    public void setGif(){
        isGif = true ;
    }


    public void startDownload(){
        if(!isGif){
            // The same URL always gives the same name, which lets a repeat request find the file
            // and skip the network; a negative hash gives a name such as "-123.jpg".
            fileName = url.hashCode()+".jpg";
        }else{
            fileName = url.hashCode()+".gif";
        }
        temp  = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS)+ "/"+fileName);

        if(temp.exists()){
            downloaded();
        }else{
            Toast.makeText(context, context.getString(R.string.downloading),Toast.LENGTH_SHORT).show();
            // An AsyncTask runs once only, so each instance downloads a single URL.
            this.execute(url);
        }
        Log.d(TAG, "DownloadFile:  weStoreAppInfo.getUrl() " + url );
        Log.d(TAG, "DownloadFile:  weStoreAppInfo.getFileName() " + fileName );
        Log.d(TAG, "DownloadFile:  temp.toString() " +  temp.toString());
    }

    private void downloaded(){
        // Checked again because a failed download deletes temp, and in that case nothing is
        // applied.
        if(temp.exists()){
            Log.d(TAG, "downloaded: no failed");
            if(!isGif){
                try {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at full 32-bit colour.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeFile(temp.getPath(),options);
                    wallpaperManager.setBitmap(bitmap);
                    Toast.makeText(context, context.getString(R.string.wallpaper_is_set),Toast.LENGTH_SHORT).show();
                } catch (IOException  e) {
                    Log.d(TAG, "downloaded: cacth 1 "+e.toString());
                    e.printStackTrace();
                } catch (Exception  e) {
                    Log.d(TAG, "downloaded: cacth 2 "+e.toString());
                    e.printStackTrace();
                }
            }else{
                // A GIF is not set as a bitmap; the intent asks the system to preview WallService
                // as a live wallpaper.
                Intent livePaperIntent = new Intent(
                        WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                livePaperIntent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(context, // Context
                                WallService.class));                             // Service to launch
                Log.i(TAG, "...." + livePaperIntent);
                context.startActivity(livePaperIntent);
            }

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... urls) {
        int count;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(urls[0]);
            // This connection is used only for the length; url.openStream() below opens a second
            // connection for the body.
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();
            input = new BufferedInputStream(url.openStream(), 8192);

            output = new FileOutputStream(temp);

            // Copies in 1024-byte chunks through an 8192-byte buffered stream.
            byte data[] = new byte[1024];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // total is a long, so total * 100 cannot overflow int. For example, 51200 of
                // 102400 bytes gives "50". Without a length no progress is published.
                if (fileLength > 0)
                    publishProgress("" + (int) ((total * 100) / fileLength));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
            // A partial file is removed, so it is neither applied nor reused later.
            temp.delete();
        }
        // The result is not used; onPostExecute checks for the file itself.
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected void onPostExecute(String message) {
        Log.d(TAG, "onPostExecute: temp "+temp.toString());
        downloaded();
    }


    /**
     * Builds a share chooser for temp as a JPEG stream.
     */
    private Intent openFolder(){
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(temp));
        intent.setType("image/jpeg"); /* This example is sharing jpeg images. */
        return  Intent.createChooser(intent, "Open file"+ temp.getPath());
    }
}
