/*
 * Drives MainActivity's billing against the BillingClient used in these tests, whose static state
 * holds the purchases and sku offers each test sets up and records the sku and type of the last
 * purchase flow. Purchases arrive after launch, so tests wait through synced until the activity's
 * inventory is filled. synced and isFinishing are static because RewardTest reuses them. Each
 * purchase is checked by what it changes: the real premium flag, the auto right limit, premium
 * hours, the banner, and the user's right as returned by the server.
 */
package com.telnenor.wallpaper;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.telnenor.api.classes.NewPurchase;
import com.telnenor.api.classes.SkuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Billing at start, buying remove-ads and auto rights, the purchase check, the products dialog. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // BillingClient keeps purchases, offers and the last flow in static state, so it is
        // cleared along with Harness before each test.
        BillingClient.reset();
    }

    static MainActivity launchSynced() throws Exception {
        return synced(Harness.launch());
    }

    /** Waits until BillingManager has reported the owned purchases. */
    static MainActivity synced(final MainActivity activity) throws Exception {
        Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null inventory marks the end of the purchase sync, so an empty list still
                // counts as synced.
                return activity.inventory != null;
            }
        });
        return activity;
    }

    /**
     * Polls isFinishing because the app finishes itself after posting a purchase to the server.
     */
    static Callable<Boolean> isFinishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    static void offer(String type, String sku, String price) throws Exception {
        // The offer JSON is built by string concatenation, so the values must not contain quotes.
        BillingClient.addSkuDetails(new SkuDetails("{\"type\":\"" + type + "\",\"productId\":\"" + sku + "\",\"price\":\"" + price + "\"}"));
    }

    @Test
    public void startSyncsUnpaidAndEachBuyStartsItsFlow() throws Exception {
        // Real premium is set before launch, and the sync, which finds no purchases, clears it.
        new PremiumControl(RuntimeEnvironment.getApplication()).setRealPremium(true);
        MainActivity activity = launchSynced();
        assertTrue(activity.skus.isEmpty());
        assertTrue(activity.inventory.isEmpty());
        assertFalse(new PremiumControl(activity).isRealPremium());

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_remove_ads, R.id.sku_auto_right_1, R.id.sku_auto_right_3, R.id.sku_auto_right_5};
        String[] skus = {"premium", "auto_right_1", "auto_right_3", "auto_right_5"};
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            Harness.settle(200);
            assertEquals(skus[i], BillingClient.lastFlowSku);
            // Only remove-ads, at index 0, starts a subs flow; the three auto rights start inapp
            // flows.
            assertEquals(i == 0 ? "subs" : "inapp", BillingClient.lastFlowType);
        }
        // The toolbar's remove-ads item starts the same premium flow as the drawer item, and
        // starting a flow grants no premium.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.remove_ads));
        Harness.settle(200);
        assertEquals("premium", BillingClient.lastFlowSku);
        assertFalse(new PremiumControl(activity).isPremium());
    }

    @Test
    public void aPurchaseWithABadSignatureIsDropped() throws Exception {
        // This purchase carries a signature that fails the check, so the sync drops it: the
        // inventory stays empty and the auto right keeps its default of 3.
        BillingClient.addPurchase("subs", new Purchase("{\"productId\":\"premium\",\"purchaseToken\":\"t1\"}", "YmFk"));
        MainActivity activity = launchSynced();
        assertTrue(activity.inventory.isEmpty());
        assertEquals(3, AppHelper.getAutoRight());
    }

    @Test
    public void aConsumedAutoRightAddsHoursAndTheServerRaisesTheRight() throws Exception {
        MainActivity activity = launchSynced();
        // Consuming auto_right_3 grants 72 premium hours, and the window of 71 to 72 hours allows
        // for time passed since the grant; after the activity finishes, the server has raised the
        // user's right from 3 to 6.
        activity.onConsume(new NewPurchase(new SkuItem("auto_right_3", null, 1), "t3"));
        assertEquals("72 premium hours added", ShadowToast.getTextOfLatestToast());
        long left = new PremiumControl(activity).remainingTime();
        assertTrue(left > 71 * 3600000L && left <= 72 * 3600000L);
        Harness.waitFor(isFinishing(activity));
        assertEquals(6, AppHelper.getUser().getAutoRight());
    }

    @Test
    public void thePremiumSubscriptionRemovesAdsAndTheAutoLimit() throws Exception {
        MainActivity activity = launchSynced();
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.banner_view)).getChildCount());
        // Owning the premium subscription lifts the auto limit to Integer.MAX_VALUE at once,
        // before the restart.
        activity.onInventory(Arrays.asList(new NewPurchase(new SkuItem("premium", null, 2), "tp")));
        assertEquals(Integer.MAX_VALUE, AppHelper.getAutoRight());
        // the purchase is consumed and posted, then the app restarts itself
        Harness.waitFor(isFinishing(activity));
        // The restarted activity is built from the intent the first one started, then synced
        // again; its banner container is empty.
        MainActivity next = synced(Robolectric.buildActivity(MainActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get());
        assertEquals(0, ((LinearLayout) next.findViewById(R.id.banner_view)).getChildCount());
    }

    @Test
    public void theSkusDialogListsOneTypeWithPricesAndBuysThePick() throws Exception {
        offer("inapp", "auto_right_1", "$0.99");
        offer("inapp", "auto_right_3", "$1.99");
        offer("subs", "premium", "$2.99");
        MainActivity activity = launchSynced();
        // With 1 only the inapp offers are listed. Each line is the sku, two spaces, the price and
        // the currency passed in, so the subs premium offer is left out.
        activity.showSkusDialog(1, "USD");
        Harness.settle(200);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[]{"auto_right_1  $0.99 USD", "auto_right_3  $1.99 USD"}, dialog.getItems());
        // Item 1 is auto_right_3, which starts an inapp flow for that sku.
        dialog.clickOnItem(1);
        Harness.settle(200);
        assertEquals("auto_right_3", BillingClient.lastFlowSku);
        assertEquals("inapp", BillingClient.lastFlowType);
    }
}
