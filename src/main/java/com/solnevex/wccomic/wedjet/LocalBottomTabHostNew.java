/*
 * Builds a bottom navigation row of equal-width tabs from parallel name and icon lists, optionally
 * giving one tab a badge and hiding another. setData must run first: it validates the lists,
 * inflates the tabs, attaches click listeners, then clears every tab's selected and clickable
 * state. Whether a tab changes by a tap or by setCurrentTab, it posts a ShowOrHideEvent with the
 * index on the default EventBus, highlights that tab and records it as current.
 * setTabsEnabledState later decides which tabs respond to taps.
 */
package com.solnevex.wccomic.wedjet;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.base.BaseApplication;
import com.solnevex.wccomic.ui.base.UiException;
import com.solnevex.wccomic.util.EventMessages;
import com.solnevex.wccomic.util.ScreenUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LocalBottomTabHostNew extends LinearLayout {
    private LinearLayout tabContainer;
    private LayoutInflater inflater;
    /**
     * One inflated view per tab, in the same order as tabNames, so a list index is the tab index
     * used by every method here.
     */
    private List<View> tabViews = new ArrayList<>();
    private List<String> tabNames; //导航栏名称列表
    private List<Integer> tabIcons; //导航栏icon列表
    private int currentTab = 0; //当前tab
    private int clickType = 0;//点击
    private FrameLayout popLayout; //提示的布局
    private TextView popText;   //pop文本
    private int popTabIndex;//pop的位置
    private int hideTabIndex; //隐藏的位置
    private Bundle bundle;
    private int defaultTab;//默认显示的fragment
    public static String tabKey = "tab";

    public LocalBottomTabHostNew(Context context) {
        this(context, null);
    }

    public LocalBottomTabHostNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalBottomTabHostNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化布局
        initView(context);
    }

    /**
     * inflate is given this view as root and attaches to it, so it returns the host itself;
     * tabContainer therefore refers to this LinearLayout, and buildTabs adds tabs directly to it.
     */
    private void initView(Context view) {
        //创建布局填充器
        inflater = LayoutInflater.from(view);
        //添加到TabHost中
        tabContainer = (LinearLayout) LayoutInflater.from(view).inflate(R.layout.tab_container, this);
    }

    public void setData(Bundle bundle, int hidefragmentName, List<String> tabNameList, List<Integer> tabIconList, int popTagIndex, int hideIndex) {
        //隐藏的fragment,默认展示哪个fragment(null代表是主页),tab名称，tab图标,提示框
        this.bundle = bundle;
        this.defaultTab=hidefragmentName;
        tabNames = tabNameList;
        tabIcons = tabIconList;
        popTabIndex = popTagIndex;
        hideTabIndex = hideIndex;
        //判断中间是否有空
        validateParams();
        //创建导航布局
        buildTabs();
        //为导航条中的每个添加点击事件
        bindClickListeners();
        //重置tab方法
        resetTabs();
    }

    //判断中间是否有空
    private void validateParams() {
        // A negative pop or hide index passes these checks and then matches no tab in buildTabs,
        // so no badge is wired and nothing is hidden.
        if (tabNames == null || tabIcons == null || tabNames.size()==0 ||tabIcons.size()==0) {
            throw new UiException(BaseApplication.getInstance().getString(R.string.initresnull));
        }
        if (tabIcons.size() != tabNames.size()) {
            throw new UiException(BaseApplication.getInstance().getString(R.string.initresnosame));
        }
        if (popTabIndex >= tabNames.size()) {
            throw new UiException(BaseApplication.getInstance().getString(R.string.noplaypop));
        }
        if (hideTabIndex >= tabNames.size()) {
            throw new UiException(BaseApplication.getInstance().getString(R.string.nohidepop));
        }

    }

    //创建布局导航布局
    private void buildTabs() {
        // Clearing both lists first means a repeated setData call replaces the tabs instead of
        // appending a second set.
        tabViews.clear();
        tabContainer.removeAllViews();

        for (int i = 0; i < tabNames.size(); i++) {
            // Inflated without a parent, so the tab's size comes only from the weighted params
            // given to addView below.
            View tabLayout = inflater.inflate(R.layout.local_bottom_tab, null);
            tabViews.add(tabLayout);
            //设置图片
            ImageView iconIv = tabLayout.findViewById(R.id.iv_tab);
            TextView nameIv = tabLayout.findViewById(R.id.tv_name);

            iconIv.setImageResource(tabIcons.get(i));
            nameIv.setText(tabNames.get(i));
            //添加到父布局中,权重 相等 1
            tabContainer.addView(tabLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            //判断是否添加pop
            if (popTabIndex == i) {
                popLayout = tabLayout.findViewById(R.id.fl_pop);
                popText = tabLayout.findViewById(R.id.tv_pop);
                // The cast requires fl_pop's parent in local_bottom_tab to be a RelativeLayout,
                // otherwise this throws ClassCastException.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popLayout.getLayoutParams();
                // Scales an 80-unit margin designed for a 720-wide screen; on a 1080-wide screen
                // 1080 * 80 / 720 = 120. The multiplication runs first, so integer division does
                // not truncate to zero.
                lp.leftMargin = ScreenUtil.getScreenWidth() * 80 / 720;
                popLayout.setLayoutParams(lp);
            }
            //判断是否隐藏
            if (hideTabIndex == i) {
                // INVISIBLE rather than GONE keeps the tab's weight slot, so the remaining tabs
                // keep their positions.
                tabLayout.setVisibility(View.INVISIBLE);
            }
        }
        tabContainer.invalidate();
    }

    //触发点击事件
    private void onTabClicked(int index, View v) {
        changeTab(index);
    }

    /**
     * Synchronized on this host, so two callers cannot interleave the post, highlight and index
     * update.
     */
    private synchronized void changeTab(int index) {
        Log.e("main", "LocalShowOrHideEvent.changeFragment");
        EventBus.getDefault().post(new EventMessages.ShowOrHideEvent(EventMessages.ShowOrHideEvent.TYPE_CLICK,index));
        //设置tab的状态 选中还是为选中
        setTabSelected(index);

        // Assigned after the post, so a subscriber delivered on the posting thread that calls
        // getCurrentTab still sees the previous index.
        currentTab = index;

    }

    //重置tab方法
    private void resetTabs() {
        // This runs after bindClickListeners, and setOnClickListener marks a view clickable;
        // clearing clickable here leaves every tab unresponsive to taps until setTabsEnabledState
        // enables it.
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).findViewById(R.id.tv_name).setSelected(false);
            tabViews.get(i).findViewById(R.id.iv_tab).setSelected(false);
            tabViews.get(i).setClickable(false);
        }
    }

    //按下去改变控件的状态
    private void bindClickListeners() {
        for (int i = 0; i < tabViews.size(); i++) {
            final int index = i;
            tabViews.get(i).setOnClickListener(v -> {
                onTabClicked(index, v);
            });
        }
    }

    //设置tab的状态(点过的)
    private void setTabSelected(int index) {
        for (int i = 0; i < tabViews.size(); i++) {
            // Changes only the selected look of the text and icon; whether a tab is clickable is
            // left as it was.
            tabViews.get(i).findViewById(R.id.tv_name).setSelected((index == i));
            tabViews.get(i).findViewById(R.id.iv_tab).setSelected((index == i));
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * popText is set only when popTabIndex matched a tab in buildTabs, so this throws if no badge
     * index was given or setData has not run.
     */
    public TextView getPop() {
        if (popText == null) {
            throw new UiException("pop为空,先在init里面设置pop的索引");
        }
        return popText;
    }

    public void setCLick(OnTabClickListener onTabClickListener) {
        clickListener = onTabClickListener;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    /**
     * 点击监听
     */
    OnTabClickListener clickListener;

    /**
     * Valid indexes are 0 to size - 1; tabNames is only set by setData, so that call must come
     * first.
     */
    public void setCurrentTab(int i) {
        if (i < 0 || i > tabNames.size()-1) {
            throw new UiException("要展示的tab不存在");
        }
        changeTab(i);
    }

    public interface OnTabClickListener {

    }

    /**
     * 0 leaves every tab unselected and not clickable, 1 makes every tab selected and clickable,
     * and any other value enables only tab 0. For example, with 4 tabs and state 2, only the first
     * responds to taps. currentTab is not changed in any case.
     */
    public void setTabsEnabledState(int enableState) {
        if (enableState == 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                tabViews.get(i).findViewById(R.id.tv_name).setSelected(false);
                tabViews.get(i).findViewById(R.id.iv_tab).setSelected(false);
                tabViews.get(i).setClickable(false);
            }
        } else if (enableState == 1) {
            for (int i = 0; i < tabViews.size(); i++) {
                tabViews.get(i).findViewById(R.id.tv_name).setSelected(true);
                tabViews.get(i).findViewById(R.id.iv_tab).setSelected(true);
                tabViews.get(i).setClickable(true);
            }
        } else {
            for (int i = 0; i < tabViews.size(); i++) {
                if (i == 0) {
                    tabViews.get(i).findViewById(R.id.tv_name).setSelected(true);
                    tabViews.get(i).findViewById(R.id.iv_tab).setSelected(true);
                    tabViews.get(i).setClickable(true);
                } else {
                    tabViews.get(i).findViewById(R.id.tv_name).setSelected(false);
                    tabViews.get(i).findViewById(R.id.iv_tab).setSelected(false);
                    tabViews.get(i).setClickable(false);
                }
            }
        }
    }
}
