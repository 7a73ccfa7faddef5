/*
 * Shows one list of adult-section rank comics that three tabs switch between, loaded in pages of
 * 20 from the HW rank input. selectTab resets the list and requests start 0. Refresh and load-more
 * call requestPage, and each reply reaches onPageLoaded with its start and the type it asked for.
 * Rows without an id are dropped, but the offset nextStart counts every row the server sent, so
 * later pages line up with the server's order. The tab index, list and offset are shared by the
 * adapter and the click handlers.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.HotOrNewCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The adult section's ranks: week, month and total tabs ("5", "6", "2") over one paged list of the
 * HW variant; a comic opens with chenren_code 1.
 */
public class RankChenRenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab index 0, 1, 2 maps to these types; they are distinct, so a reply's type tells which tab
     * asked for it.
     */
    private static final String[] TYPES = {"5", "6", "2"};

    @ViewInject(id = R.id.tv_tab1, needClick = true)
    private TextView tv_tab1;
    @ViewInject(id = R.id.tv_tab2, needClick = true)
    private TextView tv_tab2;
    @ViewInject(id = R.id.tv_tab3, needClick = true)
    private TextView tv_tab3;
    @ViewInject(id = R.id.listview)
    private ListView listview;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    private int pageSize = 20;
    /**
     * Index into TYPES for the tab shown; only selectTab changes it.
     */
    private int tabIndex;
    private List<LastUpdateCartoonListRecord.Result> rankList = new ArrayList<>();
    /**
     * Offset for the next load-more: the start of the last accepted page plus how many rows that
     * reply held before filtering.
     */
    private int nextStart;
    private RankAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.RED_THEME, R.layout.rank_chenren_activity);
        setBackText(getResources().getString(R.string.tv_back));
        setTitleText(getResources().getString(R.string.rank));
        adapter = new RankAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener((parent, view, position, id) ->
                CartoonNavigator.openCartoon(this, rankList.get(position), 1));
        refreshLayout.setOnRefreshListener(refreshController -> requestPage(0));
        refreshLayout.setOnLoadMoreListener(refreshController -> requestPage(nextStart));
        // Marks the first tab and loads its first page through requestPage rather than through the
        // refresh header.
        selectTab(0);
    }

    private void selectTab(int index) {
        tabIndex = index;
        TextView[] tabs = {tv_tab1, tv_tab2, tv_tab3};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.red_main_bg : R.color.cl_333333));
        }
        // Clearing before the request keeps the previous tab's rows from showing or being tapped
        // while the new tab loads.
        rankList.clear();
        nextStart = 0;
        adapter.notifyDataSetChanged();
        requestPage(0);
    }

    private void requestPage(int start) {
        String type = TYPES[tabIndex];
        // A first page sends an empty start string; later pages send the offset as a number
        // string.
        RequestManager.request(new ApiRequest2<>(false,
                HotOrNewCartoonListRecord.InputHW.buildInput("" + pageSize, start == 0 ? "" : "" + start, type),
                record -> onPageLoaded(record, start, type), error -> {
            finishLoading(start);
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }));
    }

    private void finishLoading(int start) {
        if (start == 0) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /** A page of a tab no longer shown is dropped. */
    private void onPageLoaded(HotOrNewCartoonListRecord record, int start, String type) {
        // Stops the refresh or load-more spinner first, so a stale or failed reply still ends it.
        finishLoading(start);
        if (!type.equals(TYPES[tabIndex])) {
            return;
        }
        // Only code 1000 counts as success here.
        if (record == null || record.code != 1000) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            return;
        }
        List<LastUpdateCartoonListRecord.Result> page = new ArrayList<>();
        int received = 0;
        if (record.result != null) {
            for (LastUpdateCartoonListRecord.Result result : record.result) {
                // Counted before the null and id checks, so the offset tracks the rows the server
                // sent, not the rows kept.
                received++;
                if (result != null && !TextUtils.isEmpty(result.id)) {
                    page.add(result);
                }
            }
        }
        if (start == 0) {
            rankList.clear();
            if (page.isEmpty()) {
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        }
        rankList.addAll(page);
        // Start 20 with 20 rows received, 3 of them without an id, adds 17 rows and sets nextStart
        // to 40.
        nextStart = start + received;
        adapter.notifyDataSetChanged();
        // Uses the received count, so a full page that was partly filtered still leaves load-more
        // on.
        refreshLayout.setNoMoreData(received < pageSize);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id other than the first two selects the third tab; tapping the tab already shown
        // clears it and reloads from start 0.
        selectTab(id == R.id.tv_tab1 ? 0 : id == R.id.tv_tab2 ? 1 : 2);
    }

    private static class RankViewHolder {
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_desc)
        TextView tv_desc;
        @ViewInject(id = R.id.tv_author_name)
        TextView tv_author_name;
        @ViewInject(id = R.id.tv_state)
        TextView tv_state;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;

        RankViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }

    private class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rankList.size();
        }

        @Override
        public Object getItem(int position) {
            return rankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            RankViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, parent, false);
                holder = new RankViewHolder(convertView);
                // The holder is stored on the row so that a recycled row skips the view lookups.
                convertView.setTag(holder);
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }
            LastUpdateCartoonListRecord.Result result = rankList.get(position);
            RankChenRenActivity context = RankChenRenActivity.this;
            // Like the other lists, a field is written only when it has a value; each text field is cleared when its value is empty.
            if (!TextUtils.isEmpty(result.name)) {
                holder.tv_name.setText(AppResUtils.localizeText(context, result.name));
            } else {
                holder.tv_name.setText("");
            }
            if (!TextUtils.isEmpty(result.articleName)) {
                holder.tv_num.setText(getResources().getString(R.string.updateto) + AppResUtils.localizeText(context, result.articleName));
            } else {
                holder.tv_num.setText("");
            }
            // Called on every bind, unlike the text fields, with no empty check on imgUrl.
            ImageLoader.loadImage(context, result.imgUrl, R.drawable.ic_holder1, holder.iv_cover, 1);
            if (!TextUtils.isEmpty(result.author)) {
                holder.tv_author_name.setText(getResources().getString(R.string.author) + " : " + AppResUtils.localizeText(context, result.author));
            } else {
                holder.tv_author_name.setText("");
            }
            if (!TextUtils.isEmpty(result.longDesc)) {
                holder.tv_desc.setText(HtmlUtils.fromHtml(AppResUtils.localizeText(context, result.longDesc)));
            } else {
                holder.tv_desc.setText("");
            }
            if (!TextUtils.isEmpty(result.lzStatus)) {
                // "2" shows as finished and any other non-empty status as ongoing; the chosen
                // label also goes through localizeText.
                holder.tv_state.setText(getResources().getString(R.string.status) + " : " + AppResUtils.localizeText(context,
                        getResources().getString("2".equals(result.lzStatus) ? R.string.over : R.string.lianzai)));
            } else {
                holder.tv_state.setText("");
            }
            return convertView;
        }
    }
}
