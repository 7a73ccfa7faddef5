package com.solnevex.wccomic.util.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class FacebookSharer {

  static com.facebook.CallbackManager callbackManager;
  static com.facebook.share.c.a_2 shareDialog;

  public static void onActivityResult(int requestCode, int resultCode, Intent data){
    if (callbackManager != null) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }
  /**
   * A fresh dialog and callbackManager are created for each share, so onActivityResult must be
   * forwarded while this share is pending. Cancel and error both report onFailure.
   */
  public static void share(Activity activity, String url, String imageUrl, String title, String content, LoginListener listener) {
    Log.e("main", "Sharer.url=" + url + ",img=" + imageUrl + ",,title=" + title + ",content=" + content);
    shareDialog = new com.facebook.share.c.a_2(activity);
    callbackManager = com.facebook.CallbackManager.Factory.create();
    shareDialog.a(callbackManager, new com.facebook.FacebookCallback<com.facebook.share.a_2.a_3>() {
      @Override
      public void onCancel() {
        listener.onFailure();
        Log.e("main", "Sharer.Result.onCancel");
      }

      @Override
      public void onError(com.facebook.FacebookException error) {
        listener.onFailure();
        Log.e("main", "Sharer.Result.onError.error=" + error.toString());
      }

      @Override
      public void onSuccess(com.facebook.share.a_2.a_3 result) {
        listener.onSuccess("share.success");
        Log.e("main", "Sharer.Result.onSuccess.result.postId=" + result.a());
      }
    });
    shareLink(url, imageUrl, title, content);
  }

  /**
   * Requires share() to have created shareDialog.
   */
  public static void shareLink(String url, String img, String title, String content) {
    // When this check fails no dialog is shown and the listener gets no callback.
    if (com.facebook.share.c.a_2.a(com.facebook.share.b.f.class)) {
      com.facebook.share.b.f linkContent = new com.facebook.share.b.f.a_2()
            .e(title)
            .a(Uri.parse(url))
            .b(Uri.parse(img))
            .d(content)
            .f(content)
            .a(new com.facebook.share.b.e_2.a_2().a(title).a())
            .a();
      shareDialog.a(linkContent);
    }
  }
}
