/*
 * Reuses BottomTabHost's tab building and fragment switching, and changes only which fragments
 * fill the tabs, through newTabFragment. Its short setup passes no saved bundle and -1 for the pop
 * and hide indexes. The first tab is therefore always selected after setup, while fragments the
 * manager has restored under the same tags are reused rather than added again.
 */
package com.solnevex.wccomic.wedjet;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.ui.cartoon.CartoonChenRenFragment;
import com.solnevex.wccomic.ui.cartoon.CartoonColumnFragment;
import com.solnevex.wccomic.ui.cartoon.VipListFragment;
import com.solnevex.wccomic.ui.cartoon.VipListFragment2;

import java.util.List;

/**
 * The adult section's bottom tabs over its four fragments, one shown at a time.
 */
public class ChenRenBottomTabHost extends BottomTabHost {

    public ChenRenBottomTabHost(Context context) {
        this(context, null);
    }

    public ChenRenBottomTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(FragmentManager fragmentManager, int containerId, List<String> titles, List<Integer> icons) {
        setup(null, fragmentManager, containerId, titles, icons, -1, -1);
    }

    /**
     * The number of tabs comes from the titles list; index 3 and any higher index get a
     * VipListFragment2.
     */
    @Override
    protected BaseFragment2 newTabFragment(int index) {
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
}
