// Stand-in for Braintree (exceptions.ErrorWithResponse): a gateway's validation errors by field.
package com.braintreepayments.api.exceptions;

public class ErrorWithResponse extends Exception {
    private final BraintreeError errors = new BraintreeError();

    public BraintreeError errorFor(String field) {
        return errors.errorFor(field);
    }
}
