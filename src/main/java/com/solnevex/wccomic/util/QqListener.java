package com.solnevex.wccomic.util;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.base.BaseApplication;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Result of a QQ / Qzone share: a toast, as ShareUtils shows for the other channels.
 */
public class QqListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        ToastUtil.show(BaseApplication.getInstance().getString(R.string.sharesuccess));
    }

    @Override
    public void onError(UiError error) {
        ToastUtil.show(BaseApplication.getInstance().getString(R.string.sharefail));
    }

    @Override
    public void onCancel() {
        ToastUtil.show(BaseApplication.getInstance().getString(R.string.sharefail));
    }
}
