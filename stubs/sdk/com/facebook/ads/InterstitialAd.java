// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a full-screen ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private static final String TAG = "InterstitialAd";
    /** Test hook: how many ads have been shown (set back to 0 yourself). */
    public static int shown = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The result is posted to the main looper and goes to the listener set when it runs.
     */
    @Override
    public void loadAd() {
        Log.d(TAG, "loadAd: " + placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AudienceNetworkAds.failLoads) {
                    if (adListener != null)
                        adListener.onError(InterstitialAd.this, new AdError("No fill"));
                    return;
                }
                loaded = true;
                if (adListener != null)
                    adListener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    /**
     * Releases the ad: it can no longer show, and its listener hears nothing more.
     */
    public void destroy() {
        loaded = false;
        adListener = null;
    }

    /**
     * Does nothing unless an ad has loaded. Reports displayed and the impression, then dismissed
     * in a later task.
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
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(InterstitialAd.this);
                    adListener.onLoggingImpression(InterstitialAd.this);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adListener != null)
                            adListener.onInterstitialDismissed(InterstitialAd.this);
                    }
                });
            }
        });
    }
}
