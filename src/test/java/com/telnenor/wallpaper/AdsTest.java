/*
 * Runs MainActivity through its start and through drawer picks, then checks which banner sits in
 * banner_view and how many interstitials each ad library has shown. start builds the activity and
 * waits until the category submenu fills, which marks the config as loaded; pickCategory invokes
 * the second category item, and each pick counts as one more ad call. A second start in the same
 * test takes the other library's banner, and premium state saved before a start suppresses all
 * ads.
 */
package com.telnenor.wallpaper;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banners and interstitials in the app, through the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // The shown counters are static, so they are zeroed here along with Harness.reset.
        com.google.android.gms.ads.InterstitialAd.shown = 0;
        com.facebook.ads.InterstitialAd.shown = 0;
    }

    private static LinearLayout bannerView(MainActivity activity) {
        return (LinearLayout) activity.findViewById(R.id.banner_view);
    }

    private static Menu categories(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_categories).getSubMenu();
    }

    /** Starts the app and waits until its config has loaded (the drawer has its categories). */
    private static MainActivity start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty submenu means the config request has answered.
                return categories(activity).size() > 0;
            }
        });
        Harness.settle(200);
        return activity;
    }

    /** The user picks Nature in the drawer, as many times as given. */
    private static void pickCategory(MainActivity activity, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            ((MenuItemImpl) categories(activity).getItem(1)).invoke();
            Harness.settle(200);
        }
    }

    @Test
    public void bannersAlternateAcrossStartsAndEveryThirdCallShowsAnInterstitial() throws Exception {
        MainActivity activity = start();
        LinearLayout banner = bannerView(activity);
        // The first start places a single Facebook AdView whose text reads Ad.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());

        // the start was call 1; picks 2 and 3: the 3rd shows Facebook's
        pickCategory(activity, 1);
        assertEquals(0, com.facebook.ads.InterstitialAd.shown);
        pickCategory(activity, 1);
        assertEquals(1, com.facebook.ads.InterstitialAd.shown);
        // call 6 falls in the 60 s cool-down
        pickCategory(activity, 3);
        assertEquals(1, com.facebook.ads.InterstitialAd.shown + com.google.android.gms.ads.InterstitialAd.shown);
        // After 60 s the cool-down is over, so picks 7 to 9 reach call 9, shown by AdMob, while
        // Facebook stays at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        pickCategory(activity, 3);
        assertEquals(1, com.google.android.gms.ads.InterstitialAd.shown);
        assertEquals(1, com.facebook.ads.InterstitialAd.shown);

        // the next start takes AdMob's banner, shown once loaded
        banner = bannerView(start());
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
    }

    @Test
    public void premiumRealOrByTimeShowsNoAds() throws Exception {
        // PremiumControl is built on the application context, so what it stores is seen by
        // activities started afterwards.
        PremiumControl premium = new PremiumControl(RuntimeEnvironment.getApplication());
        premium.setRealPremium(true);
        MainActivity activity = start();
        pickCategory(activity, 3);
        assertEquals(0, bannerView(activity).getChildCount());

        premium.setRealPremium(false);
        // Premium bought with time, with real premium off, also leaves banner_view empty; across
        // both runs no interstitial is shown.
        premium.addPremiumTime(1);
        activity = start();
        pickCategory(activity, 3);
        assertEquals(0, bannerView(activity).getChildCount());
        assertEquals(0, com.facebook.ads.InterstitialAd.shown + com.google.android.gms.ads.InterstitialAd.shown);
    }
}
