/*
 * Shows a screen with a title and a line giving the app's version name. onCreate sets the
 * white-theme layout through the base class and sets the title from a string resource. It then
 * fills the injected TextView with the version text.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.util.inject.ViewInject;

public class AboutUsActivity extends com.solnevex.wccomic.ui.base.BaseActivity {

    @ViewInject(id = R.id.tv_version)
    private TextView tv_version;

    @SuppressLint("SetTextI18n")
    private void showVersion() {
        // Joins the resource string, a " : " separator and the version name; for example, resource
        // text A and version 1.2 give "A : 1.2".
        tv_version.setText(getResources().getString(R.string.banbenhao) + " : " + com.common.app.AppInfo.getVersionName(this));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(com.solnevex.wccomic.ui.base.BaseActivity.ThemeStyle.WHITE_THEME, R.layout.about_us_activity);
        setTitleText(getResources().getString(R.string.guanyu));
        // Called after initContentView, since tv_version belongs to the layout set there.
        showVersion();
    }
}
