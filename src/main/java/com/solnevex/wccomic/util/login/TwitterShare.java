/*
 * Opens the Twitter tweet composer with a link and title and reports the outcome to a
 * LoginListener. shareToTwitter keeps the listener in the static callback field and starts the
 * composer with request code 1007. onActivityResult later notifies whichever listener was stored
 * last, so it needs that request's result passed to it.
 */
package com.solnevex.wccomic.util.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.URL;

public class TwitterShare {

    public static LoginListener callback = null;

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1007 with RESULT_OK counts as shared. Any other code or result, such
        // as a cancelled composer, reaches onFailure.
        if (requestCode == 1007 && resultCode == Activity.RESULT_OK) {
            // 分享
            if (callback != null) {
                callback.onSuccess("success");
            }
        } else {
            // 取消
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public static void shareToTwitter(Activity activity, String url, String title, LoginListener listener) {
        callback = listener;
        Log.e("main", "Sharer.url=" + url + ",,title=" + title);
        // If the URL cannot be parsed or the composer cannot start, the listener is told of the
        // failure.
        try {
            activity.startActivityForResult(new TweetComposer.Builder(activity)
                    .text(title)
                    .url(new URL(url))
                    .createIntent(), 1007);
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

}
