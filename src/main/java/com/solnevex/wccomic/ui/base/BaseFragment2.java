package com.solnevex.wccomic.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solnevex.wccomic.util.inject.ViewInjector;

public class BaseFragment2 extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewInjector.injectView(this, view);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        }
    }

    /** Called when the fragment is shown again (its tab selected); may come before the view exists. */
    public void onVisible() {
    }

    /** Calls onVisible if the fragment is shown now. */
    public void checkVisibleState() {
        if (!isHidden() && getUserVisibleHint()) {
            onVisible();
        }
    }
}
