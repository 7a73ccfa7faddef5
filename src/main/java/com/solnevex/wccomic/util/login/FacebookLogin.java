/*
 * Signs in with Facebook through the SDK LoginManager and turns the result into an FBInfoBean for
 * a LoginListener. The callback manager and listener are static, shared by the login methods,
 * onActivityResult and the profile callback, and each call replaces what an earlier call stored.
 * The host activity must forward its results to onActivityResult, or no outcome is delivered. A
 * successful SDK login is not reported at once: a Graph "me" request fetches the profile
 * asynchronously, and only its callback calls onSuccess. A cancel, an error or an empty response
 * calls onFailure.
 */
package com.solnevex.wccomic.util.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.trinea.android.common.util.JSONUtils;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.solnevex.wccomic.model.FBInfoBean;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLogin {

  /**
   * Null until login() runs; while null, onActivityResult drops every result.
   */
  static com.facebook.CallbackManager callbackManager;
  /**
   * Stored by login(activity, listener) and read by every callback, so the outcome always goes to
   * the listener stored most recently.
   */
  static LoginListener listener;
  /**
   * Must run before login(activity, listener): it creates callbackManager and registers the result
   * handler, and onActivityResult forwards only to that manager. Cancel and error are logged and
   * reported to the listener as failures.
   */
  public static void login(){
    callbackManager = com.facebook.CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        //登陆成功
        String applicationid = loginResult.getAccessToken().getApplicationId();
        String userid = loginResult.getAccessToken().getUserId();
        Log.e("main", "loginResult.登录成功");
        Log.e("main", "loginResult.登录成功: applicationId=" + applicationid);
        Log.e("main", "loginResult.登录成功: userid=" + userid);
        // The listener is not called here; success is reported only after the profile request
        // completes.
        fetchUserProfile(loginResult.getAccessToken());
      }

      @Override
      public void onCancel() {
        Log.e("main", "onCancel");
        listener.onFailure();
      }

      @Override
      public void onError(com.facebook.FacebookException exception) {
        Log.e("main", "onError.exception=" + exception.toString());
        listener.onFailure();
      }
    });
  }
  /**
   * Forwards every result whatever its requestCode and does nothing before a manager exists.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data){
    if (callbackManager != null) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  public static void login(Activity activity,LoginListener listener){
    FacebookLogin.listener = listener;
    // "rerequest" makes the dialog ask again for permissions the user declined before.
    LoginManager.getInstance().setAuthType("rerequest");
    // Asks for the email and public_profile permissions; the outcome returns through
    // onActivityResult.
    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
  }

  /**
   * Only detaches the result callback. It does not end the Facebook session, and callbackManager
   * keeps its value.
   */
  public static void logout(){
    if (callbackManager != null) {
      LoginManager.getInstance().unregisterCallback(callbackManager);
    }
  }

  private static void fetchUserProfile(com.facebook.AccessToken accessToken) {
    GraphRequest request = GraphRequest.newMeRequest(
          accessToken,
          new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
              // With no response there is no profile to read, so the login is reported as failed.
              if (response == null) {
                Log.i("AlexFB", "无法获取用户基本信息");
                listener.onFailure();
                return;
              }
              Log.i("AlexFB", "获取用户基本信息完毕，object是"+object);
              // Fields are read from response.getJSONObject(), not from object.
              JSONObject object1 = response.getJSONObject();
              Log.i("AlexFB", "而response 的object是"+object1);

              // A null body means the request failed, so the error code and message from
              // response.getError() are logged.
              if (object1 == null){
                Log.i("AlexFB", "无法获取用户基本信息2"+response.getError().getErrorCode()+"   "+response.getError().getErrorMessage());
                listener.onFailure();
                return;
              }
              FBInfoBean bean = new FBInfoBean();
              // Each missing key defaults to an empty string; for example, a user who withheld
              // email gets email "" and the login still succeeds.
              bean.id = JSONUtils.getString(object1,"id","");
              bean.token = accessToken.getToken();
              bean.first_name = JSONUtils.getString(object1,"first_name","");
              bean.last_name = JSONUtils.getString(object1,"last_name","");
              bean.name = JSONUtils.getString(object1,"name","");
              bean.birthday = JSONUtils.getString(object1,"birthday","");
              bean.updated_time = JSONUtils.getString(object1,"updated_time","");
              bean.email = JSONUtils.getString(object1,"email","");
              bean.gender = JSONUtils.getString(object1,"gender","");
              // The code expects picture to hold an object whose data object holds url, and
              // reparses the string at each level. If parsing fails or data is empty, bean.picture
              // keeps its initial value and the login still succeeds.
              String picture = JSONUtils.getString(object1,"picture","");
              try {
                JSONObject obj = new JSONObject(picture);
                String data = JSONUtils.getString(obj,"data","");
                if (TextUtils.isEmpty(data)){
                } else {
                  JSONObject data_obj = new JSONObject(data);
                  bean.picture = JSONUtils.getString(data_obj,"url","");
                }
              } catch (Exception e) {
              }


              listener.onSuccess(bean);
            }
          });

    Bundle parameters = new Bundle();
    // Asks the Graph API for these profile keys; a key the response lacks leaves its bean field
    // empty.
    parameters.putString("fields", "id,name,link,email,first_name,last_name,picture,gender,locale,timezone,updated_time,verified");
    request.setParameters(parameters);
    // Runs asynchronously, so the listener is notified later from the callback above, not before
    // this method returns.
    request.executeAsync();
  }

}
