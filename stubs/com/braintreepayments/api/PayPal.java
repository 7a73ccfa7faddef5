// Stand-in for Braintree (PayPal): a checkout ends cancelled unless a test set the nonce it returns (setNextNonce).
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.b.b_2;
import com.braintreepayments.api.b.l;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.ae;

public class PayPal {
    static final int REQUEST_CODE = 13591;
    private static String nextNonce;

    /** Test hook: the nonce the next PayPal checkout returns. */
    public static void setNextNonce(String nonce) {
        nextNonce = nonce;
    }

    public static void a(BraintreeFragment fragment, PayPalRequest request) {
        final String nonce = nextNonce;
        nextNonce = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nonce != null && fragment.activity instanceof l) {
                ((l) fragment.activity).a(new ae(nonce));
            } else if (nonce == null && fragment.activity instanceof b_2) {
                ((b_2) fragment.activity).a(REQUEST_CODE);
            }
        });
    }
}
