/*
 * Splash screen that fetches a switch flag, stores whether adult mode is on, and then either
 * continues if logged in or silently registers a new account. Registration uses the channel
 * account name and a random password, and saves the returned tokens on success. Every path,
 * success or failure, ends in scheduleGoToMain, which posts goToMain 1.5 seconds later on
 * ll_root's handler. onDestroy removes that post, so a destroyed splash never opens MainActivity
 * afterwards.
 */
package com.solnevex.wccomic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.channel.util.ChannelHelper;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.LoginNewRecord;
import com.solnevex.wccomic.model.record.RegisterRecord;
import com.solnevex.wccomic.model.record.SwitchRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.StatusBarUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.ToastUtil;

import java.security.SecureRandom;

public class WelcomeActivity extends BaseActivity {

    @ViewInject(id = R.id.ll_root)
    private RelativeLayout ll_root;
    public boolean launched = false;
    /**
     * One Runnable instance is kept so that removeCallbacks in onDestroy matches exactly the one
     * that was posted.
     */
    private final Runnable goToMainTask = this::goToMain;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.NONE_THEME, R.layout.welcome_activity);
        initWindow();
        init();
    }

    private void initWindow() {
        StatusBarUtil.setStatusBarColor(this, R.color.cl_no_color);
        // Turns off BaseActivity's applyStatusBarColor flag once this screen has set its own
        // status bar colour.
        applyStatusBarColor = false;
    }

    private void init() {
        requestSwitch();
    }

    private void requestSwitch() {
        RequestManager.request(new ApiRequest2<>(false, SwitchRecord.Input.buildInput(this),
                this::onSwitchLoaded,
                this::onSwitchError));
    }

    private void onSwitchLoaded(SwitchRecord record) {
        // is_adult is true only when a response arrived and its s field equals 1.
        PrefUtil.put("is_adult", record != null && record.s == 1);

        if (UserAccountManager.isLoggedIn()) {
            scheduleGoToMain();
        } else {
            register(ChannelHelper.getAccountName(this), newPassword());
        }
    }

    private void onSwitchError(VolleyError error) {
        // 开关请求失败，按关闭处理
        PrefUtil.put("is_adult", false);

        if (UserAccountManager.isLoggedIn()) {
            scheduleGoToMain();
        } else {
            register(ChannelHelper.getAccountName(this), newPassword());
        }
    }

    /**
     * Turns 8 random bytes into 16 lowercase hex characters by splitting each byte into its high
     * and low nibble. For example 0x3A gives "3a". The byte -1 gives "ff", because masking with
     * 0xf strips the sign bits left by the shift.
     */
    static String newPassword() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * userName is captured so the result handler can store it as the saved account name.
     */
    private void register(final String userName, final String password) {
        RequestManager.request(new ApiRequest2<>(false, RegisterRecord.Input.buildInput(userName, password),
                (RegisterRecord record) -> onRegisterResult(userName, record),
                this::onRegisterError));
    }

    /**
     * Only code 1000 with a result counts as success and saves the login; 3000 and 4000 map to
     * fixed messages, then the server's info text, then a generic failure. The app moves on to the
     * main screen in every case.
     */
    private void onRegisterResult(final String userName, RegisterRecord record) {
        String str = "";
        if (record != null && record.result != null
                && 1000 == record.code) {
            str = getResources().getString(R.string.zhucechenggong);
            saveLoginInfo(toLoginRecord(record), userName);
        } else if (record != null && 3000 == record.code) {
            str = getResources().getString(R.string.canshuyichang);
        } else if (record != null && 4000 == record.code) {
            str = getResources().getString(R.string.yonghuyizhuce);
        } else if (record != null && !TextUtils.isEmpty(record.info)) {
            str = record.info;
        } else {
            str = getResources().getString(R.string.zhuceshibai);
        }

        ToastUtil.show(str);
        scheduleGoToMain();
    }

    private void onRegisterError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.zhuceshibai));
        scheduleGoToMain();
    }

    /**
     * Copies only the result and the two tokens; the other LoginNewRecord fields keep their
     * defaults.
     */
    private LoginNewRecord toLoginRecord(RegisterRecord record) {
        LoginNewRecord r = new LoginNewRecord();
        r.result = record.result;
        r.accessToken = record.accessToken;
        r.refreshToken = record.refreshToken;
        return r;
    }

    /**
     * The caller guarantees record.result is non-null. The password pref is stored as an empty
     * string. userId and sessionId are written only when non-empty, so earlier values survive
     * otherwise. The follow and like id lists are fetched at the end, after the account prefs are
     * in place.
     */
    private void saveLoginInfo(LoginNewRecord record, String username) {
        PrefUtil.put("is_adult_local", true);
        PrefUtil.put("login_tag", System.currentTimeMillis());
        PrefUtil.put("user_account_type", "over_sea");
        PrefUtil.put("user_account", username);
        PrefUtil.put("user_pwd", "");
        PrefUtil.put("access_token", record.accessToken);
        PrefUtil.put("refresh_token", record.refreshToken);
        PrefUtil.put("user_account_info", GsonHolder.getGson().toJson(record));

        if (!TextUtils.isEmpty(record.result.userId)) {
            PrefUtil.put("login_userId", record.result.userId);
        }
        if (!TextUtils.isEmpty(record.result.sessionId)) {
            PrefUtil.put("session_id", record.result.sessionId);
        }

        UserAccountManager.fetchCareIds();
        UserAccountManager.fetchGoodIds();
    }

    private void goToMain() {
        // Forwards the launch intent's extras to MainActivity. finish() removes the splash from
        // the back stack.
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class).putExtras(getIntent()));
        overridePendingTransition(R.anim.fade_pre_in, 0);
        finish();
    }

    private void scheduleGoToMain() {
        ll_root.postDelayed(goToMainTask, 1500);
    }

    @Override
    protected void onDestroy() {
        ll_root.removeCallbacks(goToMainTask);
        super.onDestroy();
    }
}
