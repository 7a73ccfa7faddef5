// Stand-in for Braintree's obfuscated payment method nonce (com.braintreepayments.api.models.ae): b() the nonce.
package com.braintreepayments.api.models;

public class ae {
    private final String nonce;

    public ae(String nonce) {
        this.nonce = nonce;
    }

    public String b() {
        return nonce;
    }
}
