/*
 * Checks that premium hours added during real premium are kept after it ends and that later hours
 * add on top. 24 hours are added while real premium is on; real premium is then turned off, which
 * leaves fake premium active; 48 more hours give 72. A margin of one minute allows for time
 * passing during the test.
 */
package com.telnenor.wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The premium time rule: bought or earned hours add up, also those added during real premium. */
@RunWith(RobolectricTestRunner.class)
public class PremiumControlTest {
    private static final long HOUR = 3600000L;

    @Test
    public void hoursAddUpAndOutlastRealPremium() {
        PremiumControl control = new PremiumControl(RuntimeEnvironment.getApplication());
        assertFalse(control.isPremium());
        control.setRealPremium(true);
        control.addPremiumTime(24);
        control.setRealPremium(false);
        assertTrue(control.isFakePremium());
        control.addPremiumTime(48);
        long left = control.remainingTime();
        assertTrue(left > 72 * HOUR - 60000 && left <= 72 * HOUR);
    }
}
