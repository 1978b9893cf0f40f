package com.telnenor.api;

import com.telnenor.api.classes.NewPurchase;
import com.telnenor.api.classes.SkuItem;

import java.util.List;

/**
 * Billing reports for the app, sent by BillingManager on the main thread.
 */
public interface PurchaseHelper {
    void onBillingSync(boolean isSynced);

    void onBillingSync(List<SkuItem> inApps, List<SkuItem> subs);

    void onInventory(List<NewPurchase> purchases);

    void onNewPurchase(NewPurchase newPurchase);

    void onConsume(NewPurchase newPurchase);
}
