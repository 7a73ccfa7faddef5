// Stand-in for Braintree's obfuscated error listener (com.braintreepayments.api.b.c_2).
package com.braintreepayments.api.b;

public interface c_2 {
    void a(Exception error);
}
