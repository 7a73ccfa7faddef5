/*
 * Gives every screen a common setup: each instance registers with ActivityTracker on create and
 * unregisters on finish. initContentView builds the page. For RED and WHITE themes the layout sits
 * under an inflated title bar whose text and status-bar colours follow the theme, and the title,
 * back-text and right-menu setters write into that bar. Subclasses must call initContentView
 * before those setters and before touching their @ViewInject fields.
 */
package com.solnevex.wccomic.ui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.util.ActivityTracker;
import com.solnevex.wccomic.util.StatusBarUtil;
import com.solnevex.wccomic.util.inject.ViewInjector;

import java.util.List;

@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity {

    public enum ThemeStyle { NONE_THEME, RED_THEME, WHITE_THEME }

    /**
     * Receives the index of the tapped item in the list given to setRightMenus.
     */
    public interface OnMenuClickListener {
        void onMenuClick(int position);
    }

    /** Whether initContentView colours the status bar for RED/WHITE themes. */
    protected boolean applyStatusBarColor = true;
    /**
     * These title-bar views are set only by initContentView for RED and WHITE themes; they stay
     * null with NONE_THEME, so the title setters and setRightMenus need one of those two themes.
     */
    protected TextView titleView;
    protected TextView rightView;
    protected ImageView titleActionView;
    protected LinearLayout titleRightView;
    private TextView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.add(this);
    }

    /**
     * Sets the layout, with the theme's title bar above it for RED and WHITE, then binds the
     * subclass's @ViewInject fields.
     */
    public void initContentView(ThemeStyle style, int layoutRes) {
        if (style == ThemeStyle.NONE_THEME) {
            setContentView(layoutRes);
        } else {
            // Any style other than NONE and RED is treated as WHITE.
            boolean red = style == ThemeStyle.RED_THEME;
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            View titleBar = getLayoutInflater().inflate(R.layout.base_title_bar, root, false);
            titleBar.setBackgroundColor(ContextCompat.getColor(this, red ? R.color.red_main_bg : R.color.cl_white));
            root.addView(titleBar);
            View content = getLayoutInflater().inflate(layoutRes, root, false);
            // Zero height with weight 1 makes the content fill the height the title bar leaves.
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
            // Looked up only after setContentView, since the title bar's views are found in the
            // installed hierarchy.
            backView = (TextView) findViewById(R.id.title_back);
            titleView = (TextView) findViewById(R.id.title_text);
            rightView = (TextView) findViewById(R.id.title_right);
            titleActionView = (ImageView) findViewById(R.id.title_action);
            titleRightView = (LinearLayout) findViewById(R.id.title_right_view);
            int textColor = ContextCompat.getColor(this, red ? R.color.cl_white : R.color.cl_333333);
            backView.setTextColor(textColor);
            titleView.setTextColor(textColor);
            rightView.setTextColor(textColor);
            // Back goes through finish, so it gets the same tracker removal and exit animation.
            backView.setOnClickListener(v -> finish());
            // Read at this point, so a subclass must change applyStatusBarColor before calling
            // initContentView for the change to take effect.
            if (applyStatusBarColor) {
                StatusBarUtil.setStatusBarColor(this, red ? R.color.red_main_bg : R.color.cl_white);
            }
        }
        // Runs last for every theme, once the full hierarchy is installed, so the subclass's
        // @ViewInject fields can be found.
        ViewInjector.inject(this);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setBackText(String text) {
        backView.setText(text);
    }

    /** Adds one text item per menu to the title bar's right area; a tap reports its position. */
    public void setRightMenus(List<String> menus, OnMenuClickListener listener) {
        for (int i = 0; i < menus.size(); i++) {
            TextView item = new TextView(this);
            item.setText(menus.get(i));
            // Copies the title's colour, white on red and dark on white, so menu items match the
            // bar.
            item.setTextColor(titleView.getCurrentTextColor());
            item.setPadding(20, 0, 20, 0);
            // Copied to a final per-item value so each listener reports its own index.
            final int position = i;
            item.setOnClickListener(v -> listener.onMenuClick(position));
            titleRightView.addView(item);
        }
    }

    @Override
    public void finish() {
        super.finish();
        ActivityTracker.remove(this);
        // Applies the back-navigation animation to this close.
        overridePendingTransition(R.anim.trans_pre_in_back, R.anim.trans_pre_out_back);
    }
}
