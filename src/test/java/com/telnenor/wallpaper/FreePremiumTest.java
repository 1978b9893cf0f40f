/*
 * Tests the free premium panel, which the remove_ads_free toolbar entry opens as a ToastActivity
 * on the application context. openPanel replays that and builds the panel from the started intent,
 * and rows lays the panel's RecyclerView out so its rows exist as children. The first test checks
 * row order, the price and reward texts, and what each kind of tap does: an app row starts a
 * chooser for its store page, and an offer row starts a billing flow for its SKU. Either tap
 * finishes the panel. The second test checks the premium-time countdown and the text shown for
 * real premium.
 */
package com.telnenor.wallpaper;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.telnenor.api.toast.ToastActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The free premium panel (MainActivity.removeAdsFree, shown in a ToastActivity). */
@RunWith(RobolectricTestRunner.class)
public class FreePremiumTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // BillingClient keeps static state such as lastFlowSku, which is cleared for each test.
        BillingClient.reset();
    }

    private static ToastActivity openPanel(MainActivity activity) {
        // The menu item is dispatched through onOptionsItemSelected directly, without tapping the
        // toolbar.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.remove_ads_free));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ToastActivity.class, intent).setup().get();
    }

    /** The panel's rows, laid out. */
    private static List<View> rows(ToastActivity panel) {
        RecyclerView list = (RecyclerView) panel.findViewById(R.id.list);
        // The list has no window, so it is measured and laid out by hand into a 1000 x 5000 px
        // area; only rows laid out this way show up through getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void thePanelListsOffersByRewardAndEachTapActs() throws Exception {
        // This offer's price is what row 2 must show.
        PurchaseTest.offer("inapp", "auto_right_3", "$1.99");
        MainActivity activity = PurchaseTest.launchSynced();
        ToastActivity panel = openPanel(activity);
        List<String> names = new ArrayList<>();
        for (View row : rows(panel))
            names.add(text(row, R.id.app_name));
        // The expected order is Premium, then the auto-right offers 5, 3 and 1, then three apps.
        assertEquals(Arrays.asList("Premium", activity.getString(R.string.sku_auto_right_5), activity.getString(R.string.sku_auto_right_3),
                activity.getString(R.string.sku_auto_right_1), "Weather Sky", "Puzzle Tiles", "Recipe Box"), names);
        assertEquals("Price: $1.99", text(rows(panel).get(2), R.id.price));
        assertEquals("Install and open this app to get 10 premium hours", text(rows(panel).get(4), R.id.reward));

        rows(panel).get(4).performClick();
        // The tap starts a chooser on the activity; the wrapped intent in EXTRA_INTENT carries the
        // app's store page as its data.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://store.example/apps/example.weather.sky", view.getDataString());
        assertTrue(panel.isFinishing());

        panel = openPanel(activity);
        // Row 2 is the auto_right_3 offer; the settle lets the billing flow start before its SKU
        // is checked.
        rows(panel).get(2).performClick();
        Harness.settle(200);
        assertEquals("auto_right_3", BillingClient.lastFlowSku);
        assertTrue(panel.isFinishing());
    }

    @Test
    public void thePanelCountsPremiumTimeDownOrShowsRealPremium() throws Exception {
        // Two hours are 7200 s, so the first reading must lie just under that, with a margin for
        // the time that passes before the panel shows.
        new PremiumControl(RuntimeEnvironment.getApplication()).addPremiumTime(2);
        MainActivity activity = PurchaseTest.launchSynced();
        TextView time = (TextView) openPanel(activity).findViewById(R.id.time);
        long first = seconds(time.getText().toString());
        assertTrue(first > 7000 && first < 7200);
        // Moving the main looper's clock by one second must tick the countdown exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(first - 1, seconds(time.getText().toString()));

        // With real premium set, the reopened panel shows "Premium member" in the time view, and
        // the Premium row is gone, leaving the auto_right_5 offer at row 0.
        new PremiumControl(activity).setRealPremium(true);
        ToastActivity panel = openPanel(activity);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.time).getVisibility());
        assertEquals("Premium member", text(panel.getWindow().getDecorView(), R.id.time));
        assertEquals(activity.getString(R.string.sku_auto_right_5), text(rows(panel).get(0), R.id.app_name));
    }

    /** "Premium time left: dd:hh:mm:ss" in seconds. */
    private static long seconds(String text) {
        // For "Premium time left: 00:01:59:58", this gives (0*24+1)*60+59 = 119 minutes, then
        // 119*60+58 = 7198 s.
        String[] f = text.substring(text.indexOf(": ") + 2).split(":");
        return ((Long.parseLong(f[0]) * 24 + Long.parseLong(f[1])) * 60 + Long.parseLong(f[2])) * 60 + Long.parseLong(f[3]);
    }
}
