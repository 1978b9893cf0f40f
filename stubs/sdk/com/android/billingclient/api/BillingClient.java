// Stand-in for the Play Billing Library 1.x (com.android.billingclient.api): the billing client.
// It answers unpaid: no purchase flow completes, and nothing is owned or offered unless a test
// has added it through the static test hooks below.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponse() {
        }
    }

    // ---- Test hooks: only a test's own call sets these. ----

    /** SKU and type of the last purchase flow started, or null. */
    public static String lastFlowSku = null;
    public static String lastFlowType = null;
    private static final List<SkuDetails> offeredSkus = new ArrayList<>();
    private static final List<Purchase> ownedInApps = new ArrayList<>();
    private static final List<Purchase> ownedSubs = new ArrayList<>();

    /** Makes querySkuDetailsAsync report these details (for their own type). */
    public static void addSkuDetails(SkuDetails skuDetails) {
        offeredSkus.add(skuDetails);
    }

    /** Makes queryPurchases(skuType) return this purchase as owned. */
    public static void addPurchase(String skuType, Purchase purchase) {
        if (SkuType.SUBS.equals(skuType))
            ownedSubs.add(purchase);
        else
            ownedInApps.add(purchase);
    }

    /** Clears the offered SKUs, the owned purchases and the last flow. */
    public static void reset() {
        offeredSkus.clear();
        ownedInApps.clear();
        ownedSubs.clear();
        lastFlowSku = null;
        lastFlowType = null;
    }

    // ---- Client ----

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> result = new ArrayList<>();
        for (SkuDetails details : offeredSkus) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku()))
                result.add(details);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, result);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = SkuType.SUBS.equals(skuType) ? ownedSubs : ownedInApps;
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    /**
     * Records the flow in lastFlowSku/lastFlowType. No purchase completes: the listener hears
     * USER_CANCELED for an offered SKU and ITEM_UNAVAILABLE for any other, with no purchases.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d(TAG, "launchBillingFlow: " + params.getSku() + " " + params.getSkuType());
        lastFlowSku = params.getSku();
        lastFlowType = params.getSkuType();
        int code = BillingResponse.ITEM_UNAVAILABLE;
        for (SkuDetails details : offeredSkus) {
            if (details.getSku().equals(params.getSku()) && details.getType().equals(params.getSkuType()))
                code = BillingResponse.USER_CANCELED;
        }
        final int responseCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null)
                    purchasesUpdatedListener.onPurchasesUpdated(responseCode, null);
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(BillingResponse.OK, purchaseToken);
            }
        });
    }
}
