/*
 * Takes an account and password, checks them locally, sends a login request, and on success stores
 * the returned tokens and account details. A caller invokes login with a LoginListener. Validation
 * either shows a toast and stops, or hands off to doLogin, whose response callback sorts the
 * result by code and reports back through the listener. The confirm button does not log in itself;
 * it passes 0 to the ShareCallback set with setListener. fillSavedAccount copies any stored
 * account and password into the fields.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.LoginNewRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ProgressDialogHelper;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.login.LoginListener;
import com.solnevex.wccomic.util.login.ShareCallback;
import com.solnevex.wccomic.util.ToastUtil;

public class LoginDialogFragment extends BaseFragment2 implements View.OnClickListener {

    @ViewInject(id = R.id.et_zhanghao)
    private EditText et_num;
    @ViewInject(id = R.id.et_mima)
    private EditText et_pwd;
    @ViewInject(id = R.id.bt_ok,needClick = true)
    private TextView bt_ok;

    /**
     * Receives 0 when the confirm button is tapped; it stays null until setListener is called, and
     * until then taps do nothing.
     */
    public ShareCallback  listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fragment_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 读取原先存储的登录信息
     */
    public void fillSavedAccount() {
        // Each field is filled only when its stored value is non-empty, so a blank preference
        // leaves whatever is already typed.
        if (!TextUtils.isEmpty(PrefUtil.getString("user_account"))) {
            et_num.setText (PrefUtil.getString("user_account"));
        }
        if (!TextUtils.isEmpty(PrefUtil.getString("user_pwd"))) {
            et_pwd.setText (PrefUtil.getString("user_pwd"));
        }
    }

    /**
     * Saves the session: the account type, the account name, the server's tokens and user id, an
     * empty string over user_pwd, and the whole record as Gson JSON under user_account_info. The
     * listener is told only after all values are written.
     */
    private void onLoginSuccess(LoginNewRecord record, String textNum, LoginListener loginListener) {
        PrefUtil.put("user_account_type", "zhanghao");
        PrefUtil.put("user_account", textNum);
        PrefUtil.put("user_pwd", "");
        PrefUtil.put("access_token", record.accessToken);
        PrefUtil.put("refresh_token", record.refreshToken);
        PrefUtil.put("login_userId", record.userId);
        Gson gson = GsonHolder.getGson();
        String strJson = gson.toJson(record);
        PrefUtil.put("user_account_info", strJson);
        loginListener.onSuccess(record);
    }

    /**
     * Handles request errors: the progress dialog opened in doLogin is dismissed first, then the
     * listener is failed and a generic failure message is shown.
     */
    private void onLoginError(Resources res, LoginListener loginListener, VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
        loginListener.onFailure();
        ToastUtil.show(res.getString(R.string.loginfal));
    }
    /**
     * 登录
     */
    private void doLogin(String textNum, String textPwd, LoginListener loginListener) {
        // Resources are captured here for the callbacks below, which run later and use them for
        // their messages.
        final Resources res = getResources();

        // The dialog opened here is closed on every path: first thing in the response callback,
        // and inside onLoginError for request errors.
        ProgressDialogHelper.showProgressDialog(getActivity(), getActivity().getString(R.string.srl_header_loading));

        RequestManager.request(new ApiRequest2<>(false, LoginNewRecord.Input.buildInput (textNum, textPwd), response -> {
            ProgressDialogHelper.dismissProgressDialog();
            // Only code 1000 counts as success. Codes 3008 and 3009 each show their own string
            // resource. Any other code, or a null response, shows the server's info text if
            // present and the generic failure string otherwise. Every non-success branch calls
            // onFailure.
            if (response!=null && response.code == 1000){
                onLoginSuccess(response, textNum, loginListener);
            }else if (response!=null && response.code == 3008){
                loginListener.onFailure();
                ToastUtil.show(res.getString(R.string.zhanghaobcz));
            }else if (response!=null && response.code == 3009){
                loginListener.onFailure();
                ToastUtil.show(res.getString(R.string.mimacuowu));
            }else {
                loginListener.onFailure();
                if (response!=null && !TextUtils.isEmpty(response.info))
                    ToastUtil.show(response.info);
                else
                    ToastUtil.show(res.getString(R.string.loginfal));
            }
        },
        error -> {
            onLoginError(res, loginListener, error);
        }));
    }



    public void login(LoginListener loginListener) {
        // Checks run in order and stop at the first failure with a toast, without calling
        // loginListener: account non-empty, account contains @, password non-empty, then password
        // length. Both values are trimmed first, so surrounding spaces are not sent.
        String textNum = et_num.getText().toString().trim();
        if (TextUtils.isEmpty(textNum)) {
            ToastUtil.show(getResources().getString(R.string.namenoempty));
        } else {
            if (!textNum.contains("@")) {
                ToastUtil.show(getResources().getString(R.string.denglu_zhang_right));
                return;
            }
            String textPwd = et_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(textPwd)) {
                ToastUtil.show(getResources().getString(R.string.passwordnoempty));
            } else {
                // Accepts lengths from 8 to 15: a length of 8 passes, while 7 or 16 shows the
                // length message.
                if (textPwd.length()>7 && textPwd.length()<16){
                    doLogin(textNum, textPwd, loginListener);
                } else {
                    ToastUtil.show(getResources().getString(R.string.passwordxiaoyueight));
                }
            }
        }
    }




    public void setListener(ShareCallback listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The confirm button only reports 0 to the listener; this handler never calls login, so
        // the caller decides what follows.
        if (v.getId() == R.id.bt_ok) {
            if (listener != null) {
                listener.onResult(0);

            }
        }
    }
}
