/*
 * Drives the ad library directly, with no activity: banners, interstitials and rewarded video for
 * both AdMob and Facebook. Outcomes are read from the static shown counter on each InterstitialAd
 * class, banner visibility or text, and the events a RewardListener appends to heard, while the
 * static failLoads switches on MobileAds and AudienceNetworkAds make loads fail. Time moves only
 * when idle advances the main looper, so every delay can be checked to the millisecond. setUp and
 * tearDown stop the scheduled interstitial and reset those statics, since static state is kept
 * from one test to the next.
 */
package com.telnenor.api.ad;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.telnenor.api.ad.admob.Admob;
import com.telnenor.api.ad.admob.Reward;
import com.telnenor.api.ad.admob.RewardListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad library (AdHelper, Admob, AdFacebook, Reward) called by an app. */
@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each RewardListener call is stored as text in order, so a test can compare the whole
     * sequence at once.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // Cancels any schedule a previous test left running before the counters are zeroed.
        Admob.stopInterstitial();
        com.google.android.gms.ads.InterstitialAd.shown = 0;
        com.facebook.ads.InterstitialAd.shown = 0;
    }

    @After
    public void tearDown() {
        Admob.stopInterstitial();
        MobileAds.failLoads = false;
        AudienceNetworkAds.failLoads = false;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int admobShown() {
        return com.google.android.gms.ads.InterstitialAd.shown;
    }

    private Reward reward() {
        return Admob.newReward(context, "reward", new RewardListener() {
            @Override
            public void isReady(boolean isready) {
                heard.add("ready " + isready);
            }

            @Override
            public void finish(boolean isFinish, int amount) {
                heard.add("finish " + isFinish + " " + amount);
            }
        });
    }

    @Test
    public void bannerInterstitialsAndRewardedVideo() {
        LinearLayout layout = new LinearLayout(context);
        AdHelper helper = new AdHelper(context);
        helper.bannerAdmob(layout, "banner");
        helper.bannerFacebook(layout, "fb-banner");
        helper.interstitialAdmob("interstitial");
        helper.interstitialFacebook("fb-interstitial");
        Reward reward = reward();
        idle(100);
        // Both banner calls target one layout, yet it ends with a single visible child.
        assertEquals(1, layout.getChildCount());
        assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());
        assertEquals(1, admobShown());
        assertEquals(1, com.facebook.ads.InterstitialAd.shown);
        assertEquals(Arrays.asList("ready true"), heard);

        assertTrue(reward.show());
        idle(100);
        // A shown reward reports finish true with amount 10, then finish false 0; after that, show
        // returns false.
        assertEquals(Arrays.asList("ready true", "finish true 10", "finish false 0"), heard);
        assertFalse(reward.show());
    }

    @Test
    public void admobBannerStaysHiddenUntilLoaded() {
        View banner = Admob.newBanner(context, "banner");
        // The banner starts GONE and only turns VISIBLE once its load completes on the looper.
        assertEquals(View.GONE, banner.getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void failedLoadsHideBannersShowNothingAndFinishTheReward() {
        MobileAds.failLoads = true;
        AudienceNetworkAds.failLoads = true;
        View banner = Admob.newBanner(context, "banner");
        TextView fbBanner = AdFacebook.newBanner(context, "fb-banner");
        Admob.showInterstitial(context, "interstitial");
        AdFacebook.showInterstitial(context, "fb-interstitial");
        reward();
        idle(100);
        assertEquals(View.GONE, banner.getVisibility());
        // The failed Facebook banner keeps empty text, no interstitial is counted, and the reward
        // sends only finish false 0, with no ready event.
        assertEquals("", fbBanner.getText().toString());
        assertEquals(0, admobShown() + com.facebook.ads.InterstitialAd.shown);
        assertEquals(Arrays.asList("finish false 0"), heard);
    }

    @Test
    public void scheduledInterstitialsTakeTheDelaysInTurnOneAtATime() {
        // Delays are in seconds: the first show comes 5 s after the call, later ones 10 s after
        // each close.
        Admob.newInterstitial(context, "interstitial", 5, 10);
        // a second call replaces the first schedule
        Admob.newInterstitial(context, "interstitial", 5, 10);
        // 4.9 s then a further 0.2 s brackets the 5 s first delay.
        idle(4900);
        assertEquals(0, admobShown());
        idle(200);
        assertEquals(1, admobShown());
        // the next comes 10 s after the close, and so on with the last delay
        idle(9800);
        assertEquals(1, admobShown());
        idle(200);
        assertEquals(2, admobShown());
        // a failed load schedules the next as well
        MobileAds.failLoads = true;
        // While loads fail the 10 s slot passes with no show, yet the next slot still comes and
        // gives the third show.
        idle(10000);
        MobileAds.failLoads = false;
        assertEquals(2, admobShown());
        idle(10000);
        assertEquals(3, admobShown());

        // After stopInterstitial a full minute passes with no further show.
        Admob.stopInterstitial();
        idle(60000);
        assertEquals(3, admobShown());
    }
}
