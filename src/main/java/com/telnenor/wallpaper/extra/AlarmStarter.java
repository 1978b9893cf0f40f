package com.telnenor.wallpaper.extra;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnenor.api.ManraApi;
import com.telnenor.wallpaper.AppHelper;

import java.util.Calendar;

public class AlarmStarter {

    final String TAG = "ReceiverStarter";
    private Context context;
    private AlarmManager alarmManager;

    public AlarmStarter(Context context) {
        Log.d(TAG, "AlarmStarter: ");
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The interval is in milliseconds from AppHelper.MINUTE_KEY, default 1, so a value of 15 gives
     * 900000.
     */
    public Long getIntervalMillis(){
        return ManraApi.getShared().getInt(AppHelper.MINUTE_KEY,1)*60*1000L;
    }


    /**
     * Using the same target and request code 0 each time lets cancel() match what start()
     * scheduled.
     */
    private PendingIntent getPendingIntent() {
        Intent i = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, i, 0);
    }

    public void start() {
        // Cancelling first clears any existing schedule before the new one is set.
        cancel();
        Log.d(TAG, "start: ");
        // The first alarm fires 5 seconds from now and then repeats every getIntervalMillis() ms,
        // and RTC_WAKEUP wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 5000, getIntervalMillis(), getPendingIntent());
    }

    public void cancel() {
        Log.d(TAG, "cancel: ");
        alarmManager.cancel(getPendingIntent());
    }
}
