/*
 * Offers six login choices and reports which one was tapped to a ShareCallback supplied through
 * setListener. Each tap passes a fixed code to onResult and nothing else happens here. Taps made
 * before a listener is set are dropped.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.login.ShareCallback;

public class LoginThirdPartyFragment extends BaseFragment2 implements View.OnClickListener {

    @ViewInject(id = R.id.ll_login_to_fb, needClick = true)
    private TextView ll_login_to_fb;

    @ViewInject(id = R.id.ll_login_to_line, needClick = true)
    private TextView ll_login_to_line;
    @ViewInject(id = R.id.ll_login_to_twitter, needClick = true)
    private TextView ll_login_to_twitter;
    @ViewInject(id = R.id.ll_login_to_google, needClick = true)
    private TextView ll_login_to_google;
    @ViewInject(id = R.id.ll_login_to_email, needClick = true)
    private TextView ll_login_to_email;
    @ViewInject(id = R.id.ll_login_to_zhanghu, needClick = true)
    private TextView ll_login_to_zhanghu;

    /**
     * Set through setListener and null until then; every branch of onClick checks it before use.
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
        return inflater.inflate(R.layout.login_third_fragment_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Replaces any earlier listener; passing null stops all reporting.
     */
    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_login_to_fb:
                if (listener != null) {
                    listener.onResult(1);
                }
                break;
            case R.id.ll_login_to_line:
                if (listener != null) {
                    listener.onResult(2);
                }
                break;
            case R.id.ll_login_to_twitter:
                if (listener != null) {
                    listener.onResult(3);
                }
                break;
            case R.id.ll_login_to_google:
                if (listener != null) {
                    listener.onResult(5);
                }
                break;
            case R.id.ll_login_to_email:
                if (listener != null) {
                    listener.onResult(22);
                }
                break;
            case R.id.ll_login_to_zhanghu:
                if (listener != null) {
                    listener.onResult(23);
                }
                break;
        }
    }
}
