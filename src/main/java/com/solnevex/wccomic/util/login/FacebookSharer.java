/*
 * Shares a link through the Facebook ShareDialog and reports the outcome to a LoginListener.
 * share() creates a new dialog and callback manager in static fields, registers the result
 * callback, and then calls shareLink to build and show the content. The host activity must forward
 * its results to onActivityResult. Success passes the string "share.success" to the listener;
 * cancel and error call onFailure.
 */
package com.solnevex.wccomic.util.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class FacebookSharer {

  static com.facebook.CallbackManager callbackManager;
  static com.facebook.share.widget.ShareDialog shareDialog;

  public static void onActivityResult(int requestCode, int resultCode, Intent data){
    if (callbackManager != null) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }
  /**
   * Each call replaces the static dialog and manager, so only the latest share's callback receives
   * results.
   */
  public static void share(Activity activity, String url, String imageUrl, String title, String content, LoginListener listener) {
    Log.e("main", "Sharer.url=" + url + ",img=" + imageUrl + ",,title=" + title + ",content=" + content);
    shareDialog = new com.facebook.share.widget.ShareDialog(activity);
    callbackManager = com.facebook.CallbackManager.Factory.create();
    shareDialog.registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.share.Sharer.Result>() {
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
      public void onSuccess(com.facebook.share.Sharer.Result result) {
        listener.onSuccess("share.success");
        Log.e("main", "Sharer.Result.onSuccess.result.postId=" + result.getPostId());
      }
    });
    shareLink(url, imageUrl, title, content);
  }

  /**
   * Needs the shareDialog that share() creates, so it must run after share().
   */
  public static void shareLink(String url, String img, String title, String content) {
    // When the dialog cannot show link content, nothing is displayed and the listener is never
    // called.
    if (com.facebook.share.widget.ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
      com.facebook.share.model.ShareLinkContent linkContent = new com.facebook.share.model.ShareLinkContent.Builder()
            .setContentTitle(title)
            .setContentUrl(Uri.parse(url))
            .setImageUrl(Uri.parse(img))
            .setContentDescription(content)
            .setQuote(content)
            .setShareHashtag(new com.facebook.share.model.ShareHashtag.Builder().setHashtag(title).build())
            .build();
      shareDialog.show(linkContent);
    }
  }
}
