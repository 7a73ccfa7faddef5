// Stand-in for the Facebook SDK's obfuscated ShareDialog (com.facebook.share.c.a_2): a share ends cancelled unless
// a test set the post id it returns (setNextResult).
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;

public class a_2 {
    static final int REQUEST_CODE = 64207;
    private static String nextPostId;
    private final Activity activity;

    /** Test hook: the post id the next share returns. */
    public static void setNextResult(String postId) {
        nextPostId = postId;
    }

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public static boolean a(Class<?> contentType) {
        return true;
    }

    public void a(com.facebook.CallbackManager callbackManager, FacebookCallback<com.facebook.share.a_2.a_3> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            String postId = nextPostId;
            nextPostId = null;
            if (postId == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new com.facebook.share.a_2.a_3(postId));
            }
        });
    }

    public void a(com.facebook.share.b.f content) {
        activity.startActivityForResult(new Intent("com.facebook.SHARE"), REQUEST_CODE);
    }
}
