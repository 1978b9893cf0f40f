// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a banner view. It is a
// plain text view that reads "Ad" once a load has succeeded.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private static final String TAG = "AdView";
    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setGravity(Gravity.CENTER);
    }

    /**
     * The result is posted to the main looper. A failed load leaves the banner empty.
     */
    @Override
    public void loadAd() {
        Log.d(TAG, "loadAd: " + placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AudienceNetworkAds.failLoads) {
                    Log.d(TAG, "loadAd: No fill");
                    return;
                }
                setText("Ad");
            }
        });
    }
}
