// Stand-in for Play Billing (Purchase), with the obfuscated accessors the app calls: a() order id, b() sku,
// c() purchase token, d() developer payload.
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String purchaseToken;
    private final String developerPayload;

    public Purchase(String orderId, String sku, String purchaseToken, String developerPayload) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String a() {
        return orderId;
    }

    public String b() {
        return sku;
    }

    public String c() {
        return purchaseToken;
    }

    public String d() {
        return developerPayload;
    }
}
