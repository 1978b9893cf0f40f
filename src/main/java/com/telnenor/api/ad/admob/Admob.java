/*
 * Static helpers that place Google Mobile Ads banners and interstitials, and that run a repeating
 * interstitial schedule. newInterstitial stores a list of delays in shared static fields and
 * starts a Countdown with the first delay. When the countdown ends, _showInterstitial loads an ad
 * and shows it as soon as it loads. The ad's close or load-failure callback then calls
 * resumeInterstitial, which restarts newInterstitial with the delays that remain. interstitialShow
 * marks a scheduled ad in progress, interstitialTimer holds the one active countdown, and
 * stopInterstitial resets both.
 */
package com.telnenor.api.ad.admob;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telnenor.api.ManraApi;
import com.telnenor.api.manra.Countdown;
import com.telnenor.api.manra.CountdownListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Admob {
    private static final String TAG = "Admob";
    /**
     * Pending interstitial delays. getSecond drops the head only while more than one value
     * remains, so the last value repeats for every later cycle.
     */
    private static List<Integer> interstitialSeconds = new ArrayList<>();
    private static Countdown interstitialTimer;
    /**
     * Set while a scheduled interstitial is loading or open. newInterstitial and the timer
     * callback check it so that a second ad is not stacked on the first.
     */
    private static boolean interstitialShow = false;

    public static void addBanner(LinearLayout layout, final Context context, final String id) {
        layout.addView(newBanner(context,id));
    }
    /**
     * The view starts GONE and becomes VISIBLE only from onAdLoaded, so a banner that never fills
     * takes no layout space. onAdFailedToLoad hides it again.
     */
    public static AdView newBanner(final Context context, final String id) {
        final AdView adView = new AdView(context);
        adView.setVisibility(View.GONE);
        adView.setAdSize(AdSize.FULL_BANNER);
        adView.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded: ");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d(TAG, "onAdFailedToLoad: " + i);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened: ");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG, "onAdLeftApplication: ");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed: ");
            }
        });
        return adView;
    }
    /**
     * Works when no timer exists. It also clears interstitialShow, so it both ends a pending
     * schedule and resets the flag.
     */
    public static void stopInterstitial() {
        if (interstitialTimer != null) {
            interstitialTimer.cancel();
            interstitialTimer = null;
        }
        interstitialShow = false;
    }
    /**
     * Example: the list [30, 60, 90] returns 30 and leaves [60, 90]. Later, [90] returns 90 and
     * keeps it, so 90 repeats from then on. An empty list gives 120.
     */
    private static Integer getSecond(){
        Log.d(TAG, "getSecond: size = " + interstitialSeconds.size() +" "+ ManraApi.getGson().toJson(interstitialSeconds));
        int second = 60;
        if(interstitialSeconds.size() == 0){
            Log.d(TAG, "getSecond: 1. if");
            second = 120;
        }else if(interstitialSeconds.size() > 1){
            Log.d(TAG, "getSecond: 2. if");
            second = interstitialSeconds.get(0);
            interstitialSeconds.remove(0);
        }else if(interstitialSeconds.size() == 1){
            Log.d(TAG, "getSecond: 3. if");
            second = interstitialSeconds.get(0);
        }
        Log.d(TAG, "getSecond: second ="+second);
        return second;
    }
    private static void resumeInterstitial(final Context context, final String id){
        // The values are copied into an array first because newInterstitial clears
        // interstitialSeconds before refilling it from its arguments, and that would empty a view
        // of the same list.
        Integer[] delays = new Integer[interstitialSeconds.size()];
        for (int i = 0; i < interstitialSeconds.size(); i++) {
            delays[i] = interstitialSeconds.get(i);
        }
        newInterstitial(context,id,delays);
    }
    public static void newInterstitial(final Context context, final String id, Integer... seconds) {
        Log.d(TAG, "newInterstitial: ");
        // This branch is reached when the timer callback calls in right after _showInterstitial
        // set the flag. It cancels the timer and clears the flag, and the next countdown starts
        // from the ad's close or failure callback instead.
        if(interstitialShow){
            stopInterstitial();
            return;
        }
        interstitialSeconds.clear();
        interstitialSeconds.addAll(Arrays.asList(seconds));

        // Cancels any earlier countdown so that only one timer is active. getSecond below consumes
        // the first delay as it builds the new Countdown.
        stopInterstitial();
        interstitialTimer = new Countdown(new CountdownListener() {
            @Override
            public void onFinishRemainingTime() {
                if(interstitialShow)
                    return;
                _showInterstitial(context,id);
                resumeInterstitial(context,id);
            }
        },getSecond());
        interstitialTimer.start();
    }
    private static void _showInterstitial(final Context context, final String id) {
            Log.d(TAG, "_showInterstitial: ");
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(id);
            // Set before loading so that a callback arriving meanwhile sees an ad in progress.
            interstitialShow = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialShow = false;
                    // Closing or failing to load restarts the schedule with the delays still in
                    // the list. Leaving the application only clears the flag and starts no new
                    // countdown.
                    resumeInterstitial(context,id);
                    Log.d(TAG, "onAdClosed: ");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    interstitialShow = false;
                    resumeInterstitial(context,id);
                    Log.d(TAG, "onAdFailedToLoad: ");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    interstitialShow = false;
                    Log.d(TAG, "onAdLeftApplication: ");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.d(TAG, "onAdOpened: ");
                    interstitialShow = true;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d(TAG, "onAdLoaded: ");
                    // The ad is shown as soon as it loads, with no separate trigger.
                    interstitialAd.show();
                }
            });

    }
    public static Reward newReward(Context context, String id, RewardListener listener){
        return new Reward(context,id,listener);
    }
    /**
     * A one-off interstitial that uses the same load-then-show flow but neither reads nor changes
     * the schedule fields.
     */
    public static void showInterstitial(final Context context, final String id) {
        Log.d(TAG, "showInterstitial: ");
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(TAG, "onAdClosed: ");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d(TAG, "onAdFailedToLoad: ");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.d(TAG, "onAdLeftApplication: ");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d(TAG, "onAdOpened: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "onAdLoaded: ");
                interstitialAd.show();
            }
        });

    }

}
