package com.solnevex.wccomic.util.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.trinea.android.common.util.JSONUtils;

import com.facebook.login.m;
import com.facebook.login.o;
import com.facebook.r;
import com.facebook.u;
import com.solnevex.wccomic.model.FBInfoBean;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLogin {

  static com.facebook.f callbackManager;
  static LoginListener listener;
  /**
   * Must run before login(activity, listener): it creates callbackManager and registers the result
   * handler, and onActivityResult forwards only to that manager. Cancel and error are logged and
   * reported to the listener as failures.
   */
  public static void login(){
    callbackManager = com.facebook.f.a_2.a();
    m.a().a(callbackManager, new com.facebook.i<o>() {
      @Override
      public void a(o loginResult) {
        //登陆成功
        String applicationid = loginResult.a().l();
        String userid = loginResult.a().m();
        Log.e("main", "loginResult.登录成功");
        Log.e("main", "loginResult.登录成功: applicationId=" + applicationid);
        Log.e("main", "loginResult.登录成功: userid=" + userid);
        fetchUserProfile(loginResult.a());
      }

      @Override
      public void a() {
        Log.e("main", "onCancel");
        listener.onFailure();
      }

      @Override
      public void a(com.facebook.k exception) {
        Log.e("main", "onError.exception=" + exception.toString());
        listener.onFailure();
      }
    });
  }
  public static void onActivityResult(int requestCode, int resultCode, Intent data){
    if (callbackManager != null) {
      callbackManager.a(requestCode, resultCode, data);
    }
  }

  /**
   * Only stores the listener and starts the permission request; results arrive through the handler
   * registered in login().
   */
  public static void login(Activity activity,LoginListener listener){
    FacebookLogin.listener = listener;
    m.a().a("rerequest");
    m.a().a(activity, Arrays.asList("email", "public_profile"));
  }

  public static void logout(){
    if (callbackManager != null) {
      m.a().a(callbackManager);
    }
  }

  private static void fetchUserProfile(com.facebook.a_2 accessToken) {
    r request = r.a(
          accessToken,
          new r.c_2() {
            @Override
            public void a(JSONObject object, u response) {
              if (response == null) {
                Log.i("AlexFB", "无法获取用户基本信息");
                listener.onFailure();
                return;
              }
              Log.i("AlexFB", "获取用户基本信息完毕，object是"+object);
              // Fields are read from response.b(), not from object.
              JSONObject object1 = response.b();
              Log.i("AlexFB", "而response 的object是"+object1);

              if (object1 == null){
                Log.i("AlexFB", "无法获取用户基本信息2"+response.a().d()+"   "+response.a().e());
                listener.onFailure();
                return;
              }
              FBInfoBean bean = new FBInfoBean();
              // Missing keys fall back to empty strings.
              bean.id = JSONUtils.getString(object1,"id","");
              bean.token = accessToken.d();
              bean.first_name = JSONUtils.getString(object1,"first_name","");
              bean.last_name = JSONUtils.getString(object1,"last_name","");
              bean.name = JSONUtils.getString(object1,"name","");
              bean.birthday = JSONUtils.getString(object1,"birthday","");
              bean.updated_time = JSONUtils.getString(object1,"updated_time","");
              bean.email = JSONUtils.getString(object1,"email","");
              bean.gender = JSONUtils.getString(object1,"gender","");
              // picture arrives as nested JSON; a parse failure or empty data leaves bean.picture
              // unset while success is still reported.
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
    // Comma-separated field list sent with the profile request.
    parameters.putString("fields", "id,name,link,email,first_name,last_name,picture,gender,locale,timezone,updated_time,verified");
    request.a(parameters);
    request.j();
  }

}
