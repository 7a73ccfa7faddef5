/*
 * Signs in an overseas account from a name and password form. A click on the login view runs local
 * length checks and then sends one request whose callbacks capture the typed name. A response with
 * code 1000 and a non-null result stores the tokens, ids and the serialized record in preferences,
 * announces the login through EventBus and a broadcast, starts two fetches and closes the screen.
 * The register view opens the registration screen. This activity stays subscribed to EventBus from
 * creation until destruction, so a successful registration there also closes it.
 */
package com.solnevex.wccomic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.model.record.LoginNewRecord;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.EventMessages;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.StatusBarUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.util.inject.ViewInject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OverSeaLoginActivity extends BaseActivity implements View.OnClickListener {

  @ViewInject(id = R.id.et_num)
  private EditText et_num;

  @ViewInject(id = R.id.et_pwd)
  private EditText et_pwd;

  @ViewInject(id = R.id.tv_registe, needClick = true)
  private TextView tv_registe;

  @ViewInject(id = R.id.tv_login, needClick = true)
  private TextView tv_login;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initContentView(ThemeStyle.NONE_THEME, R.layout.over_sea_login_activity);
    initStatusBarAndEvents();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the register call made during creation; without it the bus would keep a reference
    // to the destroyed activity.
    EventBus.getDefault().unregister(this);
  }

  private void initStatusBarAndEvents() {
    StatusBarUtil.setStatusBarColor(this, R.color.cl_no_color);
    EventBus.getDefault().register(this);
  }

  /**
   * Delivered on the main thread when the registration screen posts its success event, so this
   * login screen closes as well.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventRegisterOk(EventMessages.RegisterOkEvent event) {
    finish();
  }

  /**
   * The error is not inspected, so every transport failure shows the same message.
   */
  private void showLoginFailure(VolleyError error) {
    ToastUtil.show(getResources().getString(R.string.loginfal));
  }

  /** 登陆成功 */
  private void onLoginSuccess(LoginNewRecord loginRecord, String usename) {
    PrefUtil.put("is_adult_local", true);
    PrefUtil.put("login_tag", System.currentTimeMillis());
    PrefUtil.put("user_account_type", "over_sea");

    PrefUtil.put("user_account", usename);
    PrefUtil.put("user_pwd", "");
    PrefUtil.put("access_token", loginRecord.accessToken);
    PrefUtil.put("refresh_token", loginRecord.refreshToken);

    // All preference writes happen before any event or the broadcast goes out.
    PrefUtil.put("user_account_info", GsonHolder.getGson().toJson(loginRecord));
    EventBus.getDefault().post(new EventMessages.CollectEvent(3, loginRecord));
    // userId and sessionId are saved only when non-empty, so a response without them leaves any
    // previously stored values in place.
    if (!TextUtils.isEmpty(loginRecord.result.userId)) {
      PrefUtil.put("login_userId", loginRecord.result.userId);
    }
    if (!TextUtils.isEmpty(loginRecord.result.sessionId)) {
      PrefUtil.put("session_id", loginRecord.result.sessionId);
    }
    // The favorite sync event is posted only when the server reports a positive count of updated
    // favorites.
    if (loginRecord.result.updateFavoriteCartoonCount > 0) {
      EventBus.getDefault().post(new EventMessages.FavoriteSyncEvent());
    }
    EventBus.getDefault().post(new EventMessages.CollectChangedEvent(0));
    sendBroadcast(new Intent("over_sea_login"));
    UserAccountManager.fetchCareIds();
    UserAccountManager.fetchGoodIds();
    finish();
  }

  private void requestLogin(final String username, final String pws) {
    // Both callbacks capture username, so the success path stores the name exactly as typed rather
    // than a name taken from the response.
    RequestManager.request(
        new ApiRequest2<>(
            false,
            LoginNewRecord.Input.buildInput(username, pws),
            loginNewRecord -> handleLoginResponse(username, loginNewRecord),
            error -> showLoginFailure(error)));
  }

  private void handleLoginResponse(String username, LoginNewRecord loginRecord) {
    String errorMsg = "";
    // Success needs all three conditions. A code of 1000 with a null result falls through to the
    // checks below and ends in the server's info text or the generic failure message.
    if (loginRecord != null && loginRecord.result != null && loginRecord.code == 1000) {
      ToastUtil.show(getResources().getString(R.string.loginsuc));
      onLoginSuccess(loginRecord, username);
      return;
    } else if (null != loginRecord && loginRecord.code == 3008) {
      errorMsg = getResources().getString(R.string.zhanghaobcz);
    } else if (null != loginRecord && loginRecord.code == 3009) {
      errorMsg = getResources().getString(R.string.mimacuowu);
    } else if (null != loginRecord && !TextUtils.isEmpty(loginRecord.info)) {
      errorMsg = loginRecord.info;
    } else {
      errorMsg = getResources().getString(R.string.loginfal);
    }
    ToastUtil.show(errorMsg);
  }

  private void validateAndLogin() {
    String username = et_num.getText().toString().trim();
    // Checks run in order and stop at the first failure, so each click shows at most one toast.
    if (TextUtils.isEmpty(username)) {
      ToastUtil.show(getResources().getString(R.string.namenoempty));
      return;
    }

    // Length is measured after trim and must exceed 8: "abcdefgh" (8 characters) is rejected,
    // while "abcdefghi" (9 characters) passes. The password below follows the same rule.
    if (username.length() <= 8) {
      ToastUtil.show(getResources().getString(R.string.namexiaoyueight));
      return;
    }

    String password = et_pwd.getText().toString().trim();
    if (TextUtils.isEmpty(password)) {
      ToastUtil.show(getResources().getString(R.string.passwordnoempty));
      return;
    }

    if (password.length() <= 8) {
      ToastUtil.show(getResources().getString(R.string.passwordxiaoyueight));
      return;
    }
    requestLogin(username, password);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_registe:
        // Opens registration without finishing this screen; the registration success event closes
        // it later.
        CartoonNavigator.startActivity(this, OverSeaRegisteActivity.class);
        break;
      case R.id.tv_login:
        validateAndLogin();
        break;
      default:
        break;
    }
  }
}
