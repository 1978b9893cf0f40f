// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a full-screen ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    /** Test hook: how many ads have been shown (set back to 0 yourself). */
    public static int shown = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The result is posted to the main looper and goes to the listener set when it runs.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd: " + adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.failLoads) {
                    if (adListener != null)
                        adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                    return;
                }
                loaded = true;
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    /**
     * Does nothing unless an ad has loaded. Reports opened, then closed in a later task.
     */
    public void show() {
        if (!loaded) {
            Log.d(TAG, "show: not loaded");
            return;
        }
        loaded = false;
        shown++;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdOpened();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adListener != null)
                            adListener.onAdClosed();
                    }
                });
            }
        });
    }
}
