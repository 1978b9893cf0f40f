/*
 * Wraps the Play billing client. The constructor connects it and, once setup succeeds, tells both
 * listeners, then queries in-app and subscription details one after the other, reports both lists
 * and finally reports the purchases already owned. Buying goes through initiatePurchaseFlow, whose
 * results return in onPurchasesUpdated, and consume spends a purchase token. A request made while
 * the client is not ready reconnects first and runs only if setup succeeds. The product lists are
 * rebuilt on each detail query, and getSkuItem looks them up to attach prices to purchases.
 */
package com.telnenor.api.billingApi.billing;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.telnenor.api.PurchaseHelper;
import com.telnenor.api.classes.NewPurchase;
import com.telnenor.api.classes.SkuItem;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects the billing client and reports products, owned purchases and new purchases. Every
 * purchase must carry a valid signature for the app's licence key; one that does not is dropped.
 * The SKU lists are read when the connection is made, so SKUs added just after construction are
 * still queried.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    /**
     * Held in mBillingClientResponseCode until the first setup answer replaces it with the
     * client's response code.
     */
    private static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    /**
     * These two match the skuType values of SkuItem, unlike the client's string types INAPP and
     * SUBS, which getSkuItem converts.
     */
    private static final int SKU_TYPE_INAPP = 1;
    private static final int SKU_TYPE_SUBS = 2;

    /**
     * Lower-level callbacks with the raw client values, called alongside the PurchaseHelper
     * reports.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final PurchaseHelper purchaseHelper;
    private final String appLicenseKey;
    /**
     * Kept by reference and read only when the detail queries run; the subSkus list also decides
     * the type of a purchase that has no recorded flow.
     */
    private final List<String> inAppSkus;
    private final List<String> subSkus;
    private final BillingClient mBillingClient;
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * Rebuilt by each detail query; getInApps and getSubs hand out these same lists, not copies.
     */
    private final List<SkuItem> inApps = new ArrayList<>();
    private final List<SkuItem> subs = new ArrayList<>();
    /** The type each SKU was last bought as, for purchases whose details are unknown. */
    private final Map<String, String> flowTypes = new HashMap<>();

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener, PurchaseHelper purchaseHelper,
                          String appLicenseKey, List<String> inApps, List<String> subs) {
        Log.d(TAG, "BillingManager: creating client");
        this.mActivity = activity;
        this.mBillingUpdatesListener = updatesListener;
        this.purchaseHelper = purchaseHelper;
        this.appLicenseKey = appLicenseKey;
        this.inAppSkus = inApps;
        this.subSkus = subs;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // On success the update listener is told first, then onBillingSync(true), then the detail
        // queries start; on failure startServiceConnection reports onBillingSync(false) and
        // nothing is queried.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                BillingManager.this.purchaseHelper.onBillingSync(true);
                querySkuDetails();
            }
        });
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d(TAG, "onBillingSetupFinished: " + responseCode);
                // Recorded for every answer, failed ones included, so getBillingClientResponseCode
                // shows the last setup result.
                mBillingClientResponseCode = responseCode;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    executeOnSuccess.run();
                } else {
                    // A failed connection drops executeOnSuccess, so a request queued through
                    // executeServiceRequest is not retried.
                    purchaseHelper.onBillingSync(false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here; the next executeServiceRequest finds the client not
                // ready and connects again.
                Log.d(TAG, "onBillingServiceDisconnected: ");
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (mBillingClient.isReady()) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * Queries in-app details, then subscription details, reports both lists, then queries the
     * owned purchases.
     */
    private void querySkuDetails() {
        SkuDetailsParams inAppParams = SkuDetailsParams.newBuilder()
                .setSkusList(inAppSkus).setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.querySkuDetailsAsync(inAppParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                Log.d(TAG, "onSkuDetailsResponse: inapp " + responseCode);
                inApps.clear();
                addSkuItems(inApps, responseCode, skuDetailsList, SKU_TYPE_INAPP);
                SkuDetailsParams subsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(subSkus).setType(BillingClient.SkuType.SUBS).build();
                // The subscription query starts only inside the in-app answer, so onBillingSync
                // below always receives both lists from the same round.
                mBillingClient.querySkuDetailsAsync(subsParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        Log.d(TAG, "onSkuDetailsResponse: subs " + responseCode);
                        subs.clear();
                        addSkuItems(subs, responseCode, skuDetailsList, SKU_TYPE_SUBS);
                        // Copies are sent so the receiver holds lists that the next query's clear
                        // cannot empty.
                        purchaseHelper.onBillingSync(new ArrayList<>(inApps), new ArrayList<>(subs));
                        // Purchases are queried only after both lists are filled, so getSkuItem
                        // can attach prices to owned items.
                        queryPurchases();
                    }
                });
            }
        });
    }

    private void addSkuItems(List<SkuItem> items, int responseCode, List<SkuDetails> skuDetailsList, int skuType) {
        // A failed or empty answer adds nothing, and since the caller cleared the list first, that
        // type has no products until the next query.
        if (responseCode != BillingClient.BillingResponse.OK || skuDetailsList == null)
            return;
        for (SkuDetails details : skuDetailsList) {
            items.add(new SkuItem(details.getSku(), details.getPrice(), skuType));
        }
    }

    private void queryPurchases() {
        List<NewPurchase> inventory = new ArrayList<>();
        addInventory(inventory, BillingClient.SkuType.INAPP);
        addInventory(inventory, BillingClient.SkuType.SUBS);
        purchaseHelper.onInventory(inventory);
    }

    private void addInventory(List<NewPurchase> inventory, String skuType) {
        // queryPurchases reads the client's local purchase record and returns at once, which is
        // why queryPurchases can report the combined inventory straight after the two calls.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(skuType);
        Log.d(TAG, "queryPurchases: " + skuType + " " + result.getResponseCode());
        if (result.getResponseCode() != BillingClient.BillingResponse.OK || result.getPurchasesList() == null)
            return;
        for (Purchase purchase : result.getPurchasesList()) {
            // A purchase with a bad or missing signature is left out of the inventory without any
            // report.
            if (verifyValidSignature(purchase)) {
                inventory.add(new NewPurchase(getSkuItem(purchase.getSku(), skuType), purchase.getPurchaseToken()));
            }
        }
    }

    public void initiatePurchaseFlow(final String skuId, final String skuType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "initiatePurchaseFlow: " + skuId + " " + skuType);
                // Recorded before the flow starts so onPurchasesUpdated can tell which type this
                // SKU was bought as; a later flow for the same SKU overwrites it.
                flowTypes.put(skuId, skuType);
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(skuType).build();
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated: " + responseCode);
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null)
            return;
        List<Purchase> verified = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (!verifyValidSignature(purchase))
                continue;
            verified.add(purchase);
            // Example: a SKU bought before the process restarted has no flowTypes entry; if
            // subSkus lists it the type is SUBS, otherwise INAPP.
            String skuType = flowTypes.get(purchase.getSku());
            if (skuType == null)
                skuType = subSkus.contains(purchase.getSku()) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
            purchaseHelper.onNewPurchase(new NewPurchase(getSkuItem(purchase.getSku(), skuType), purchase.getPurchaseToken()));
        }
        // Only the verified purchases reach the update listener, and it is told even when every
        // purchase was dropped, with an empty list.
        mBillingUpdatesListener.onPurchasesUpdated(verified);
    }

    public void consume(final NewPurchase newPurchase) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(newPurchase.getToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        Log.d(TAG, "onConsumeResponse: " + purchaseToken + " " + responseCode);
                        // The update listener hears every consume answer, failures included, while
                        // PurchaseHelper hears only the successful ones.
                        mBillingUpdatesListener.onConsumeFinished(purchaseToken, responseCode);
                        if (responseCode == BillingClient.BillingResponse.OK)
                            purchaseHelper.onConsume(newPurchase);
                    }
                });
            }
        });
    }

    /**
     * The details known for the SKU, or an item without a price of the type it was bought or
     * queried as.
     */
    private SkuItem getSkuItem(String skuId, String skuType) {
        // Searches in-app items before subscriptions, so an id present in both lists resolves to
        // the in-app item.
        for (SkuItem item : getSkuItems()) {
            if (item.getSkuId().equals(skuId))
                return item;
        }
        // Example: SKU gold, not in either list, with skuType subs gives SkuItem(gold, null, 2);
        // any other type string gives type 1.
        return new SkuItem(skuId, null, BillingClient.SkuType.SUBS.equals(skuType) ? SKU_TYPE_SUBS : SKU_TYPE_INAPP);
    }

    /**
     * Checks the purchase's signature over its original JSON with the licence key (base64 X.509
     * RSA public key).
     */
    private boolean verifyValidSignature(Purchase purchase) {
        // Without a key, JSON or signature nothing can be checked, so the purchase counts as
        // invalid.
        if (appLicenseKey == null || purchase.getOriginalJson() == null || purchase.getSignature() == null) {
            Log.w(TAG, "verifyValidSignature: missing key or data, dropped " + purchase.getSku());
            return false;
        }
        try {
            // The key is decoded again on every call; no parsed key is kept between purchases.
            byte[] keyBytes = Base64.decode(appLicenseKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            // The signature is base64 as well and is checked over the UTF-8 bytes of the exact
            // JSON the store sent.
            if (signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT)))
                return true;
            Log.w(TAG, "verifyValidSignature: invalid signature, dropped " + purchase.getSku());
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // Bad base64 raises IllegalArgumentException and a malformed key a
            // GeneralSecurityException; either drops the purchase just like a wrong signature.
            Log.w(TAG, "verifyValidSignature: " + e + ", dropped " + purchase.getSku());
        }
        return false;
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public List<SkuItem> getSkuItems() {
        // A new list on each call, in-app items first, so callers can change it without touching
        // the stored lists.
        List<SkuItem> items = new ArrayList<>(inApps);
        items.addAll(subs);
        return items;
    }

    public List<SkuItem> getInApps() {
        return inApps;
    }

    public List<SkuItem> getSubs() {
        return subs;
    }
}
