package com.telnenor.wallpaper;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;

/**
 * Reads the full screen size of the given activity's display and keeps it for FullscreenActivity,
 * which uses it as the crop aspect ratio.
 */
public class GetScreenSize {

    private static final String TAG = "GetScreenSize";
    private static int width = 0;
    private static int height = 0;

    public GetScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        width = point.x;
        height = point.y;
        Log.d(TAG, "GetScreenSize: " + width + "x" + height);
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }
}
