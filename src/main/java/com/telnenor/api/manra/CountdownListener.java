/*
 * Told by Countdown on the main looper once its time is up.
 */
package com.telnenor.api.manra;

public interface CountdownListener {
    void onFinishRemainingTime();
}
