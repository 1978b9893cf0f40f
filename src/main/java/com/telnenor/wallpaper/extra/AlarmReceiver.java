/*
 * Runs on each alarm broadcast: it initializes ManraApi with the application context, logs the
 * current time and the seconds since the previous run, stores the current time, then passes
 * AppHelper.getRandomAutoFile() to SetWallpaper.set with false.
 */
package com.telnenor.wallpaper.extra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnenor.api.ManraApi;
import com.telnenor.wallpaper.AppHelper;
import com.telnenor.wallpaper.SetWallpaper;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Called before any getShared() use below.
        ManraApi.initialize(context.getApplicationContext());
        Calendar cal = Calendar.getInstance();
        Log.d(TAG, "onReceive: " + cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + ":" + cal.get(Calendar.MILLISECOND));


        // The log divides the gap by 1000, so 300000 ms prints 300 seconds since the last run.
        long timeInMillis = cal.getTime().getTime();
        Log.d(TAG, "onReceive: fark\u0131 " + (timeInMillis - ManraApi.getShared().getLong("asdasda")) / (1000));
        // Written after the log line so the gap is measured against the previous run, not this
        // one.
        ManraApi.getShared().newEntry("asdasda", timeInMillis);
        SetWallpaper.set(AppHelper.getRandomAutoFile(),false);

    }


}
