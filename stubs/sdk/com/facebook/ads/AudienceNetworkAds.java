// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): SDK setup, plus the
// stand-in's test switch.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Test switch: while true, every load of this SDK's stand-ins (banners, interstitials) fails
     * with a "No fill" error instead of loading.
     */
    public static boolean failLoads = false;

    public static void initialize(Context context) {
    }
}
