// Stand-in for Braintree (BraintreeFragment): holds the activity that receives the payment callbacks.
package com.braintreepayments.api;

import android.app.Activity;
import android.text.TextUtils;

import com.braintreepayments.api.exceptions.InvalidArgumentException;

public class BraintreeFragment {
    final Activity activity;

    private BraintreeFragment(Activity activity) {
        this.activity = activity;
    }

    public static BraintreeFragment newInstance(Activity activity, String authorization) throws InvalidArgumentException {
        // Only an empty authorization is rejected here; Braintree also rejects malformed keys and
        // tokens.
        if (TextUtils.isEmpty(authorization)) {
            throw new InvalidArgumentException("Tokenization Key or client token was invalid.");
        }
        return new BraintreeFragment(activity);
    }
}
