/*
 * Builds a filter screen with three tabs, a vertical list of column labels and a grid of category
 * labels taken from the "lists" intent extra. onCreate must run initViews before setupLists and
 * setupAd, because those read the views and extras it assigns. Tapping a tab or a column row only
 * records its index in selectedMain or selectedSub and redraws the highlight; nothing is fetched
 * here. Tapping a grid cell combines the three current choices and opens SelectListActivity with
 * them as the "lz", "dq" and "label" extras. The banner ad is shown only after it loads, and only
 * when the ad checks in setupAd pass.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.NoAdVipUtils;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 筛选页
 */
public class SelectAllActivity extends BaseActivity implements View.OnClickListener {


    /**
     * onClick handles the ids of these three tabs and maps them to selectedMain 0, 1 and 2.
     */
    @ViewInject(id = R.id.tv_quanbu, needClick = true)
    private TextView tv_quanbu;

    @ViewInject(id = R.id.tv_lianzai, needClick = true)
    private TextView tv_lianzai;

    @ViewInject(id = R.id.tv_sel_over, needClick = true)
    private TextView tv_sel_over;

    /**
     * updateTabs paints the background of the view under the selected tab with red_main_bg and the
     * other two with cl_white.
     */
    @ViewInject(id = R.id.view_hua_quanbu)
    private TextView view_hua_quanbu;

    @ViewInject(id = R.id.view_hua_lianzai)
    private TextView view_hua_lianzai;

    @ViewInject(id = R.id.view_hua_over)
    private TextView view_hua_over;

    /**
     * Filled with subLabels by ColumnAdapter through a vertical LinearLayoutManager.
     */
    @ViewInject(id = R.id.recycle2)
    private RecyclerView recycle2;


    /**
     * A GridView despite its name; CategoryAdapter fills it from items.
     */
    @ViewInject(id = R.id.recycle3)
    private GridView recycle3;


    /**
     * Both are looked up with findViewById in initViews rather than injected, so onPause, onResume
     * and onDestroy rely on initViews having run first.
     */
    RelativeLayout adLayout;
    AdView adView;

    /**
     * Replaced in initViews by the "lists" extra, which may be null; CategoryAdapter.getCount
     * treats null as zero cells.
     */
    private List<String> items = new ArrayList<>();

    /**
     * Index into mainLabels, one of 0, 1 or 2, set by onClick and starting on the first tab.
     */
    private int selectedMain = 0;

    /**
     * Index of the highlighted row in subLabels; starts on the first row.
     */
    private int selectedSub = 0;

    /**
     * Index of the last tapped grid cell in items.
     */
    private int selectedItem = 0;

    /**
     * Static, so they are shared by every instance; setupLists reloads both from resources each
     * time an instance is created, and openList reads them with the current indices.
     */
    private static List<String> mainLabels;

    private static List<String> subLabels;

    private void initViews() {
        setBackText("");
        setTitleText(AppResUtils.localizeText(this,getResources().getString(R.string.select_all)));
        rightView.setVisibility(View.GONE);
        items = getIntent().getStringArrayListExtra("lists");
        adView = (AdView) findViewById(R.id.ad_view);
        adLayout = (RelativeLayout) findViewById(R.id.layout_google);
    }

    /**
     * The banner stays hidden until it loads: it is hidden before loadAd, shown by onAdLoaded and
     * hidden again by onAdFailedToLoad. When the time-limit check fails or the no-ad state is
     * active, no request is made at all.
     */
    private void setupAd() {
        if (NoAdVipUtils.hasWatchAdTimeLimit() && !NoAdVipUtils.isNoAdActive()) {
            adLayout.setVisibility(View.GONE);
            final AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.d("test", "adView.onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("test", "adView.onAdFailedToLoad.errorCode===" + errorCode);
                    adLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d("test", "adView.onAdLeftApplication");
                }

                @Override
                public void onAdLoaded() {
                    Log.d("test", "adView.onAdLoaded");
                    adLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    Log.d("test", "adView.onAdOpened");
                }
            });
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Restyles the tabs from selectedMain: the selected tab gets the selected state, text size 18
     * and a red indicator, the others size 14 and white. Any value other than 0 or 1 falls to the
     * last branch, so selectedMain 2 styles the third tab.
     */
    private void updateTabs() {
        tv_quanbu.setSelected(selectedMain == 0);
        tv_lianzai.setSelected(selectedMain == 1);
        tv_sel_over.setSelected(selectedMain == 2);

        if (selectedMain == 0){
            view_hua_quanbu.setBackgroundColor(getResources().getColor(R.color.red_main_bg));
            view_hua_lianzai.setBackgroundColor(this.getResources().getColor(R.color.cl_white));
            view_hua_over.setBackgroundColor(this.getResources().getColor(R.color.cl_white));
        }else if (selectedMain == 1){
            view_hua_lianzai.setBackgroundColor(getResources().getColor(R.color.red_main_bg));
            view_hua_quanbu.setBackgroundColor(this.getResources().getColor(R.color.cl_white));
            view_hua_over.setBackgroundColor(this.getResources().getColor(R.color.cl_white));
        }else {
            view_hua_over.setBackgroundColor(this.getResources().getColor(R.color.red_main_bg));
            view_hua_lianzai.setBackgroundColor(this.getResources().getColor(R.color.cl_white));
            view_hua_quanbu.setBackgroundColor(this.getResources().getColor(R.color.cl_white));
        }

        tv_quanbu.setTextSize(selectedMain == 0 ? 18 : 14);
        tv_lianzai.setTextSize(selectedMain == 1 ? 18 : 14);
        tv_sel_over.setTextSize(selectedMain == 2 ? 18 : 14);
    }

