/*
 * Forwards tweet-composer result broadcasts to the static TwitterShare.callback. The
 * UPLOAD_SUCCESS action triggers onSuccess("success"), while failure, cancel and every other
 * action trigger onFailure. Each branch checks the callback for null, so a broadcast that arrives
 * with no callback set is only logged.
 */
package com.solnevex.wccomic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solnevex.wccomic.util.login.TwitterShare;

public class MyResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("main", "onReceive.action="+intent.getAction());
        // The constant is the receiver of equals, so a null action does not throw and falls
        // through to the final else branch.
        if("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            // success
            if(TwitterShare.callback != null) {
                TwitterShare.callback.onSuccess("success");
            }
        } else if("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            // failure

            if(TwitterShare.callback != null) {
                TwitterShare.callback.onFailure();
            }
        } else if("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            // cancel

            if(TwitterShare.callback != null) {
                TwitterShare.callback.onFailure();
            }
        } else {
            // any other action

            if(TwitterShare.callback != null) {
                TwitterShare.callback.onFailure();
            }
        }
    }
}
