/*
 * Base activity that sets up Play billing and gives subclasses buy and query helpers. Subclasses
 * register SKU ids with addInApps and addSubscriptions, then call startPurchaseSync. In release
 * mode that method first checks that the app came from the Play Store, then builds the
 * BillingManager with those lists. Purchase calls are dropped until isSynced is true and a
 * BillingManager exists. The billing callbacks here only log, so subclasses override them to
 * react.
 */
package com.telnenor.api.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.telnenor.api.ManraApi;
import com.telnenor.api.PurchaseHelper;
import com.telnenor.api.billingApi.billing.BillingManager;
import com.telnenor.api.classes.NewPurchase;
import com.telnenor.api.classes.SkuItem;
import com.telnenor.api.fragments.SkusDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseActivity extends ManraActivity implements PurchaseHelper,BillingManager.BillingUpdatesListener {
    private BillingManager mBillingManager;
    private String TAG = "ActivityBillingManager";
    /**
     * Enabled by setRelease. It turns on the installer check in startPurchaseSync and is never
     * turned back off.
     */
    boolean release = false;
    /**
     * Gate for buy and buySubscription. It is only ever set to true, by startPurchaseSync or by
     * onBillingSync(true); a false sync does not reset it.
     */
    boolean isSynced = false;
    private String appLicenseKey = null;
    private List<String> inAppsList = new ArrayList<>();
    private List<String> subscriptions = new ArrayList<>();
    public boolean isSynced(){
        return isSynced;
    }
    public void setRelease(){
        release = true;
    }

    @Override
    public void onBillingSync(boolean isSynced) {
        Log.d(TAG, "onBillingSync: " + isSynced);
        if(isSynced)
            this.isSynced = isSynced;
    }

    @Override
    public void onBillingSync(List<SkuItem> inApps, List<SkuItem> subs) {
        Log.d(TAG, "onBillingSync: inApps.size() " + inApps.size()+ " subs.size() " +subs.size());

    }

    @Override
    public void onInventory(List<NewPurchase> purchases) {
        Log.d(TAG, "onInventory: purchases.size() " + purchases.size());
    }

    @Override
    public void onNewPurchase(NewPurchase newPurchase) {
        Log.d(TAG, "onNewPurchase: ");
    }

    @Override
    public void onConsume(NewPurchase newPurchase) {
        Log.d(TAG, "onConsume: " + newPurchase.getSkuItem().getSkuId()+ " "+ newPurchase.getToken());
    }

    @Override
    public void onBillingClientSetupFinished() {
        Log.d(TAG, "onBillingClientSetupFinished: ");
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.d(TAG, "onConsumeFinished: " + token+ " "+ result);
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated: ");
    }

    public void startPurchaseSync(String appLicenseKey){
        Log.d(TAG, "startPurchaseSync: ");
        this.appLicenseKey = appLicenseKey;
        // Outside release mode the installer is not checked, so billing starts whatever installed
        // the app.
        if(release){
            // A failed check opens the app's store page when something can handle it, shows
            // LICENSE_ERROR and returns. This leaves mBillingManager null and isSynced unchanged.
            if(!checkInstaller()) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                Toast.makeText(this, "LICENSE_ERROR", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        isSynced = true;
        // The SKU lists are passed here, so SKUs must be added before this call. The query helpers
        // below dereference mBillingManager and throw NullPointerException if this line has not
        // run.
        mBillingManager = new BillingManager(this, this, this,this.appLicenseKey,inAppsList,subscriptions);
    }
    public List<SkuItem> getSkuItems(){
        return mBillingManager.getSkuItems();
    }
    public void consume(NewPurchase np){
        mBillingManager.consume(np);
    }
    public List<SkuItem> getInApps(){
        return mBillingManager.getInApps();
    }
    public List<SkuItem> getSubs(){
        return mBillingManager.getSubs();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the superclass onCreate, so initialization is done by the time
        // ManraActivity's own setup executes.
        ManraApi.initialize(this);
        super.onCreate(savedInstanceState);
    }


    /**
     * The lists only grow: duplicates are kept and nothing removes entries.
     */
    public void addInApps(String ... skus){
        inAppsList.addAll(Arrays.asList(skus));
    }
    public void addInApps(List<String> skus){
        inAppsList.addAll(skus);
    }
    public void addSubscriptions(String ... skus){
        subscriptions.addAll(Arrays.asList(skus));
    }
    public void addSubscriptions(List<String> skus){
        subscriptions.addAll(skus);
    }
    public void buy(String sku){
        if (sku == null){
            Log.d(TAG, "buy: sku is null");
            return;
        }
        if (!isSynced()) {
            Log.d(TAG, "buy: not synced");
            return;
        }
        // Both a manager and a response code above -1 are needed; otherwise the call returns with
        // nothing logged.
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() > -1) {
            mBillingManager.initiatePurchaseFlow(sku,BillingClient.SkuType.INAPP);
        }
    }
    public void buySubscription(@Nullable String sku){
        if (sku == null){
            Log.d(TAG, "buySubscriptions: sku is null");
            return;
        }
        if (!isSynced()) {
            Log.d(TAG, "buySubscriptions: not synced");
            return;
        }
        // Same guards as buy, but this starts a subscription flow.
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() > -1) {
            mBillingManager.initiatePurchaseFlow(sku,BillingClient.SkuType.SUBS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean checkInstaller() {
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        final String installer = getPackageManager()
                .getInstallerPackageName(getApplicationContext().getPackageName());
        // getInstallerPackageName returns null when the installer is unknown, for example after
        // installing over adb. Those installs fail the check, along with any installer that is not
        // in the list.
        return installer != null && validInstallers.contains(installer);
    }

    public void showSkusDialog(int typeOfSubs,String currency) {
        SkusDialog.newDialog(getSupportFragmentManager(),this,typeOfSubs,currency);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
