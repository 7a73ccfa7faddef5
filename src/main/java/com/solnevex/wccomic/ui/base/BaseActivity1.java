/*
 * A FragmentActivity base whose finish also drops the activity from ActivityTracker and, while
 * transitionEnabled holds, plays the back-navigation animations.
 */
package com.solnevex.wccomic.ui.base;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.util.ActivityTracker;

@SuppressLint("Registered")
public class BaseActivity1 extends FragmentActivity {

    protected boolean keepScreenOn = true;
    protected boolean transitionEnabled = true;

    @Override
    public void finish() {
        super.finish();
        ActivityTracker.remove(this);
        // Subclasses can clear this flag to keep the default system transition.
        if (transitionEnabled) {
            overridePendingTransition(R.anim.trans_pre_in_back, R.anim.trans_pre_out_back);
        }
    }
}
