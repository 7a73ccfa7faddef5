/*
 * Shows two fragment pages in a ViewPager under two tab labels, each with an indicator view
 * beneath it. Tab taps and swipes both go through selectTab, which marks the chosen label selected
 * and paints its indicator red while the other turns white, so the tab row and the pager stay in
 * step. onCreate sets the content layout before initTitleAndTabs and initPager touch the views.
 * initPager fills the fragments list before attaching the adapter, which reads that list for its
 * count and pages.
 */
package com.solnevex.wccomic.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.ui.mainFragment.LastUpdateFragment2;
import com.solnevex.wccomic.ui.mainFragment.TagCartoonFragment;
import com.solnevex.wccomic.util.inject.ViewInject;

import java.util.Arrays;
import java.util.List;

public class ChenRenViewPageActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(id=R.id.tv_tab1,needClick = true)
    private TextView tv_tab1;
    @ViewInject(id = R.id.tv_tab3,needClick = true)
    private TextView tv_tab3;

    @ViewInject(id = R.id.view_hua1)
    private TextView view_hua1;

    @ViewInject(id = R.id.view_hua3)
    private TextView view_hua3;


    @ViewInject(id = R.id.pager)
    private ViewPager view_pager;

    /**
     * Holds the pages in order: index 0 is a TagCartoonFragment and index 1 a LastUpdateFragment2.
     * It stays null until initPager, so the adapter cannot be used before then.
     */
    private List<? extends BaseFragment2> fragments;

    ChenRenPagerAdapter pagerAdapter;

    private void initTitleAndTabs() {
        setBackText(getResources().getString(R.string.tv_back));
        setTitleText(getResources().getString(R.string.chenren));
        selectTab(0);
    }

    /**
     * Only indexes 0 and 1 are handled, and tv_tab3 and view_hua3 belong to page 1. Any other
     * index leaves both tabs unselected with white indicators.
     */
    private void selectTab(int index) {
        tv_tab1.setSelected(index == 0);
        tv_tab3.setSelected(1 == index);
        view_hua1.setBackgroundColor(index == 0 ? getResources().getColor(R.color.red_main_bg): getResources().getColor(R.color.cl_white));

        view_hua3.setBackgroundColor(1 == index ? getResources().getColor(R.color.red_main_bg) : getResources().getColor(R.color.cl_white));
    }

    private void initPager() {
        fragments = Arrays.asList(new TagCartoonFragment(),new LastUpdateFragment2());
        pagerAdapter = new ChenRenPagerAdapter(getSupportFragmentManager());
        view_pager.setAdapter(pagerAdapter);
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each tap updates the tabs directly and then moves the pager. The onPageSelected call
        // that follows runs selectTab again with the same index, which leaves the state unchanged.
        if (v.getId() == R.id.tv_tab1) {
            selectTab(0);
            view_pager.setCurrentItem(0);
        }else if (v.getId() == R.id.tv_tab3) {
            selectTab(1);
            view_pager.setCurrentItem(1);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.RED_THEME, R.layout.chenren_list_viewpage_activity);
        initTitleAndTabs();
        initPager();
    }


    private class ChenRenPagerAdapter extends FragmentPagerAdapter {
        ChenRenPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }
    }

}
