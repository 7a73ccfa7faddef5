/*
 * Shows three rank lists in a ViewPager under a row of text tabs that stays in step with the
 * pager. A tab tap moves the pager, and the page-change listener then recolours the tabs. The
 * title-bar menu opens the full list for whichever page is current.
 */
package com.solnevex.wccomic.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.ui.mainFragment.HotNewFragment;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.inject.ViewInject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rank page: week, month and total tabs (HotNewFragment types "5", "6", "2"); "more" opens the
 * paged list of the tab shown (CartoonRankMoreActivity types "1", "2", "3").
 */
public class RankActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_tab1, needClick = true)
    private TextView tv_tab1;
    @ViewInject(id = R.id.tv_tab2, needClick = true)
    private TextView tv_tab2;
    @ViewInject(id = R.id.tv_tab3, needClick = true)
    private TextView tv_tab3;
    @ViewInject(id = R.id.view_pager)
    private ViewPager view_pager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.RED_THEME, R.layout.rank_activity);
        setBackText(getResources().getString(R.string.tv_back));
        setTitleText(getResources().getString(R.string.rank));
        // Pager index 0, 1, 2 becomes type "1", "2", "3"; it is read at tap time, so it follows
        // the current page.
        setRightMenus(Collections.singletonList(getResources().getString(R.string.gengduo)), position ->
                CartoonNavigator.startActivity(this, CartoonRankMoreActivity.class, "type", "" + (view_pager.getCurrentItem() + 1)));

        // Built once and held in order; pager position i shows fragment i, matching the tab order.
        List<Fragment> fragments = Arrays.asList(HotNewFragment.newInstance("5"), HotNewFragment.newInstance("6"),
                HotNewFragment.newInstance("2"));
        view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the first tab at start, since no page change has yet gone through the listener.
        selectTab(0);
    }

    private void selectTab(int index) {
        TextView[] tabs = {tv_tab1, tv_tab2, tv_tab3};
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab is selected and red; the others take the dark text colour.
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.red_main_bg : R.color.cl_333333));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id other than the first two goes to page 2; setCurrentItem then fires the listener
        // that recolours the tabs.
        view_pager.setCurrentItem(id == R.id.tv_tab1 ? 0 : id == R.id.tv_tab2 ? 1 : 2);
    }
}
