// Stand-in for the Play Billing Library 1.x (com.android.billingclient.api): connection state.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
