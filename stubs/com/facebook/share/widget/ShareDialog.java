// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget.ShareDialog): a share ends cancelled unless
// a test set the post id it returns (setNextResult).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;

public class ShareDialog {
    static final int REQUEST_CODE = 64207;
    private static String nextPostId;
    private final Activity activity;

    /** Test hook: the post id the next share returns. */
    public static void setNextResult(String postId) {
        nextPostId = postId;
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(com.facebook.CallbackManager callbackManager, FacebookCallback<com.facebook.share.Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            String postId = nextPostId;
            nextPostId = null;
            if (postId == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new com.facebook.share.Sharer.Result(postId));
            }
        });
    }

    public void show(com.facebook.share.model.ShareLinkContent content) {
        activity.startActivityForResult(new Intent("com.facebook.SHARE"), REQUEST_CODE);
    }
}
