// Stand-in for the Twitter SDK's obfuscated TwitterAuthClient (core.identity.h): an authorization ends cancelled
// unless a test set the session it returns (setNextSession).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.c_2;
import com.twitter.sdk.android.core.j;
import com.twitter.sdk.android.core.w;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class h {
    static final int REQUEST_CODE = 140;
    private static TwitterSession nextSession;
    private c_2<TwitterSession> callback;

    /** Test hook: the session the next authorization returns. */
    public static void setNextSession(TwitterSession session) {
        nextSession = session;
    }

    public void a(Activity activity, c_2<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE"), REQUEST_CODE);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        c_2<TwitterSession> pending = callback;
        callback = null;
        TwitterSession session = nextSession;
        nextSession = null;
        if (session == null) {
            pending.a(new w("Authorization failed, request was canceled."));
        } else {
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            pending.a(new j<>(session));
        }
    }
}
