/*
 * Follows the reward for an offered app through MainActivity. Installing an offered package while
 * the activity runs, then pausing and resuming it, makes the app report the package through
 * addPackages with the add_auto_right flag, add premium hours and one more auto wallpaper, and
 * then restart itself. The addPackages calls are read from the Harness log as a single string, so
 * the order and flag of every call are compared at once. A resume after the reward reports the
 * package again without the flag and adds no time. An app installed before launch is reported
 * without the flag and earns nothing.
 */
package com.telnenor.wallpaper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An offered app installed later earns its reward hours once, when the app resumes. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        BillingClient.reset();
    }

    /** Installs a package with a launcher activity, so it has a launch intent. */
    static void install(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static ActivityController<MainActivity> start(Intent intent) throws Exception {
        // setup runs the activity through create, start and resume, and synced then waits for the
        // billing sync before the test acts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        PurchaseTest.synced(controller.get());
        return controller;
    }

    /** Each addPackages call as its packages and whether it asked for the auto right. */
    private static String addPackages() throws Exception {
        List<String> calls = new ArrayList<>();
        for (JsonElement call : Harness.log("addPackages")) {
            JsonObject params = call.getAsJsonObject().getAsJsonObject("params");
            // Each call becomes its packages value followed by true or false, depending on whether
            // add_auto_right was present.
            calls.add(params.get("packages").getAsString() + " " + params.has("add_auto_right"));
        }
        return calls.toString();
    }

    @Test
    public void anInstalledOfferPaysOnceOnResume() throws Exception {
        ActivityController<MainActivity> controller = start(null);
        // The install happens after launch, so the pause and resume are what make the app look at
        // the packages again.
        install("example.weather.sky");
        controller.pause().resume();
        Harness.waitFor(PurchaseTest.isFinishing(controller.get()));
        assertEquals("[[\"example.weather.sky\"] true]", addPackages());
        // The default right of 3 plus 1 gives the 4 in the toast, and the premium time left falls
        // between 9 and 10 hours.
        assertEquals("You got 1 more auto wallpapers (4 in total)", ShadowToast.getTextOfLatestToast());
        long left = new PremiumControl(controller.get()).remainingTime();
        assertTrue(left > 9 * 3600000L && left <= 10 * 3600000L);

        // the app restarts itself (it showed a banner) and loads the raised right
        controller = start(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(4, AppHelper.getUser().getAutoRight());
        controller.pause().resume();
        Harness.settle(500);
        assertEquals("[[\"example.weather.sky\"] true, [\"example.weather.sky\"] false]", addPackages());
        // The second addPackages call lacks the flag and the remaining time has not grown, so the
        // reward is paid only once.
        assertTrue(new PremiumControl(controller.get()).remainingTime() <= left);
    }

    @Test
    public void anAppInstalledBeforeItWasOfferedEarnsNothing() throws Exception {
        // Installed before launch, the app is reported without the flag and gives no premium time.
        install("example.puzzle.tiles");
        ActivityController<MainActivity> controller = start(null);
        controller.pause().resume();
        Harness.settle(500);
        assertEquals("[[\"example.puzzle.tiles\"] false]", addPackages());
        assertFalse(new PremiumControl(controller.get()).isPremium());
    }
}
