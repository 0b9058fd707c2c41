/*
 * Wraps the Play Billing client for a single in-app product, the pro upgrade. init builds the
 * client and starts connecting; once setup succeeds, the account's existing in-app purchases are
 * queried and any purchased item carrying PRO_UPGRADE unlocks pro through Tools.goPro, and a
 * purchase requested before the client was ready is launched then. launchPurchaseFlow stores the
 * caller's acknowledge listener and either launches right away or sets the launch flag for the
 * setup callback to act on. New purchases come back through purchasesUpdatedListener, which hands
 * each to handlePurchase for acknowledgement, so the caller learns of success from that listener.
 * init must run before launchPurchaseFlow, because billingClient is only built there.
 */
package com.alrera.maze;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class MyBilling {

    /**
     * Product id that launchNow queries and that setup matches against owned purchases.
     */
    public static String PRO_UPGRADE = "premium";

    BillingClient billingClient;

    /**
     * Set by init; the billing flow is launched on it and it is passed to Tools.goPro.
     */
    Activity activity;

    //listens for purchases
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // An OK result with a null list falls through to the last branch and does nothing,
            // because that branch only acts on ITEM_ALREADY_OWNED.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
            } else {
                // An already owned item still unlocks pro.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    Log.d("mybilling","ITEM_ALREADY_OWNED");
                    Tools.goPro(activity);
                }
            }
        }
    };

    /**
     * Set by launchPurchaseFlow and passed to every acknowledgement that handlePurchase makes.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = null;
    BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                // Restores pro on each successful connection from purchases the account already
                // owns, with no new purchase flow needed.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        for (Purchase p:list){
                            // Only completed purchases count; a pending one for the same product
                            // does not unlock pro here.
                            if (p.getSkus().contains(PRO_UPGRADE) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                Tools.goPro(activity);
                                Log.d("mybilling","Pro already purchased");
                            }
                        }
                    }
                });
            }

            // Covers launchPurchaseFlow having run before setup finished; if setup fails, the
            // deferred request is not launched.
            if (launch && billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                launchNow();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {

        }
    };

    /**
     * Set by launchPurchaseFlow when the client is not ready yet, and read by the setup callback.
     */
    boolean launch;

    void handlePurchase(Purchase purchase) {
        // Pending purchases are skipped and already acknowledged ones need no call, so the
        // acknowledge listener fires only for newly completed purchases.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,acknowledgePurchaseResponseListener);
            }
        }
    }

    public void init(Activity a){
        activity = a;
        billingClient = BillingClient.newBuilder(a)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(billingClientStateListener);

    }

    /**
     * Looks up the product details asynchronously, then starts the purchase screen with the first
     * result; the outcome arrives at purchasesUpdatedListener, not here.
     */
    public void launchNow(){
        List<String> skuList = new ArrayList<> ();
        skuList.add(PRO_UPGRADE);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // no product details (e.g. query failed): nothing to launch
                        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                            return;
                        }
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                    }
                });
    }

    public void launchPurchaseFlow(AcknowledgePurchaseResponseListener listener){
        acknowledgePurchaseResponseListener = listener;
        // isReady stays false until setup reports a connection, so in that case the launch is left
        // to the setup callback.
        if (billingClient.isReady()){
            launchNow();
        }
        else{
            launch = true;
        }
    }
}
