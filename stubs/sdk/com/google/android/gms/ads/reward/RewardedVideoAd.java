// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.reward): a rewarded video
// ad. Showing it grants a reward of 10 "reward".
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private static final String TAG = "RewardedVideoAd";
    /** Error code reported for a failed load (no ad to fill the request). */
    private static final int ERROR_CODE_NO_FILL = 3;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The result is posted to the main looper and goes to the listener set when it runs.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        Log.d(TAG, "loadAd: " + adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.failLoads) {
                    if (listener != null)
                        listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                    return;
                }
                loaded = true;
                if (listener != null)
                    listener.onRewardedVideoAdLoaded();
            }
        });
    }

    /**
     * Does nothing unless an ad has loaded. Reports opened, started and rewarded, then closed in
     * a later task.
     */
    public void show() {
        if (!loaded) {
            Log.d(TAG, "show: not loaded");
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                    listener.onRewarded(new RewardItem("reward", 10));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onRewardedVideoAdClosed();
                    }
                });
            }
        });
    }
}
