// Stand-in for Braintree's obfuscated cancel listener (com.braintreepayments.api.b.b_2).
package com.braintreepayments.api.b;

public interface b_2 {
    void a(int requestCode);
}
