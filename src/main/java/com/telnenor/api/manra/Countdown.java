/*
 * Posts one delayed call to the listener on the main looper when start runs, and cancel withdraws
 * it.
 */
package com.telnenor.api.manra;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts the given seconds on the main looper, then tells its listener once.
 */
public class Countdown {
    private CountdownListener listener;
    private int seconds;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable finish = new Runnable() {
        @Override
        public void run() {
            listener.onFinishRemainingTime();
        }
    };

    public Countdown(CountdownListener listener, int seconds) {
        this.listener = listener;
        this.seconds = seconds;
    }

    public void start() {
        // Withdrawing first makes a repeated start restart the wait instead of firing twice.
        handler.removeCallbacks(finish);
        // Example: 5 seconds gives 5000 ms; the long factor keeps large counts from overflowing
        // int.
        handler.postDelayed(finish, seconds * 1000L);
    }

    public void cancel() {
        handler.removeCallbacks(finish);
    }
}
