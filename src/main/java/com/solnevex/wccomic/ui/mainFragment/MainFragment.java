/*
 * Hosts the main comic screen: a search entry, a local adult-content switch, a selector fragment
 * and a ViewPager of column pages. onCreateView binds the views and registers both EventBus and a
 * login broadcast receiver, and onDestroy releases both. Column events from the bus either rebuild
 * the pager adapter from a new title list or move the pager to a given page, while swipes are
 * passed back to the selector fragment so the two stay in step. The switch is re-read from the
 * "is_adult_local" preference on creation, on becoming visible and on overseas login or logout
 * broadcasts.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ui.SearchActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.ui.cartoonSelectFragment.SelectorFragmentPage;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.EventMessages;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.wedjet.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks for both the search text and the overlay view that covers the switch.
 */
public class MainFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * 点击SearchText跳转到搜索结果页面
     */
    private TextView searchText;
        private FrameLayout switchContainer;
    private SwitchButton adultSwitch;
    private View switchView;
    private SelectorFragmentPage selectorFragment;

    /**
     * Replaced as a whole by each column event that carries new columns; the adapter shares this
     * same list.
     */
    private List<String> columns = new ArrayList<>();
    /**
     * Stays null until the first column event with updateColumns set, so handlers must check it
     * before use.
     */
    private ColumnPagerAdapter pagerAdapter = null;

    /**
     * Refreshes the switch state when the overseas login state changes.
     */
    class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions added to the IntentFilter in bindViews reach this receiver.
            if ("over_sea_login".equals(intent.getAction()) ||
                    "over_sea_out".equals(intent.getAction())) {
                hideSwitchContainer();
                syncSwitchState();
                onSwitchChanged();
            }
        }
    }
    private LoginStateReceiver loginReceiver;

    private String filterType = "";
    private String filterRegion = "";
    private String filterStatus = "";
    ViewPager pager;
    /**
     * Set by each filter event and never cleared in this class.
     */
    private boolean filterPending = false;
    private Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.clum_viewpage_fragment, container, false);
        bindViews(rootView);
        initComponents();
        return rootView;
    }

    private void bindViews(View rootView) {
        // Both registrations made here are undone in onDestroy, which needs the same activity
        // instance to unregister the receiver.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("over_sea_login");
        filter.addAction("over_sea_out");
        loginReceiver = new LoginStateReceiver();
        getActivity().registerReceiver(loginReceiver, filter);
        searchText = (TextView) rootView.findViewById(R.id.tv_search);
        switchContainer = (FrameLayout) rootView.findViewById(R.id.fl_switch);
        adultSwitch = (SwitchButton) rootView.findViewById(R.id.sb_switch);
        switchView = rootView.findViewById(R.id.view_switch);
        pager = (ViewPager) rootView.findViewById(R.id.pager);

        searchText.setOnClickListener(this);
        switchView.setOnClickListener(this);
    }

    private void initComponents() {
        hideSwitchContainer();
        syncSwitchState();

        // The selector is a child fragment declared in the layout, so it exists once the layout is
        // inflated and can load its data right away.
        selectorFragment = (SelectorFragmentPage) getChildFragmentManager().findFragmentById(R.id.selector_fragment);
        selectorFragment.loadData();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the selector's highlighted entry matched to the page the user swiped to.
                selectorFragment.selectPosition(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void hideSwitchContainer() {
        switchContainer.setVisibility(UserAccountManager.isLoggedIn() ? View.GONE : View.GONE);
    }

    private void syncSwitchState() {
        // Shows the stored preference; the switch itself is never the source of truth.
        adultSwitch.setCheckedImmediately(PrefUtil.getBoolean("is_adult_local"));
    }

    private void onSwitchChanged() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(loginReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onXianLuEvent(EventMessages.ChannelEvent event) {
        if(pagerAdapter!=null){
            pagerAdapter.notifyDataSetChanged();
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnRackEvent(EventMessages.ColumnEvent event) {
        // With new columns, the list and a fresh adapter replace the old ones; otherwise the event
        // only selects page event.position on the current adapter.
        if(event.updateColumns) {
            columns = event.columns;
            pagerAdapter = new ColumnPagerAdapter(getChildFragmentManager(), columns);
            pager.setAdapter(pagerAdapter);
        } else {
            pager.setCurrentItem(event.position);
        }

    }
    @Override
    public void onVisible() {
        if (getView() != null) {
            // Re-reads the preference because it can change while this fragment is hidden.
            syncSwitchState();

            if (filterPending) {

            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(EventMessages.FilterEvent busEvent) {
        Log.d("main", "onBusEvent.start");
        filterPending = true;
        // Maps status "全部" to "", "连载" to "1", and any other value to "2"; so "完结" gives "2". The
        // status, address and label fields must be non-null, or equals throws.
        filterType = busEvent.status.equals("全部") ? "" : (busEvent.status.equals("连载") ? "1" : "2");
        filterRegion = busEvent.address.equals("全部") ? "" : busEvent.address;
        filterStatus = busEvent.label.equals("全部") ? "" : busEvent.label;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_switch:
                // A tap only turns the switch off and saves false; when it is already off, nothing
                // happens, so it is never turned on from here.
                if (adultSwitch.isChecked()) {
                    adultSwitch.setChecked(false);
                    PrefUtil.put("is_adult_local", false);
                    onSwitchChanged();
                }
                break;
            case R.id.tv_search:
                CartoonNavigator.startActivity(getActivity(), SearchActivity.class);
                break;

        }
    }

    /**
     * Builds one CartoonColumnFragment per column title.
     */
    class ColumnPagerAdapter extends FragmentPagerAdapter {

        List<String> pageTitles;
        Map<Integer, Fragment> fragmentCache = new HashMap<>();
        FragmentManager fragmentManager;

        public ColumnPagerAdapter(FragmentManager fm, List<String> pageTitles) {
            super(fm);
            this.pageTitles = pageTitles;
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return pageTitles.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Fragment getItem(int position) {
            // getCount equals the list size, so position is always below it and the modulo leaves
            // it unchanged; with 3 titles, position 2 gives 2. An empty list gives a count of 0,
            // so this is not reached.
            int pagePos = position % pageTitles.size();
            Log.d("main", "getItem..position=" + pagePos);
            // Creates a new fragment with two empty arguments and the title; FragmentPagerAdapter
            // calls getItem only when the FragmentManager holds no fragment for that position.
            CartoonColumnFragment fragment =  CartoonColumnFragment.newInstance("","",pageTitles.get(pagePos));
            fragmentCache.put(pagePos, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int pagePos = position % pageTitles.size();
            return pageTitles.get(pagePos);
        }
    }
}
