/*
 * Lets a user sign up with an e-mail account, a nickname and a password. A tap on bt_ok only
 * reports result 1 to the ShareCallback; the host then calls register, which checks the fields
 * and, if they pass, sends a RegisterRecord request through RequestManager and reports the outcome
 * to the given LoginListener. The EditText fields are filled by ViewInjector in
 * BaseFragment2.onViewCreated, so register must run after the view exists.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.RegisterRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ProgressDialogHelper;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.login.LoginListener;
import com.solnevex.wccomic.util.login.ShareCallback;

/**
 * The register page of LoginAndRegistActivity. The button reports to the listener; the host then
 * calls register, which on success stores the account for the login page's fillSavedAccount.
 */
public class RegisterFragment extends BaseFragment2 implements View.OnClickListener {

    @ViewInject(id = R.id.et_zhanghao)
    private EditText et_num;
    @ViewInject(id = R.id.et_nicheng)
    private EditText et_nickname;
    @ViewInject(id = R.id.et_mima)
    private EditText et_pwd;
    @ViewInject(id = R.id.bt_ok, needClick = true)
    private TextView bt_ok;

    public ShareCallback listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_fragment_dialog, container, false);
    }

    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    /**
     * Same account rules as the login page: an e-mail address and a password of 8 to 15
     * characters.
     */
    public void register(LoginListener loginListener) {
        // Both values are trimmed, so spaces around an account or password are not sent and do not
        // count towards the length check.
        String textNum = et_num.getText().toString().trim();
        String textPwd = et_pwd.getText().toString().trim();
        // Checks run in order and the first failure shows its toast and stops; e.g. "a@b" with the
        // 7-character password "1234567" passes the first three and fails the length check, so no
        // request is sent. The nickname is not checked and may be empty.
        if (TextUtils.isEmpty(textNum)) {
            ToastUtil.show(getResources().getString(R.string.namenoempty));
        } else if (!textNum.contains("@")) {
            ToastUtil.show(getResources().getString(R.string.denglu_zhang_right));
        } else if (TextUtils.isEmpty(textPwd)) {
            ToastUtil.show(getResources().getString(R.string.passwordnoempty));
        } else if (textPwd.length() < 8 || textPwd.length() > 15) {
            ToastUtil.show(getResources().getString(R.string.passwordxiaoyueight));
        } else {
            // textNum goes in as both the first and the fourth argument of buildInput.
            doRegister(textNum, textPwd, et_nickname.getText().toString().trim(), loginListener);
        }
    }

    private void doRegister(String textNum, String textPwd, String nickName, LoginListener loginListener) {
        // Resources is taken once here because the callbacks run later, when getResources on a
        // detached fragment would throw.
        final Resources res = getResources();
        ProgressDialogHelper.showProgressDialog(getActivity(), res.getString(R.string.srl_header_loading));
        RequestManager.request(new ApiRequest2<>(false, RegisterRecord.InputZhanghao.buildInput(textNum, textPwd, nickName, textNum), response -> {
            ProgressDialogHelper.dismissProgressDialog();
            // Only code 1000 counts as success; a null response takes the failure path with the
            // generic zhuceshibai toast.
            if (response != null && response.code == 1000) {
                // The account and password are kept in the preferences only after the server
                // accepts them.
                PrefUtil.put("user_account", textNum);
                PrefUtil.put("user_pwd", textPwd);
                ToastUtil.show(res.getString(R.string.zhucechenggong));
                loginListener.onSuccess(response);
                return;
            }
            // Every non-success response reports onFailure first, then picks the toast: 3000 and
            // 4000 have their own messages, anything else the generic one.
            loginListener.onFailure();
            if (response != null && response.code == 3000) {
                ToastUtil.show(res.getString(R.string.canshuyichang));
            } else if (response != null && response.code == 4000) {
                ToastUtil.show(res.getString(R.string.yonghuyizhuce));
            } else {
                ToastUtil.show(res.getString(R.string.zhuceshibai));
            }
        }, error -> {
            // The error path also closes the progress dialog before reporting failure, so it does
            // not stay open.
            ProgressDialogHelper.dismissProgressDialog();
            loginListener.onFailure();
            ToastUtil.show(res.getString(R.string.zhuceshibai));
        }));
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap on bt_ok does nothing.
        if (v.getId() == R.id.bt_ok && listener != null) {
            listener.onResult(1);
        }
    }
}
