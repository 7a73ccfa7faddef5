/*
 * Sends the text typed into et_desc as feedback when tv_commit is clicked. onClick rejects empty
 * input with a toast; otherwise submitSuggestion posts the text with the app version name, version
 * code and network type. The response either shows a success toast and closes the activity, or
 * shows the server's message or a generic failure toast.
 */
package com.solnevex.wccomic.ui.suggestion;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.common.app.AppInfo;
import com.common.util.NetworkUtils;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.model.record.SuggestionRecord;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;

/**
 * 建议反馈界面
 */

public class SuggestionFragment extends BaseFragment2 implements View.OnClickListener {

    @ViewInject(id = R.id.et_desc)
    private EditText et_desc;


    /**
     * needClick is set here and this class makes no setOnClickListener call. This fragment's
     * onClick handles the tv_commit id.
     */
    @ViewInject(id = R.id.tv_commit, needClick = true)
    private TextView tv_commit;


    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root, as the lint suppression allows, means layout params on the
        // root view of app_suggestions_fragment are ignored.
        return inflater.inflate(R.layout.app_suggestions_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
        initData();
    }


    private void initViews() {

    }

    private void initListeners() {
    }

    private void initData() {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_commit) {
            String input = et_desc.getText().toString();
            // TextUtils.isEmpty rejects only null or zero-length text, so input made only of
            // spaces is still submitted.
            if (!TextUtils.isEmpty(input)) {
                submitSuggestion(input);
            } else {
                ToastUtil.show(getResources().getString(R.string.noempty));
            }
        }
    }

    private void submitSuggestion(String input) {
        RequestManager.request(new ApiRequest2<SuggestionRecord>(false, SuggestionRecord.Input.buildInput(input, AppInfo.getVersionName(getActivity()), AppInfo.getVersionCode(getActivity()) + "", NetworkUtils.getNetworkType(getActivity())),
                record -> {
                    handleSubmitResult(record);
                },
                error -> {
                    onSubmitError(error);
                }));
    }

    private void handleSubmitResult(SuggestionRecord record) {
        // Code 1000 counts as success. The toast is skipped when the fragment has no context, and
        // the activity is finished only while the fragment is still attached to it.
        if (record != null && 1000 == record.code) {
            if (getContext() != null)
                ToastUtil.show(getResources().getString(R.string.tijiaochenggong));
            if (getActivity() != null)
                getActivity().finish();
        } else {
            // On failure the server's info text is preferred. The generic fangwenshibai toast is
            // used only when info is absent or empty, and only while a context is present.
            if (record != null && !TextUtils.isEmpty(record.info)) {
                ToastUtil.show(record.info);
            } else {
                if (getContext() == null) return;
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
        }
    }

    private void onSubmitError(VolleyError error) {
        // Network failures map to the generic toast, which is skipped once the fragment has no
        // context.
        if (getContext() == null) return;
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }
}
