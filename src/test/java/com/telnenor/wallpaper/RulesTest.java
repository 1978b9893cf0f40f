/*
 * Tests AppReward and PremiumControl directly against the application context, without an
 * activity. The reward test offers apps, installs some of them and calls control, which reports
 * through the listener the packages installed after they were offered, together with the sum of
 * their rewards. A later AppReward sees what earlier ones stored. The premium test writes
 * fake_premium_key directly to make the earned hours run out.
 */
package com.telnenor.wallpaper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reward and premium rules. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final long HOUR = 3600000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> rewards = new ArrayList<>();
    /**
     * Each reward call is turned into text, so that all calls compare as one string.
     */
    private final AppReward.RewardListener listener = new AppReward.RewardListener() {
        @Override
        public void onRewards(List<String> appPackageNames, int reword) {
            rewards.add(appPackageNames + " " + reword);
        }
    };

    private void install(String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void rewardsArePaidOnceAndOnlyForAppsInstalledAfterTheyWereOffered() throws Exception {
        // example.weather.sky is installed before it is offered, so it never becomes receivable.
        install("example.weather.sky");
        AppReward appReward = new AppReward(app);
        appReward.addApp("example.puzzle.tiles", 5);
        appReward.addApp("example.weather.sky", 10);
        appReward.addApp("example.recipe.box", 3);
        // Offering puzzle.tiles again with 50 does not replace its 5, because the total later is 5
        // + 3 = 8.
        appReward.addApp("example.puzzle.tiles", 50);
        assertFalse(appReward.isReceivable("example.weather.sky"));
        install("example.puzzle.tiles");
        install("example.recipe.box");
        // control with a null listener marks puzzle.tiles receivable but pays nothing; the next
        // control call pays both pending apps.
        appReward.control(null);
        assertTrue(appReward.isReceivable("example.puzzle.tiles"));
        appReward.control(listener);
        // A fresh AppReward reads the stored state and pays nothing more, so rewards holds one
        // entry and recipe.box is no longer receivable.
        new AppReward(app).control(listener);
        assertEquals("[[example.puzzle.tiles, example.recipe.box] 8]", rewards.toString());
        assertFalse(new AppReward(app).isReceivable("example.recipe.box"));
    }

    @Test
    public void premiumTimeAddsUpAndRunsOutWhileRealPremiumStays() {
        PremiumControl premium = new PremiumControl(app);
        assertFalse(premium.isPremium());
        premium.addPremiumTime(2);
        premium.addPremiumTime(3);
        // 2 hours and then 3 add up to 5, within one minute.
        assertEquals(5 * HOUR, premium.remainingTime(), 60000);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("fake_premium_key", 1).commit(); // time has run out
        // The existing instance sees the new preference value, so it reads the store on each call.
        assertFalse(premium.isPremium());
        assertEquals(0, premium.remainingTime());
        // Adding after expiry counts from now, so the result is 1 hour rather than the old 5 plus
        // 1.
        premium.addPremiumTime(1);
        assertEquals(HOUR, premium.remainingTime(), 60000);
        premium.setRealPremium(true);
        // With real premium set, a new instance reports premium even though the hours have run out
        // again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("fake_premium_key", 1).commit();
        assertTrue(new PremiumControl(app).isPremium());
    }
}
