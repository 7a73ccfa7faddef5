// Stand-in for the Twitter SDK's TwitterAuthClient: an authorization ends cancelled
// unless a test set the session it returns (setNextSession).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    static final int REQUEST_CODE = 140;
    private static TwitterSession nextSession;
    private Callback<TwitterSession> callback;

    /** Test hook: the session the next authorization returns. */
    public static void setNextSession(TwitterSession session) {
        nextSession = session;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE"), REQUEST_CODE);
    }

    /**
     * The SDK reads the token from resultCode and data. This stub ignores both and returns the
     * session set through setNextSession, or fails when none is set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        TwitterSession session = nextSession;
        nextSession = null;
        if (session == null) {
            pending.failure(new TwitterException("Authorization failed, request was canceled."));
        } else {
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            pending.success(new Result<>(session));
        }
    }
}
