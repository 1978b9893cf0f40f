// Stand-in for the Play Billing Library 1.x (com.android.billingclient.api): consume answer.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
