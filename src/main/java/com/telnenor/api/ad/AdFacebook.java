/*
 * Loads ads from the Audience Network SDK. showInterstitial initializes the SDK, creates an
 * interstitial, attaches a listener that shows the ad as soon as it loads, and then starts the
 * load. That listener destroys the ad after a load error or after the ad is dismissed, and only
 * logs clicks, impressions and displays. newBanner initializes the SDK and returns a 50-dp-high
 * banner that has already started loading, leaving it to the caller to add it to a layout.
 */
package com.telnenor.api.ad;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class AdFacebook {

    private final static String TAG = "AdFacebook";

    public static void showInterstitial(final Context context,String facebookInterstitialId){
        AudienceNetworkAds.initialize(context);
        // Declared final so the anonymous listener can call show and destroy on it.
        final InterstitialAd interstitialAd = new InterstitialAd(context, facebookInterstitialId);
        InterstitialAdListener defaultInterstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Interstitial ad failed to load
                Log.d(TAG, "Interstitial ad failed to load: " + error.getErrorMessage());
                // Released here because once the load fails no other code still uses this ad.
                interstitialAd.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Interstitial ad clicked
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Interstitial ad impression logged
                Log.d(TAG, "Interstitial ad impression logged!");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial ad dismissed from screen
                Log.d(TAG, "Interstitial ad dismissed.");
                interstitialAd.destroy();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed
                Log.d(TAG, "Interstitial ad displayed.");
            }
        };
        // Set the adListener
        interstitialAd.setAdListener(defaultInterstitialAdListener);
        // The listener is set before loading so the load callbacks reach it.
        interstitialAd.loadAd();
    }
    public static AdView newBanner(Context context,String facebookBannerId) {
        AudienceNetworkAds.initialize(context);
        AdView adView = new AdView(context, facebookBannerId, AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        return adView;
    }
}
