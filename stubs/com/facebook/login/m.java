// Stand-in for the Facebook SDK's obfuscated LoginManager (com.facebook.login.m): a login ends cancelled unless a
// test set the account it returns (setNextAccount).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.a_2;
import com.facebook.f;
import com.facebook.i;

import java.util.Collection;

public class m {
    static final int REQUEST_CODE = 64206;
    private static final m instance = new m();
    private static a_2 nextAccount;

    /** Test hook: the access token (with its profile) the next login returns. */
    public static void setNextAccount(a_2 token) {
        nextAccount = token;
    }

    public static m a() {
        return instance;
    }

    public m a(String authType) {
        return this;
    }

    public void a(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }

    public void a(f callbackManager, i<o> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            a_2 token = nextAccount;
            nextAccount = null;
            if (token == null) {
                callback.a();
            } else {
                callback.a(new o(token));
            }
        });
    }

    public void a(f callbackManager) {
        callbackManager.unregister(REQUEST_CODE);
    }
}
