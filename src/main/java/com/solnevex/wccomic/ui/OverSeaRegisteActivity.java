/*
 * Creates an overseas account from a name and two password fields, then signs the user in with the
 * returned tokens. A click on the submit view validates the fields locally and sends one
 * registration request. A response with code 1000 and a non-null result is copied into a
 * LoginNewRecord, so the same preference keys, EventBus posts and broadcast as the login screen
 * can be written. It finishes by posting RegisterOkEvent, which the login screen listens for to
 * close itself, and then closes this screen.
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
import com.solnevex.wccomic.model.record.RegisterRecord;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.EventMessages;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.util.inject.ViewInject;

import org.greenrobot.eventbus.EventBus;

public class OverSeaRegisteActivity extends BaseActivity implements View.OnClickListener {

  @ViewInject(id = R.id.tv_login, needClick = true)
  private TextView tv_login;

  @ViewInject(id = R.id.et_name)
  private EditText et_name;

  @ViewInject(id = R.id.et_pwd)
  private EditText et_pwd;

  @ViewInject(id = R.id.et_pwd_again)
  private EditText et_pwd_again;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initContentView(ThemeStyle.RED_THEME, R.layout.over_sea_registe_activity);
    initTitle();
  }

  private void initTitle() {
    String content = getResources().getString(R.string.zhuce);
    setTitleText(content);
  }

  /**
   * Only result and the two tokens are copied; code and info are not, so the record serialized
   * later carries no server status from the registration response.
   */
  private LoginNewRecord toLoginRecord(RegisterRecord registerRecord) {
    LoginNewRecord loginNewRecord = new LoginNewRecord();
    loginNewRecord.result = registerRecord.result;
    loginNewRecord.accessToken = registerRecord.accessToken;
    loginNewRecord.refreshToken = registerRecord.refreshToken;
    return loginNewRecord;
  }

  /**
   * Any transport error shows the same registration failure message.
   */
  private void showRegisterFailure(VolleyError error) {
    ToastUtil.show(getResources().getString(R.string.zhuceshibai));
  }

  /**
   * Follows the login success path, except that it never posts a favorite sync event because there
   * is no check on the updated favorite count here.
   */
  private void onRegisterSuccess(LoginNewRecord loginRecord, String username) {
    PrefUtil.put("is_adult_local", true);
    PrefUtil.put("login_tag", System.currentTimeMillis());
    PrefUtil.put("user_account_type", "over_sea");

    PrefUtil.put("user_account", username);
    PrefUtil.put("user_pwd", "");
    PrefUtil.put("access_token", loginRecord.accessToken);
    PrefUtil.put("refresh_token", loginRecord.refreshToken);

    PrefUtil.put("user_account_info", GsonHolder.getGson().toJson(loginRecord));
    EventBus.getDefault().post(new EventMessages.CollectEvent(3, loginRecord));
    if (!TextUtils.isEmpty(loginRecord.result.userId)) {
      PrefUtil.put("login_userId", loginRecord.result.userId);
    }
    if (!TextUtils.isEmpty(loginRecord.result.sessionId)) {
      PrefUtil.put("session_id", loginRecord.result.sessionId);
    }
    EventBus.getDefault().post(new EventMessages.CollectChangedEvent(0));
    sendBroadcast(new Intent("over_sea_login"));
    UserAccountManager.fetchCareIds();
    UserAccountManager.fetchGoodIds();

    // Posted only after preferences are written and the broadcast is sent, so the login screen
    // closes once the account is stored. This screen then finishes itself.
    EventBus.getDefault().post(new EventMessages.RegisterOkEvent());
    OverSeaRegisteActivity.this.finish();
  }

  private void requestRegister(final String username, final String pws) {

    // The callbacks capture username, so the success path stores the name as typed.
    RequestManager.request(
        new ApiRequest2<>(
            false,
            RegisterRecord.Input.buildInput(username, pws),
            registerRecord -> handleRegisterResponse(username, registerRecord),
            error -> showRegisterFailure(error)));
  }

  private void handleRegisterResponse(
      String username, RegisterRecord registerRecord) {
    String errorMsg = "";
    // A code of 1000 with a null result is not treated as success; it falls through to the code,
    // info and generic checks below.
    if (registerRecord != null && registerRecord.result != null && registerRecord.code == 1000) {
      ToastUtil.show(getResources().getString(R.string.zhucechenggong));
      onRegisterSuccess(toLoginRecord(registerRecord), username);
      return;
    } else if (null != registerRecord && registerRecord.code == 3000) {
      errorMsg = getResources().getString(R.string.canshuyichang);
    } else if (null != registerRecord && registerRecord.code == 4000) {
      errorMsg = getResources().getString(R.string.yonghuyizhuce);
    } else if (null != registerRecord && !TextUtils.isEmpty(registerRecord.info)) {
      errorMsg = registerRecord.info;
    } else {
      errorMsg = getResources().getString(R.string.zhuceshibai);
    }
    ToastUtil.show(errorMsg);
  }

  private void validateAndRegister() {
    String username = et_name.getText().toString().trim();
    if (TextUtils.isEmpty(username)) {
      ToastUtil.show(getResources().getString(R.string.namenoempty));
      return;
    }
    // The name must be longer than 8 characters after trim, the same rule the login screen uses.
    if (username.length() <= 8) {
      ToastUtil.show(getResources().getString(R.string.namexiaoyueight));
      return;
    }

    String password = et_pwd.getText().toString().trim();
    if (TextUtils.isEmpty(password)) {
      ToastUtil.show(getResources().getString(R.string.passwordnoempty));
      return;
    }

    // The confirmation field is trimmed the same way, so "secret123 " and "secret123" count as
    // equal.
    String password_again = et_pwd_again.getText().toString().trim();
    if (TextUtils.isEmpty(password_again)) {
      ToastUtil.show(getResources().getString(R.string.passwordnoempty));
      return;
    }

    // Equality is checked before length, so mismatched short passwords report the mismatch first.
    // After that, the password must exceed 8 characters: 9 passes and 8 fails.
    if (!password.equals(password_again)) {
      ToastUtil.show(getResources().getString(R.string.mimabuyizhi));
      return;
    }

    if (password.length() <= 8) {
      ToastUtil.show(getResources().getString(R.string.passwordxiaoyueight));
      return;
    }

    requestRegister(username, password);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // The view with the tv_login id submits the registration on this screen.
      case R.id.tv_login:
        validateAndRegister();
        break;
      default:
        break;
    }
  }
}
