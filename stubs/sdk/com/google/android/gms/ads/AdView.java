// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a banner view. It is a
// plain text view that reads "Ad" once a load has succeeded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private static final String TAG = "AdView";
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.failLoads) {
                    if (adListener != null)
                        adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                    return;
                }
                setText("Ad");
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }
}
