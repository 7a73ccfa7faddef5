package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;

import com.solnevex.wccomic.ui.base.BaseActivity;

@SuppressLint("Registered")
public class BaseDownLoadActivity extends BaseActivity {

    /**
     * Runs once storage may be written. The update service can't be had (UpdateChecker reports no
     * update), so no APK download is ever prepared.
     */
    protected void initDownload(int type) {
    }
}
