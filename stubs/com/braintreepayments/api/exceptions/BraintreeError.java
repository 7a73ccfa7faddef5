// Stand-in for Braintree (exceptions.BraintreeError): a field's error, a() its message.
package com.braintreepayments.api.exceptions;

import java.util.ArrayList;
import java.util.List;

public class BraintreeError {
    String field;
    String message;
    final List<BraintreeError> fieldErrors = new ArrayList<>();

    public BraintreeError errorFor(String field) {
        // Searches one level; Braintree also searches nested errors.
        for (BraintreeError error : fieldErrors) {
            if (error.field.equals(field)) {
                return error;
            }
        }
        return null;
    }

    public String a() {
        return message;
    }
}
