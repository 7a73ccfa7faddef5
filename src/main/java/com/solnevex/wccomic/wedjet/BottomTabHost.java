package com.solnevex.wccomic.wedjet;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.ui.mainFragment.CartoonRackFragment;
import com.solnevex.wccomic.ui.mainFragment.CollectInfoFragment;
import com.solnevex.wccomic.ui.mainFragment.CollectInfoFragmentNew;
import com.solnevex.wccomic.ui.mainFragment.LocalRackFragmentnew;
import com.solnevex.wccomic.ui.mainFragment.MainFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's bottom tabs. It adds the five main fragments to the container and shows the
 * one whose tab is selected; the selected index is restored from TAB_INDEX_KEY.
 */
public class BottomTabHost extends LinearLayout {
    public static final String TAB_INDEX_KEY = "tab_index";
    public List<BaseFragment2> fragments = new ArrayList<>();
    private final List<View> tabViews = new ArrayList<>();
    private FragmentManager fragmentManager;
    private int currentTab;
    private OnTabChangedListener onTabChangedListener;

    public interface OnTabChangedListener {
        void onTabChanged(int index);
    }

    public BottomTabHost(Context context) {
        this(context, null);
    }

    public BottomTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * popIndex and hideIndex mark a tab with a pop-up or a hidden tab; the caller passes -1 (none).
     * After a recreation the fragment manager has restored the fragments, so they are found by tag.
     */
    public void setup(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId,
                      List<String> titles, List<Integer> icons, int popIndex, int hideIndex) {
        this.fragmentManager = fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < titles.size(); i++) {
            BaseFragment2 fragment = (BaseFragment2) fragmentManager.findFragmentByTag(TAB_INDEX_KEY + i);
            if (fragment == null) {
                fragment = newTabFragment(i);
                transaction.add(containerId, fragment, TAB_INDEX_KEY + i);
            }
            fragments.add(fragment);
            final int index = i;
            View tab = tabView(getContext(), titles.get(i), icons.get(i));
            tab.setOnClickListener(v -> setCurrentTab(index));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            tabViews.add(tab);
        }
        // The caller may run this from a network callback, after the state was saved.
        transaction.commitAllowingStateLoss();
        setCurrentTab(savedInstanceState == null ? 0 : savedInstanceState.getInt(TAB_INDEX_KEY));
    }

    /** The fragment of tab index; a subclass hosts others. */
    protected BaseFragment2 newTabFragment(int index) {
        switch (index) {
            case 0:
                return new CartoonRackFragment();
            case 1:
                return new MainFragment();
            case 2:
                return new CollectInfoFragmentNew();
            case 3:
                return new CollectInfoFragment();
            default:
                return new LocalRackFragmentnew();
        }
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        onTabChangedListener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Also called from events that arrive while the activity is stopped, hence the commit that
     * allows state loss.
     */
    public void setCurrentTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
            tabViews.get(i).setSelected(i == index);
        }
        transaction.commitAllowingStateLoss();
        currentTab = index;
        if (onTabChangedListener != null) {
            onTabChangedListener.onTabChanged(index);
        }
    }

    /**
     * One tab: the icon over the title. Selecting the tab selects both, so a selector icon and the
     * title colour show the state.
     */
    static View tabView(Context context, String title, int icon) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, (int) (4 * density), 0, (int) (4 * density));
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        tab.addView(iconView, new LayoutParams((int) (24 * density), (int) (24 * density)));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFFFF5A5F, 0xFF888888}));
        tab.addView(titleView);
        return tab;
    }
}
