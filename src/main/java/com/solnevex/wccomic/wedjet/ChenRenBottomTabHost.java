package com.solnevex.wccomic.wedjet;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solnevex.wccomic.ui.cartoon.CartoonChenRenFragment;
import com.solnevex.wccomic.ui.cartoon.CartoonColumnFragment;
import com.solnevex.wccomic.ui.cartoon.VipListFragment;
import com.solnevex.wccomic.ui.cartoon.VipListFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * The adult section's bottom tabs over its four fragments, one shown at a time.
 */
public class ChenRenBottomTabHost extends LinearLayout {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<View> tabViews = new ArrayList<>();
    private FragmentManager fragmentManager;

    public ChenRenBottomTabHost(Context context) {
        this(context, null);
    }

    public ChenRenBottomTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setup(FragmentManager fragmentManager, int containerId, List<String> titles, List<Integer> icons) {
        this.fragmentManager = fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < titles.size(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag("chenren_tab" + i);
            if (fragment == null) {
                fragment = newTabFragment(i);
                transaction.add(containerId, fragment, "chenren_tab" + i);
            }
            fragments.add(fragment);
            final int index = i;
            View tab = BottomTabHost.tabView(getContext(), titles.get(i), icons.get(i));
            tab.setOnClickListener(v -> showTab(index));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            tabViews.add(tab);
        }
        transaction.commit();
        showTab(0);
    }

    private static Fragment newTabFragment(int index) {
        switch (index) {
            case 0:
                return new CartoonChenRenFragment();
            case 1:
                return new CartoonColumnFragment();
            case 2:
                return new VipListFragment();
            default:
                return new VipListFragment2();
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
            tabViews.get(i).setSelected(i == index);
        }
        transaction.commit();
    }
}
