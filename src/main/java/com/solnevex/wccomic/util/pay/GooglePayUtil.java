/*
 * Sells one in-app product through the Google Play Billing library and reports a result code to a
 * callback. pay() stores the callback and activity and calls initBillingClient, which builds a
 * BillingClient and connects. Once setup succeeds, queryDetails looks up the SKU and
 * launchPurchaseFlow opens the purchase screen. Purchases come back through the
 * PurchasesUpdatedListener and are checked by the server in verifyPurchases; each approved
 * purchase is consumed in consumePurchase, which reports success. A progress dialog covers setup,
 * lookup and verification, and each failure path hides it before calling the callback.
 */
package com.solnevex.wccomic.util.pay;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.b.b_2;
import com.google.gson.internal.LinkedTreeMap;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.util.ProgressDialogHelper;
import com.solnevex.wccomic.util.RecordRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GooglePayUtil {
    public BillingClient billingClient;
    final String appName = "TrivialDrive";
    final int requestCode = 10001;
    Activity activity;
    b_2 callback ;
    String publicKey = "YOUR_LICENSE_PUBLIC_KEY";

    private void hideLoading() {
        ProgressDialogHelper.dismissProgressDialog();
    }

    private void showLoading(Activity activity) {
        ProgressDialogHelper.showProgressDialog(activity,activity.getString(R.string.srl_header_loading));
    }


    /**
     * Shows the dialog again, since launchPurchaseFlow hid it. The server result is read as a map
     * from purchase token to code. Code 0 consumes that purchase and any other code goes to the
     * callback, so with several purchases the callback can run more than once: one approved and
     * one rejected purchase give the rejection code, then 0 from the consume.
     */
    private void verifyPurchases(final List<Purchase> purchases) {
        showLoading(activity);
        RecordRequests.verifyGooglePurchase(activity,purchases, new ActionCallback() {
            @Override
            public void onFailure(int errorCode) {
                hideLoading();
                callback.a(errorCode,"setup queryfail",null);
            }

            @Override
            public void onSuccess(Object result) {
                final Map<String,Integer> data = (LinkedTreeMap<String,Integer>) result;
                int responseCode = -1;
                for (Purchase purchase : purchases) {
                    responseCode = data.get(purchase.getPurchaseToken());
                    if (responseCode == 0){
                        consumePurchase(purchase);
                    }else{
                        hideLoading();
                        callback.a(data.get(purchase.getPurchaseToken()),"startquery queryfail",null);
                    }
                }

            }

        });

    }


    //查询商品详情
    private void queryDetails(final Activity activity, final String sku) {
        Log.e("PayGoogleUtil", "queryDetails.point=" + sku);
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Asks for the details of only this one SKU, as a one-time in-app product.
        params.setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Response code 0 is the library's OK. An empty list ends with -8. A non-OK
                // response ends with its own code when a list came back, or with -7 when the list
                // is null.
                if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                    Log.e("PayGoogleUtil", "queryDetails.etResponseCode()=" + billingResult.getResponseCode());
                    if (skuDetailsList.size()>0) {
                       for (SkuDetails skuDetails: skuDetailsList) {
                            Log.e("PayGoogleUtil", "queryDetails.skuDetails.getSku()=" + skuDetails.getSku());
                            // Only the entry whose SKU equals the requested one starts the
                            // purchase flow.
                            if (skuDetails.getSku().equals(sku)) {
                                launchPurchaseFlow(activity, skuDetails);
                            }
                        }

                    } else {
                        hideLoading();
                        Log.e("PayGoogleUtil", "queryDetails.skuDetails.getSku()=" + "null");
                        callback.a(-8,"unknow error",null);
                    }
                }else {
                    hideLoading();
                    if (skuDetailsList != null) {
                        Log.e("PayGoogleUtil", "suDetailsList != null,,billingResult.getResponseCode() =" + billingResult.getResponseCode());
                        callback.a(billingResult.getResponseCode(),"unknow error",null);
                    }else {
                        Log.e("PayGoogleUtil", "skuDetailsList == null" );
                        callback.a(-7,"unknow error",null);
                    }
                }
            }
        });
    }

    //启动购买流程
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        // The billing screen takes over here, and its result arrives in the
        // PurchasesUpdatedListener set in initBillingClient.
        hideLoading();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * A new client is built on each call. An update with code 0 and a purchase list goes to
     * verification, and code 1, the library's user-cancel code, reports 1. Every other case,
     * including code 0 with a null list, passes the response code on.
     */
    public void initBillingClient(final Activity activity, final String sku){
        showLoading(activity);
        //初始化BillingClient
        billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                Log.e("PayGoogleUtil","onPurchasesUpdated.getResponseCode=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == 0
                        && purchases != null) {
                    Log.e("PayGoogleUtil","onPurchasesUpdated.purchases != null");
                    verifyPurchases(purchases);
                } else if (billingResult.getResponseCode() == 1) {
                    hideLoading();
                    callback.a(1,"cancel",null);
                } else {
                    hideLoading();
                    callback.a(billingResult.getResponseCode(),"unknow error",null);
                }
            }
        }).enablePendingPurchases().build();
        //开始设置
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup (0) moves on to the SKU query; a failed setup ends with
                // -3 and a lost service connection with -2.
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0) {
                    Log.e("PayGoogleUtil","onBillingSetupFinished");
                    //查询商品详情，弹框
                    queryDetails(activity,sku);
                }else{
                    Log.e("PayGoogleUtil","setup nofinish");
                    hideLoading();
                    callback.a(-3,"setup nofinish",null);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e("PayGoogleUtil","setup onBillingServiceDisconnected");
                hideLoading();
                callback.a(-2,"disconnected",null);

            }
        });
    }
    /**
     * Callback and activity are stored first because every listener set up by initBillingClient
     * reads them.
     */
    public void pay(Activity activity, String sku, b_2 callback){
        this.callback = callback;
        this.activity = activity;
        initBillingClient(activity,sku);
    }

    /**
     * Consuming lets the same product be bought again. The callback gets 0 and "success" once the
     * consume call answers, and s carries the consumed purchase token.
     */
    public void consumePurchase(Purchase purchase) {
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                Log.e("PayGoogleUtil","purchase.getPurchaseToken()purchaseToken" + "purchaseToken=" + s );
                hideLoading();
                callback.a(0,"success",null);
            }
        };
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                         .setDeveloperPayload(purchase.d())
                        .build();

        Log.e("PayGoogleUtil","purchase.getPurchaseToken()=" + purchase.getPurchaseToken());
        billingClient.consumeAsync(consumeParams,listener);
    }




}
