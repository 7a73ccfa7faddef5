/*
 * Shows the user's points balance and a two-tab pager of points fragments. onCreate parses cached
 * gold info from preferences, then requests the current coin balance. Success shows the returned
 * coin, and failure shows the cached total if there is one. Both outcomes then build the pager.
 * Tab highlighting follows the pager page, whether it changes by a swipe or by a tap on one of the
 * two tab labels.
 */
package com.solnevex.wccomic.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.model.record.UserCoinInfoRecord;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.ui.mainFragment.JiFenFragment;
import com.solnevex.wccomic.ui.mainFragment.PointsEarnFragment;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.RecordRequests;
import com.solnevex.wccomic.util.StatusBarUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.json.GsonHolder;

import java.util.Arrays;
import java.util.List;

public class JiFenMingxiActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.iv_jifen_chongzhi, needClick = true)
    private ImageView iv_jifen_chongzhi;
    @ViewInject(id = R.id.my_jifen)
    private TextView my_jifen;
    @ViewInject(id = R.id.view_hua1)
    private TextView view_hua1;
    @ViewInject(id = R.id.view_hua3)
    private TextView view_hua3;
    @ViewInject(id = R.id.tv_tab1, needClick = true)
    private TextView tv_tab1;
    @ViewInject(id = R.id.tv_tab3, needClick = true)
    private TextView tv_tab3;
    @ViewInject(id = R.id.view_pager)
    private ViewPager view_pager;
    @ViewInject(id = R.id.tv_back_arrow, needClick = true)
    private TextView tv_back_arrow;

    PointsEarnFragment firstFragment;
    JiFenFragment secondFragment;
    JiFenMingxiActivity.TabPagerAdapter pagerAdapter;
    /**
     * Filled in setupPager; the adapter reads this list for its count and pages, so it must be set
     * before the adapter is attached.
     */
    private List<? extends BaseFragment2> fragments;
    GoldInfoRecord goldInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.NONE_THEME, R.layout.jifen_mingxi_activity);
        StatusBarUtil.setStatusBarColor(this, R.color.cl_no_color);

        // cached gold info, used as fallback when the coin request fails
        String jsonStr = PrefUtil.getString("gold_info");
        // goldInfo can be null, so onFailure checks it before use.
        goldInfo = GsonHolder.getGson().fromJson(jsonStr, GoldInfoRecord.class);

        loadCoinInfo();
    }

    private void loadCoinInfo() {
        RecordRequests.requestUserCoinInfo(this, new ActionCallback() {
            @Override
            public void onSuccess(Object result) {
                UserCoinInfoRecord.Result record = (UserCoinInfoRecord.Result) result;
                // The callback result is cast to UserCoinInfoRecord.Result, so this request must
                // hand back that type.
                my_jifen.setText("" + record.coin);

                // The pager is built only after the balance request answers, on either path, so
                // the tabs have no pages until then.
                setupPager();
            }

            @Override
            public void onFailure(int errorCode) {
                if (goldInfo != null) {
                    my_jifen.setText("" + goldInfo.taskProgress.totalCoin);
                }
                setupPager();
            }
        });
    }

    private void setupPager() {
        firstFragment = new PointsEarnFragment();
        secondFragment = new JiFenFragment();
        // Index 0 is PointsEarnFragment and index 1 is JiFenFragment, matching tab 1 and tab 3 in
        // updateTabs.
        fragments = Arrays.asList(new BaseFragment2[]{firstFragment, secondFragment});
        pagerAdapter = new JiFenMingxiActivity.TabPagerAdapter(getSupportFragmentManager());
        view_pager.setAdapter(pagerAdapter);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // onPageSelected is not called for the initial page, so the first tab is highlighted here.
        updateTabs(0);
    }

    /**
     * Index 0 selects tab 1 and gives view_hua1 the red main colour, while index 1 does the same
     * for tab 3 and view_hua3. The other pair turns white, and any other index leaves both
     * unselected.
     */
    private void updateTabs(int i) {
        tv_tab1.setSelected(i == 0);
        tv_tab3.setSelected(1 == i);

        view_hua1.setBackgroundColor((0 == i) ?
                getResources().getColor(R.color.jifen_red_main_bg) :
                getResources().getColor(R.color.cl_white));
        view_hua3.setBackgroundColor((1 == i) ?
                getResources().getColor(R.color.jifen_red_main_bg) :
                getResources().getColor(R.color.cl_white));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tab1 || v.getId() == R.id.tv_tab3) {
            int index = (v.getId() == R.id.tv_tab1) ? 0 : 1;
            view_pager.setCurrentItem(index);

            // Called directly because onPageSelected fires only when the page actually changes, so
            // a tap on the current tab would otherwise skip it.
            updateTabs(index);
        } else if (v.getId() == R.id.tv_back_arrow) {
            JiFenMingxiActivity.this.finish();
        } else if (v.getId() == R.id.iv_jifen_chongzhi) {
            CartoonNavigator.startActivity(JiFenMingxiActivity.this, ChargeActivity.class);
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the instances created in setupPager; FragmentPagerAdapter asks for one only
            // when the fragment manager holds no fragment for that position.
            return (Fragment) fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
