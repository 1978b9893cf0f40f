/*
 * Downloads one URL to a file on a background AsyncTask and reports the outcome to a
 * DownloadListener. A caller picks the target through one of the _download overloads, which store
 * either a name under the public Downloads directory or an explicit File. startDownload then
 * either reports an existing file at once or executes the task. doInBackground streams the body
 * into the file and publishes percentages, onProgressUpdate forwards them, and onPostExecute hands
 * over to downloaded(), which checks whether the file exists. Because an AsyncTask executes only
 * once, each instance serves one download.
 */
package com.telnenor.api.download;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.telnenor.api.request.interfaces.DownloadListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class DownloadManager extends AsyncTask<String, String, String> {
    private static final String TAG = "DownloadManager";
    private DownloadListener downloadListener;
    private String url = null;
    private String fileName = null;

    /**
     * Target file; once set it is kept, so a later call with a file name does not replace it.
     */
    private File temp = null;

    public DownloadManager(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void _download(String url, String fileName) {
        this.fileName = fileName;
        this.url = url;
        startDownload();
    }


    public void _download(String url, File temp) {
        this.temp = temp;
        this.url = url;
        startDownload();
    }

    public void startDownload() {
        Log.d(TAG, "startDownload: url " + url);
        Log.d(TAG, "startDownload:  temp.getPath() " + (temp == null ? null : temp.getPath()));
        // With no explicit File, the name is resolved under the public Downloads directory; a null
        // fileName becomes the literal name "null" through string concatenation.
        if (temp == null)
            temp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);

        // An existing file at that path counts as done, so nothing is fetched and the listener is
        // called synchronously on the caller's thread.
        if (temp.exists()) {
            downloaded();
        } else
            this.execute(url);
    }

    private void downloaded() {
        if (temp.exists()) {
            Log.d(TAG, "downloaded: no failed");
            // The flag is true only on the path from startDownload, where the task was never
            // executed and so is still PENDING; after a real download onPostExecute runs while the
            // status is RUNNING, giving false.
            downloadListener.finishDownload(temp, getStatus() == Status.PENDING);
        } else
            downloadListener.finishDownload(null, false);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... urls) {
        InputStream input = null;
        OutputStream output = null;
        try {

            URL url = new URL(urls[0]);
            URLConnection connection = url.openConnection();
            // This first connection is used only to read the content length, which is -1 when the
            // server sends none; the body is read through a second stream opened by
            // url.openStream.
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream(), 8192);
            output = new FileOutputStream(temp);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // Progress is a percentage of the reported content length, for example 512 of 2048
            // bytes gives "25". Without a length no progress is published.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (fileLength > 0)
                    publishProgress("" + (int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            // Failures are logged and the partial file is removed, so it does not count as
            // downloaded. The result is always null, so onPostExecute runs either way.
            Log.e("Error: ", String.valueOf(e.getMessage()));
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (Exception ignored) {
            }
            temp.delete();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // The percentage arrives as a string and is parsed back to an int; the other two arguments
        // are always 0.
        downloadListener.progress(Integer.parseInt(values[0]), 0, 0);
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute: temp " + temp.toString());
        downloaded();
    }


    /**
     * only image
     */
    private Intent openFolder() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(temp));
        intent.setType("image/jpeg");
        return Intent.createChooser(intent, "Open file" + temp.getPath());
    }


}
