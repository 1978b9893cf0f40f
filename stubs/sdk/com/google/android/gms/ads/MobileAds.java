// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): entry point, plus the
// stand-in's test switch.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /**
     * Test switch: while true, every load of this SDK's stand-ins (banners, interstitials,
     * rewarded videos) reports a failure with ERROR_CODE_NO_FILL instead of a loaded ad.
     */
    public static boolean failLoads = false;

    /** Error code reported for a failed load (no ad to fill the request). */
    static final int ERROR_CODE_NO_FILL = 3;

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
