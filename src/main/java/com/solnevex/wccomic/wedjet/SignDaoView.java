/*
 * Shows a row of sign-in day items, one per title. setTitles stores the titles and rebuilds the
 * row: each item gets its title and a count read from a JSON record stored in preferences under
 * "gold_info". setTabSelected then reveals the selection image on leading items. setTitles must
 * run first, because the other methods read titles and itemViews.
 */
package com.solnevex.wccomic.wedjet;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.ui.base.UiException;
import com.solnevex.wccomic.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignDaoView extends LinearLayout {
    private LinearLayout container;
    /**
     * Inflated items in title order; setTabSelected indexes into this list, so it is empty until
     * setTitles runs.
     */
    private List<View> itemViews = new ArrayList<>();
    private List<String> titles;
    private int currentTab = 0;
    public static String tabKey = "tab";
    private LayoutInflater inflater;

    public SignDaoView(Context context) {
        this(context, null);
    }

    public SignDaoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignDaoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void onDataUpdated() {
    }

    /**
     * Replaces the titles and rebuilds every item at once; call this before setTabSelected or
     * setCurrentTab.
     */
    public void setTitles(List<String> titles) {
        this.titles = titles;
        renderItems();
        onDataUpdated();
    }

    private void renderItems() {
        // Clearing both the list and the container keeps itemViews index-aligned with the
        // container's children when titles are set again.
        itemViews.clear();
        container.removeAllViews();
        String config = PrefUtil.getString("gold_info");
        GoldInfoRecord record = new Gson().fromJson(config, GoldInfoRecord.class);

        for (int i = 0; i < titles.size(); i++) {
            View v = inflater.inflate(R.layout.sign_jifen, null);
            itemViews.add(v);
            ImageView select = (ImageView) v.findViewById(R.id.iv_sign_sel);
            TextView title = (TextView) v.findViewById(R.id.tv_sign_name);
            TextView num = (TextView) v.findViewById(R.id.tv_sign_count);
            title.setText(titles.get(i));
            // sign-in days are 1-based in the config map
            Map signConfig = record.taskConfig.signConfig;
            num.setText("" + signConfig.get(Integer.valueOf(i + 1)));

            // Width 0 with weight 1 splits the row equally, e.g. seven titles each get a seventh
            // of the width.
            container.addView(v, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        container.invalidate();
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // container is the SignDaoView itself.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.sign_container, this);

    }

    public int getCurrentTab() {
        return this.currentTab;

    }

    public void setCurrentTab(int pos) {
        // Valid positions run from 0 to titles.size()-1; with three titles, pos 3 throws
        // UiException.
        if (pos < 0 || pos > titles.size() - 1) throw new UiException("要展示的tab不存在");
    }

    public void setTabSelected(int pos) {
        // Shows the selection image on items 0 to pos-1 only, so pos 2 marks the first two days
        // and pos 0 marks none; items already shown are not hidden again.
        for (int i = 0; i < pos; i++) {
            Log.e("main", "setTabSelected.i=" + i);
            View view = itemViews.get(i);
            View select = view.findViewById(R.id.iv_sign_sel);
            select.setVisibility(View.VISIBLE);
        }
    }
}
