/*
 * Runs Google sign-in and maps the signed-in account to a GoogleInfoBean for a LoginListener.
 * init() must run first, building the static client that requests an ID token and the email
 * address. login() stores the listener and starts the sign-in activity with request code 1111.
 * onActivityResult turns the returned intent into a task, and the account or the ApiException it
 * yields decides between onSuccess and onFailure.
 */
package com.solnevex.wccomic.util.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.GoogleInfoBean;

public class GoogleLogin {

  static LoginListener listener;
  static GoogleSignInClient client;

  public static void onActivityResult(int requestCode, int resultCode, Intent data){
    // Handles only the request code that login() uses, so the host can forward all of its results
    // here.
    if (requestCode == 1111) {
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      handleSignInResult(task);
    }
  }

  public static void init(Activity activity){
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
          .requestIdToken(activity.getString(R.string.server_client_id))
          .requestEmail()
          .build();
    client = GoogleSignIn.getClient(activity,gso);
  }

  public static void login(Activity activity,LoginListener callback){
    listener = callback;
    // client is null until init() has run.
    Intent signInIntent = client.getSignInIntent();
    activity.startActivityForResult(signInIntent, 1111);
  }

  private static void handleSignInAccount(GoogleSignInAccount account){
    // A null account produces neither a success nor a failure callback.
    if (account != null) {
      Log.e("main", "account.id=" + account.getId());
      GoogleInfoBean infoBean = new GoogleInfoBean();
      infoBean.personName = account.getDisplayName();
      infoBean.personGivenName = account.getGivenName();
      infoBean.personFamilyName = account.getFamilyName();
      infoBean.personEmail = account.getEmail();
      infoBean.personId = account.getId();
      infoBean.idtoken = account.getIdToken();
      // 用户可能没有头像
      infoBean.personPhoto = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
      if (listener != null) {
        listener.onSuccess(infoBean);
      }
    }
  }

  private static void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
    try {
      // getResult throws ApiException when sign-in failed, carrying the status code logged below.
      GoogleSignInAccount account = completedTask.getResult(ApiException.class);
      handleSignInAccount(account);
    } catch (ApiException e) {
      // The ApiException status code indicates the detailed failure reason.
      Log.w("main", "signInResult:failed code=" + e.getStatusCode()+",,.messge="+e.getMessage());

      // With no prior login() the listener is null, and the failure is only logged.
      if (listener != null) {
        listener.onFailure();
      }
    }
  }
}
