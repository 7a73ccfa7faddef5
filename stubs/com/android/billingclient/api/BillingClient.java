// Stand-in for Play Billing (BillingClient): every product asked for exists, a purchase flow ends cancelled
// unless a test set the purchase it returns (setPurchase).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    private static Purchase nextPurchase;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> ownedTokens = new HashSet<>();
    private final PurchasesUpdatedListener listener;

    /** Test hook: the purchase the next purchase flow returns. */
    public static void setPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real builder needs it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup succeeds on the next main-looper turn and no disconnect is ever reported here, while
     * the real client binds to a service and can fail.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = nextPurchase;
        nextPurchase = null;
        main.post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null);
            } else {
                ownedTokens.add(purchase.getPurchaseToken());
                listener.onPurchasesUpdated(new BillingResult(OK), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = ownedTokens.remove(params.purchaseToken) ? OK : ITEM_NOT_OWNED;
        main.post(() -> consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
