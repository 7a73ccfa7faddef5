/*
 * Hosts a bottom tab bar whose fragments are placed in flContainer. setupTabs pairs the titles
 * from the tvchenlist string array with four fixed icons by position. It hands both lists, with
 * the support fragment manager, to ChenRenBottomTabHost.setup.
 */
package com.solnevex.wccomic.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.wedjet.ChenRenBottomTabHost;

import java.util.Arrays;
import java.util.List;

public class ChenRenMainActivity extends BaseActivity {

    private static final List<Integer> tabIcons = Arrays.asList(R.drawable.chen_tab1, R.drawable.chen_tab2, R.drawable.chen_tab3, R.drawable.chen_tab4);
    private static List<String> tabTitles;

    @ViewInject(id = R.id.tabhost)
    private ChenRenBottomTabHost myTabHost;

    private void setupTabs() {

        // tabTitles is static but is reassigned from resources on each onCreate, so it reflects
        // the current resources rather than an earlier instance's.
        tabTitles = Arrays.asList(getResources().getStringArray(R.array.tvchenlist));
        myTabHost.setup(getSupportFragmentManager(), R.id.flContainer, tabTitles, tabIcons);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.NONE_THEME, R.layout.chenren_main_activity);
        setupTabs();
    }

    /** The tabs ask for permissions through this activity, so their results are passed on to them. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
