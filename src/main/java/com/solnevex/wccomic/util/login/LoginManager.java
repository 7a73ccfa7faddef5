/*
 * Exchanges a third-party login for an app login by sending it to the app's own API.
 * loginWithProvider routes "fb", "google" and "line" to one request method each. loginTwitter
 * handles "twitter", which also carries the token secret. Each request is an ApiRequest2 queued
 * through RequestManager. Its response handler calls onSuccess with the decoded record only when
 * the record's code is 1000; a different code, a null record or a Volley error calls onFailure. An
 * unmatched provider string sends nothing and never calls the listener. This class shares its
 * simple name with the Facebook SDK LoginManager that FacebookLogin uses.
 */
package com.solnevex.wccomic.util.login;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.model.record.FaceBookLoginRecord;
import com.solnevex.wccomic.model.record.GoogleLoginRecord;
import com.solnevex.wccomic.model.record.LineLoginRecord;
import com.solnevex.wccomic.model.record.TwitterLoginRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;

public class LoginManager {

  public static void loginWithProvider(String nonce,String provider,String open_id,String token,LoginListener listener){
    // Provider names are compared exactly and are case-sensitive; for example, "facebook" or
    // "Google" matches nothing and no callback fires.
    if ("fb".equals(provider)) {
      requestFacebookLogin(nonce,open_id, token, listener);
    } else if ("google".equals(provider)) {
      requestGoogleLogin(nonce,open_id, token, listener);
    } else if ("line".equals(provider)) {
      requestLineLogin(nonce,open_id, token, listener);
    }
  }

  public static void loginTwitter(String nonce,String provider,String open_id,String token,String secret,LoginListener listener){
    // provider must still be "twitter"; any other value is silently ignored.
    if ("twitter".equals(provider)) {
      requestTwitterLogin(nonce,open_id, token, secret,listener);
    }
  }


  //------------------------------------------------fackbook--------------------------------------------------------------
  /**
   * 请求facebook登录
   */
  private static void requestFacebookLogin(String nonce,String open_id, String token, LoginListener listener) {
    // Both callbacks capture this call's listener, so each request reports to the listener passed
    // for it, unlike the static listeners in the SDK wrappers.
    ApiRequest2<FaceBookLoginRecord> request = new ApiRequest2<>(false, FaceBookLoginRecord.Input.buildInput(nonce, open_id, token), record -> handleFacebookResult(listener, record), error -> notifyFacebookError(listener, error));
    RequestManager.request(request);
  }

  /**
   * 失败
   */
  private static void notifyFacebookError(LoginListener listener, VolleyError error){
    // The VolleyError detail is dropped; the listener learns only that the request failed.
    listener.onFailure();
  }

  /**
   * 结果解析
   */
  private static void handleFacebookResult(LoginListener listener,FaceBookLoginRecord record){
    // Success needs a decoded record and a code of 1000; for example, a record with code 1001 goes
    // to onFailure.
    if (record != null) {
      if (1000 == record.code) {
        listener.onSuccess(record);
      } else {
        listener.onFailure();
      }
    } else {
      listener.onFailure();
    }
  }

  //------------------------------------------------Google--------------------------------------------------------------

  /**
   * Google登录
   */
  private static void requestGoogleLogin(String nonce,String open_id, String token, LoginListener listener) {
    // Same pattern as the Facebook request, built from GoogleLoginRecord input made of nonce,
    // open_id and token.
    ApiRequest2<GoogleLoginRecord> request = new ApiRequest2<>(false, GoogleLoginRecord.Input.buildInput(nonce, open_id, token), record -> handleGoogleResult(listener, record), error -> notifyGoogleError(listener, error));
    RequestManager.request(request);
  }

  /**
   * 失败
   */
  private static void notifyGoogleError(LoginListener listener,VolleyError error){
    listener.onFailure();
  }

  /**
   * 结果解析
   */
  private static void handleGoogleResult(LoginListener listener,GoogleLoginRecord record){
    // Same rule as handleFacebookResult: a non-null record with code 1000 is the only success.
    if (record != null) {
      if (1000 == record.code) {
        listener.onSuccess(record);
      } else {
        listener.onFailure();
      }
    } else {
      listener.onFailure();
    }
  }

  //------------------------------------------------Line--------------------------------------------------------------

  /**
   * line登录
   */
  private static void requestLineLogin(String nonce,String open_id, String token, LoginListener listener) {
    // Same pattern again, using LineLoginRecord input.
    ApiRequest2<LineLoginRecord> request = new ApiRequest2<>(false, LineLoginRecord.Input.buildInput(nonce, open_id, token), record -> handleLineResult(listener, record), error -> notifyLineError(listener, error));
    RequestManager.request(request);
  }

  /**
   * 失败
   */
  private static void notifyLineError(LoginListener listener,VolleyError error){
    listener.onFailure();
  }

  /**
   * 结果解析
   */
  private static void handleLineResult(LoginListener listener,LineLoginRecord record){
    // Same rule: a non-null record with code 1000 is the only success.
    if (record != null) {
      if (1000 == record.code) {
        listener.onSuccess(record);
      } else {
        listener.onFailure();
      }
    } else {
      listener.onFailure();
    }
  }


  //------------------------------------------------Twitter--------------------------------------------------------------

  /**
   * Twitter登录
   */
  private static void requestTwitterLogin(String nonce,String open_id, String token,String secret, LoginListener listener) {
    // The Twitter input adds the token secret to nonce, open_id and token.
    ApiRequest2<TwitterLoginRecord> request = new ApiRequest2<>(false, TwitterLoginRecord.Input.buildInput(nonce, open_id, token, secret), record -> handleTwitterResult(listener, record), error -> notifyTwitterError(listener, error));
    RequestManager.request(request);
  }

  /**
   * 失败
   */
  private static void notifyTwitterError(LoginListener listener,VolleyError error){
    listener.onFailure();
  }

  /**
   * 结果解析
   */
  private static void handleTwitterResult(LoginListener listener,TwitterLoginRecord record){
    // Same rule: a non-null record with code 1000 is the only success.
    if (record != null) {
      if (1000 == record.code) {
        listener.onSuccess(record);
      } else {
        listener.onFailure();
      }
    } else {
      listener.onFailure();
    }
  }
}
