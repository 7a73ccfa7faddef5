// Stand-in for the Facebook SDK's FacebookCallback (com.facebook.FacebookCallback): success, cancel or error.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
