// Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager): a login ends cancelled unless a
// test set the account it returns (setNextAccount).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();
    private static AccessToken nextAccount;

    /** Test hook: the access token (with its profile) the next login returns. */
    public static void setNextAccount(AccessToken token) {
        nextAccount = token;
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public LoginManager setAuthType(String authType) {
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            AccessToken token = nextAccount;
            nextAccount = null;
            if (token == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregister(REQUEST_CODE);
    }
}
