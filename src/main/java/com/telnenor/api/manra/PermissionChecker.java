/*
 * missing collects the permissions not yet granted. verifyPermissions answers at once when none
 * are missing; otherwise it keeps the callback in the static pending field and asks only for the
 * missing ones. The static onRequestPermissionsResult takes that callback, clears it and reports
 * either all granted or the denied names. Only one request waits at a time, so a second
 * verifyPermissions before the answer replaces the first callback.
 */
package com.telnenor.api.manra;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for missing permissions. The answer reaches the callback through
 * onRequestPermissionsResult, which the activity hands on (ManraActivity does).
 */
public class PermissionChecker {
    public static final int REQUEST_CODE = 4101;
    /**
     * Static, so the answer can reach it through the static handler, whichever instance made the
     * request.
     */
    private static VerifyPermissionsCallback pending;

    public static boolean hasPermissions(Context context, String[] permissions) {
        return missing(context, permissions).isEmpty();
    }

    private static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        return missing;
    }

    public void verifyPermissions(Activity activity, String[] permissions, VerifyPermissionsCallback callback) {
        List<String> missing = missing(activity, permissions);
        if (missing.isEmpty()) {
            callback.onPermissionAllGranted();
            return;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null)
            return;
        VerifyPermissionsCallback callback = pending;
        // Cleared before the callback runs, so a callback that starts a new request keeps its new
        // pending callback.
        pending = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result entry counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)
                denied.add(permissions[i]);
        }
        if (denied.isEmpty())
            callback.onPermissionAllGranted();
        else
            callback.onPermissionDeny(denied.toArray(new String[0]));
    }

    public interface VerifyPermissionsCallback {
        void onPermissionAllGranted();

        void onPermissionDeny(String[] permissions);
    }
}
