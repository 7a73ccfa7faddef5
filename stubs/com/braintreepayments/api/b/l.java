// Stand-in for Braintree's obfuscated nonce-created listener (com.braintreepayments.api.b.l).
package com.braintreepayments.api.b;

import com.braintreepayments.api.models.ae;

public interface l {
    void a(ae paymentMethodNonce);
}
