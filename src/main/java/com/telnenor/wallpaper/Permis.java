/*
 * Checks, for one activity, the wallpaper permission and both external storage permissions, and
 * requests all three together when any of them is denied.
 */
package com.telnenor.wallpaper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permis {
    Activity activity;

    public Permis(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when all three are granted. Otherwise it fires the request with code 1 and
     * returns false at once; the answer arrives later through the activity's permission callback,
     * so callers must try again once access is granted.
     */
    public boolean fileAndWallpaper() {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.SET_WALLPAPER) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.SET_WALLPAPER,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
            return false;
        }

        return true;
    }

}
