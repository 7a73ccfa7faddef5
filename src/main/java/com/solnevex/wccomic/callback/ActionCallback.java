package com.solnevex.wccomic.callback;

/**
 * Result of a request helper: the reply's data, or an error code.
 */
public interface ActionCallback {
    void onSuccess(Object result);

    void onFailure(int errorCode);
}