    /**
     * The arrays are loaded before the adapters are attached, because ColumnAdapter.getItemCount
     * reads subLabels as soon as the list lays out.
     */
    private void setupLists() {
        mainLabels = Arrays.asList(getResources().getStringArray(R.array.STRINGS_CLUM1));
        subLabels = Arrays.asList(getResources().getStringArray(R.array.STRINGS_CLUM2));
        updateTabs();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycle2.setLayoutManager(layoutManager);
        recycle2.setAdapter(new ColumnAdapter());
        recycle3.setAdapter(new CategoryAdapter());
    }

    /**
     * Any other id leaves selectedMain unchanged but still restyles the tabs.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_quanbu) {
            selectedMain = 0;
        } else if (v.getId() == R.id.tv_lianzai) {
            selectedMain = 1;
        } else if (v.getId() == R.id.tv_sel_over) {
            selectedMain = 2;
        }
        updateTabs();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.WHITE_THEME, R.layout.selector_activity);
        initViews();
        setupLists();
        setupAd();

    }

    /**
     * Forwards the activity lifecycle to the banner so it pauses, resumes and is released along
     * with the screen.
     */
    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Holder for a grid cell; CategoryAdapter stores it as the convertView tag and reads it back
     * when the cell is reused.
     */
    private static class FenleiViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(id = R.id.tv_sel)
        TextView textView;

        FenleiViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    /**
     * Holder for a column row, created in ColumnAdapter.onCreateViewHolder.
     */
    private static class ColumnViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(id = R.id.tv_sel)
        TextView textView;

        ColumnViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    /**
     * Single-choice list over subLabels: a tap stores the row index in selectedSub and rebinds
     * every row, so the selected state ends up only on the tapped row. For example, tapping row 3
     * after row 0 sets selectedSub to 3, and the full redraw clears row 0.
     */
    private class ColumnAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return subLabels.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            ColumnViewHolder viewHolder = (ColumnViewHolder) holder;
            viewHolder.textView.setText(AppResUtils.localizeText(SelectAllActivity.this,subLabels.get(position)));
            viewHolder.textView.setSelected(selectedSub == position);
            // The listener is set again on each bind so it captures the position the row is bound
            // to now.
            viewHolder.textView.setOnClickListener(v -> selectSub(position, v));
        }

        private void selectSub(int position, View v) {
            selectedSub = position;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so layout params declared on the item's root are not
            // applied.
            return new ColumnViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clum_selector_all_layout_content, null));
        }
    }

    /**
     * Backs the grid with items; getItemId returns 0 for every position.
     */
    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public String getLabel(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getLabel(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FenleiViewHolder viewHolder;
            // Inflates only when no recycled cell is offered; otherwise the holder is taken from
            // the cell's tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clum_selector_all_layout_content_fenlei, null);
                viewHolder = new FenleiViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FenleiViewHolder) convertView.getTag();
            }
            bindItem(viewHolder, position);
            return convertView;
        }

        public void bindItem(FenleiViewHolder viewHolder, int position) {

            viewHolder.textView.setText(AppResUtils.localizeText(SelectAllActivity.this,items.get(position)));
            viewHolder.textView.setSelected(selectedItem == position);
            viewHolder.textView.setOnClickListener(v -> openList(position, v));
        }

        /**
         * Passes the raw labels, not the localized text shown on screen. For example, with
         * selectedMain 1, selectedSub 0 and cell 4 tapped, "lz" gets mainLabels[1], "dq" gets
         * subLabels[0] and "label" gets items[4].
         */
        private void openList(int position, View v) {
            selectedItem = position;
            CartoonNavigator.startActivity(SelectAllActivity.this, SelectListActivity.class,
                    "lz", mainLabels.get(selectedMain),
                    "dq", subLabels.get(selectedSub),
                    "label", items.get(selectedItem));
        }
    }
}
