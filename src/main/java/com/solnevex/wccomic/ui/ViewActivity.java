/*
 * Screen that only inflates view_activity with the white theme through BaseActivity; it holds no
 * state and handles no input.
 */
package com.solnevex.wccomic.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ui.base.BaseActivity;

public class ViewActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.WHITE_THEME, R.layout.view_activity);

    }
}
