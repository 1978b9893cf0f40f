/*
 * Sets the device wallpaper from a file or a bitmap through `WallpaperManager`, using the app
 * context from `ManraApi`, and can show a toast when it succeeds. Failures are logged and
 * swallowed, so callers get no error signal.
 */
package com.telnenor.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.telnenor.api.ManraApi;

import java.io.File;

public class SetWallpaper {

    public static final String TAG = "SetWallpaper";

    /**
     * Decodes the file as full-colour ARGB_8888. An unreadable file decodes to null, which the
     * bitmap overload ignores without a toast.
     */
    public static void set(File file, boolean toast) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            set(bitmap, toast);
        } catch (Exception e) {
            Log.d(TAG, "downloaded: cacth 2 " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * A null bitmap returns silently. Errors thrown by `setBitmap`, such as an I/O failure or a
     * missing wallpaper permission, are caught, and in that case no toast is shown.
     */
    public static void set(Bitmap bitmap, boolean toast) {
        if (bitmap == null)
            return;
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(ManraApi.getContext());
            wallpaperManager.setBitmap(bitmap);
            if (toast)
                Toast.makeText(ManraApi.getContext(), ManraApi.getContext().getString(R.string.wallpaper_is_set), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d(TAG, "downloaded: cacth 2 " + e.toString());
            e.printStackTrace();
        }
    }

}
