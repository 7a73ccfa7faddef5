/*
 * Signs in with the Twitter SDK, then fetches the user's profile to build a GoogleInfoBean for a
 * LoginListener. login() stores the listener in a static field, creates a new TwitterAuthClient
 * and starts authorization. The host activity must forward its results to onActivityResult so the
 * client can finish. After authorization succeeds, requestUserInfo reads the token and secret from
 * the active session and calls users/show through the Retrofit service declared in
 * MyTwitterApiClient. That request's success or failure is what reaches the listener.
 */
package com.solnevex.wccomic.util.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;
import com.solnevex.wccomic.model.GoogleInfoBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class TwitterLogin {

  /**
   * A new client replaces this on every login(); until the first login it is null, and
   * onActivityResult does nothing.
   */
  static com.twitter.sdk.android.core.identity.TwitterAuthClient authClient;
  static LoginListener callback;

  public static void onActivityResult(int requestCode, int resultCode, Intent data){
    if (authClient != null) {
      authClient.onActivityResult(requestCode, resultCode, data);
    }
  }

  public static void login(Activity activity,LoginListener listener){
    callback = listener;
    authClient = new com.twitter.sdk.android.core.identity.TwitterAuthClient();
    authClient.authorize(activity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
      @Override
      public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
        String userName = result.data.getUserName();
        long userId = result.data.getUserId();
        // The listener is called only after this profile request finishes, not here.
        requestUserInfo(userId);
        Log.i("main", "authorize.userName=" + userName);
        Log.i("main", "authorize.userId=" + userId);
      }

      @Override
      public void failure(TwitterException exception) {
        exception.printStackTrace();
        Log.i("main", "authorize.failure=" + exception.toString());
        callback.onFailure();
      }
    });
  }


  private static void requestUserInfo(final long userId){
    // Takes the tokens and the API client's session from the SDK's active session, not from the
    // authorize result.
    TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
    final String tokenSecret = twitterSession.getAuthToken().secret;
    final String token = twitterSession.getAuthToken().token;
    MyTwitterApiClient.CustomService customService = new MyTwitterApiClient(twitterSession).getCustomService();
    customService.show(userId).enqueue(new com.twitter.sdk.android.core.Callback<User>() {
      @Override
      public void success(com.twitter.sdk.android.core.Result<User> result) {
        User user = result.data;
        Log.i("main", "authorize.getTwitterUserInfo=" + user.name + ",,url=" + user.profileImageUrl);
        GoogleInfoBean infoBean = new GoogleInfoBean();
        infoBean.personName = user.name;
        // The numeric id is stored as text; for example, 12345L becomes "12345".
        infoBean.personId = userId + "";
        // The OAuth token goes into idtoken and its secret into tokenSecret, since both are needed
        // together.
        infoBean.idtoken = token;
        infoBean.tokenSecret = tokenSecret;
        infoBean.personPhoto = user.profileImageUrl;
        callback.onSuccess(infoBean);
      }

      @Override
      public void failure(TwitterException exception) {
        exception.printStackTrace();
        Log.i("main", "authorize.getTwitterUserInfo.failure=" + exception.getMessage());
        callback.onFailure();
      }
    });
  }

  /**
   * Extends TwitterApiClient so that getService builds the custom Retrofit interface with the
   * session's authorization applied.
   */
  static class MyTwitterApiClient extends TwitterApiClient {

    public MyTwitterApiClient(TwitterSession session) {
      super(session);
    }

    public CustomService getCustomService() {
      return getService(CustomService.class);
    }

    interface CustomService {

      /**
       * Calls GET users/show.json with user_id as a query parameter and parses the reply into the
       * SDK User model.
       */
      @GET("/1.1/users/show.json")
      retrofit2.Call<User> show(@Query("user_id") long userId);
    }
  }
}
