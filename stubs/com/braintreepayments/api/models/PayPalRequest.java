// Stand-in for Braintree (PayPalRequest): a(currency), b(intent).
package com.braintreepayments.api.models;

public class PayPalRequest {
    private final String amount;
    private String currency;
    private String intent;

    public PayPalRequest(String amount) {
        this.amount = amount;
    }

    public PayPalRequest a(String currency) {
        this.currency = currency;
        return this;
    }

    public PayPalRequest b(String intent) {
        this.intent = intent;
        return this;
    }
}
