/*
 * Runs LINE login and maps the profile into a GoogleInfoBean, reused here for LINE data, for a
 * LoginListener. login() stores the listener in a static field. It uses the app-based login intent
 * when the LINE app is installed; otherwise it shows a toast and uses the login intent that works
 * without the app. Both start with request code 1112. onActivityResult reads the LineLoginResult
 * from the returned intent, and handleLoginResult dispatches on its response code.
 */
package com.solnevex.wccomic.util.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.linecorp.linesdk.Scope;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.GoogleInfoBean;

import java.util.Arrays;

public class LineLogin {

  static LoginListener listener;
  public static void onActivityResult(int requestCode, int resultCode, Intent data){
// Line login请求的结果返回为LineLoginResult类型，
// 成功登录后会有项目用户的access token、line id、名字等资讯
    if (requestCode == 1112) {
      // Line的sdk登录处理
      com.linecorp.linesdk.auth.LineLoginResult result = com.linecorp.linesdk.auth.LineLoginApi.getLoginResultFromIntent(data);
      // Only results carrying the code login() uses reach here; others are ignored.
      handleLoginResult(result);
    }
  }

  public static void login(Activity activity,LoginListener callback){
    listener = callback;
    // The check is by package name through isAppInstalled.
    if(isAppInstalled(activity, "jp.naver.line.android")) {
      try {
        //有安裝Line才呼叫Line登入
        Intent LoginIntent = com.linecorp.linesdk.auth.LineLoginApi.getLoginIntent(activity, "LINE_CHANNEL_ID",
              new com.linecorp.linesdk.auth.LineAuthenticationParams.Builder()
                    // Line的授权范围
                    .scopes(Arrays.asList(Scope.PROFILE))
                    .build());

        activity.startActivityForResult(LoginIntent, 1112);
      }
      catch(Exception e){
        Log.e("ERROR", e.toString());
        listener.onFailure();
      }
    }else
    {
      Log.d("main","Login-web");
      Toast.makeText(activity,activity.getString(R.string.line_app),Toast.LENGTH_SHORT).show();
      Intent LoginIntent = com.linecorp.linesdk.auth.LineLoginApi.getLoginIntentWithoutLineAppAuth(activity, "LINE_CHANNEL_ID",
            new com.linecorp.linesdk.auth.LineAuthenticationParams.Builder()
                  // Line的授权范围
                  .scopes(Arrays.asList(Scope.PROFILE))
                  .build());

      activity.startActivityForResult(LoginIntent, 1112);
    }
  }

  private static void handleLoginResult(com.linecorp.linesdk.auth.LineLoginResult result) {
    // Only SUCCESS builds a bean; CANCEL and every other status report onFailure, the latter also
    // logging result.getErrorData().
    switch (result.getResponseCode()) {
      case SUCCESS: {
        // Login successful
        String access_token = result.getLineCredential().getAccessToken().getTokenString();

        GoogleInfoBean infoBean = new GoogleInfoBean();
        infoBean.personName = result.getLineProfile().getDisplayName();
        infoBean.personId = result.getLineProfile().getUserId();
        infoBean.idtoken = access_token;
        infoBean.personPhoto = result.getLineProfile().getPictureUrl().toString();
        if (listener != null) {
          listener.onSuccess(infoBean);
        }
        break;
      }
      case CANCEL: {
        Log.e("ERROR", "LINE Login Canceled by user.");
        if (listener != null) {
          listener.onFailure();
        }
        break;
      }
      default: {
        if (listener != null) {
          listener.onFailure();
        }
        Log.e("ERROR", "Login FAILED!");
        Log.e("ERROR", result.getErrorData().toString());
      }
    }
  }
  /**
   * Returns true when the package manager finds the package; GET_UNINSTALLED_PACKAGES also counts
   * packages uninstalled with their data kept. A null name or any exception, such as
   * NameNotFoundException, gives false.
   */
  public static boolean isAppInstalled(Context context, String packagename)
  {
    if(packagename == null)
      return false;

    try
    {
      // 获取packagemanager
      PackageManager packageManagerPm = context.getPackageManager();

      // 通过报名获取app信息
      packageManagerPm.getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
      return true;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
}
