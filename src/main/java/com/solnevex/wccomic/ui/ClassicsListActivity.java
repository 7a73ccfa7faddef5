/*
 * Shows a paged list of comics fetched from the server, with pull-to-refresh for the first page
 * and load-more for later ones. setupList wires the SmartRefreshLayout listeners and starts an
 * automatic refresh, so the first request goes out as the screen opens, and tapping the title
 * starts another. Refresh resets page to 1 and replaces records. Load-more requests at offset page
 * * pageSize, appends to records and advances page. Both success handlers drop entries with no id,
 * and the adapter and item clicks read the same records list by position.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.HotOrNewCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 经典列表
 */
public class ClassicsListActivity extends BaseActivity {

    @ViewInject(id = R.id.listview)
    private ListView listview;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    private CartoonListAdapter adapter;

    /**
     * Number of items asked for per request, and also the threshold that decides whether a
     * load-more page was the last one.
     */
    private int pageSize = 20;
    /**
     * Count of pages already held. It is 1 after a refresh and rises by one after each load-more
     * that adds items, so it also gives the next offset: page 2 requests offset 40.
     */
    private int page = 1;

    /**
     * Shared by the adapter and onCartoonClick. Refresh swaps in a new list object, while
     * load-more appends to the current one.
     */
    private List<LastUpdateCartoonListRecord.Result> records = new ArrayList<>();


    /**
     * Removes null entries and entries with an empty id from the given list in place through its
     * iterator, then returns that same list. The caller's list must therefore support removal.
     */
    private List<LastUpdateCartoonListRecord.Result> filterValidResults(List<LastUpdateCartoonListRecord.Result> results) {
        Iterator<LastUpdateCartoonListRecord.Result> iterator = results.iterator();
        while (iterator.hasNext()) {
            LastUpdateCartoonListRecord.Result next = iterator.next();
            if (next == null || TextUtils.isEmpty(next.id)) {
                iterator.remove();
            }
        }
        return results;
    }

    private void initViews(){
        setBackText(getResources().getString(R.string.tv_back));
        setTitleText(getResources().getString(R.string.jingdianzp));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh(200, 100, 1);
            }
        });
    }


    /**
     * Looks up the tapped row by position in records. Returns early on an empty list or a null
     * entry.
     */
    private void onCartoonClick(AdapterView<?> parent, View view, int position, long id) {
        if (records == null || records.size() <= 0) {
            return;
        }

        LastUpdateCartoonListRecord.Result item = records.get(position);
        if (item == null) {
            return;
        }
        CartoonNavigator.openCartoon(this, item, 0);
    }

    /**
     * Ends the footer's loading state even on a network failure. page is left unchanged, so the
     * next attempt requests the same offset.
     */
    private void onLoadMoreError(VolleyError error) {
        refreshLayout.finishLoadMore();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void onLoadMoreSuccess(HotOrNewCartoonListRecord record) {
        // No record, or any code other than 1000, is treated as a failed request and leaves
        // records and page untouched.
        if (record == null || 1000 != record.code) {
            refreshLayout.finishLoadMore();
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            return;
        }
        // A null or empty result and a result filtered down to nothing both end on the finishLoadMoreWithNoMoreData() path.
        if (record.result == null || record.result.size() <= 0) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
        } else {
            int receivedSize = record.result.size();
            List<LastUpdateCartoonListRecord.Result> results = filterValidResults(record.result);
            if (results.size() > 0) {
                records.addAll(results);
                ++page;
                adapter.notifyDataSetChanged();
                // The size is measured before filtering. A short page (for example 12 of 20)
                // takes the finishLoadMoreWithNoMoreData() path, and a full 20, even with invalid
                // entries dropped, takes the finishLoadMore() path.
                if (receivedSize < pageSize) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            } else {
                // Every received entry was filtered out, so nothing is added, page is not advanced
                // and loading stops with no more data.
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    private void onLoadMore(RefreshLayout layout) {
        requestNextPage();
    }

    private void setupList() {
        adapter = new CartoonListAdapter();
        listview.setAdapter(adapter);
        refreshLayout.setHeaderHeight(70);
        refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this::onLoadMore);
        listview.setOnItemClickListener(this::onCartoonClick);
        // Starts the first load as the screen opens, and it runs through onRefresh like a
        // pull-down.
        refreshLayout.autoRefresh(200, 100, 1);
    }

    private void onRefreshError(VolleyError error) {
        refreshLayout.finishRefresh();
        if (getResources() != null) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }

    }

    private void onRefreshSuccess(HotOrNewCartoonListRecord record) {
        // The header is closed before any checks, so every outcome ends the refresh.
        refreshLayout.finishRefresh();
        if (record == null || 1000 != record.code) {
            if (getResources() != null) {
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
            return;
        }
        if (record.result == null || record.result.size() <= 0) {
            if (getResources() != null) {
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else {
            List<LastUpdateCartoonListRecord.Result> results = filterValidResults(record.result);
            // When the filtered list is empty, the previous records stay on screen and no toast is
            // shown.
            if (results.size() > 0) {
                // Replaces the list rather than appending, so after a refresh the list shows only
                // the first page.
                records = results;
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onRefresh(RefreshLayout layout) {
        // Clearing the no-more-data flag lets load-more run again after an earlier short page
        // ended it. Resetting page to 1 makes the next load-more ask for offset 20.
        refreshLayout.setNoMoreData(false);
        page = 1;
        requestFirstPage();
    }

    private void requestFirstPage() {
        // Asks for the first pageSize items with the offset argument left empty, where
        // requestNextPage passes a number. The third argument is the same in both requests.
        RequestManager.request(new ApiRequest2<>(false, HotOrNewCartoonListRecord.Input.buildInput("" + pageSize, "" , "7"),
                this::onRefreshSuccess, this::onRefreshError));
    }

    private void requestNextPage() {
        // With page 1 after a refresh this asks for items from offset 20. After one successful
        // load-more it asks from offset 40.
        RequestManager.request(new ApiRequest2<>(false, HotOrNewCartoonListRecord.Input.buildInput("" + pageSize, "" + (page * pageSize), "7"),
                this::onLoadMoreSuccess, this::onLoadMoreError));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.RED_THEME, R.layout.update_list_activity);
        initViews();
        setupList();
    }


    /**
     * Reads records on every call, so it always reflects whichever list object refresh last
     * assigned.
     */
    private class CartoonListAdapter extends BaseAdapter {

        public LastUpdateCartoonListRecord.Result getRecord(int position) {
            return records.get(position);
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CartoonItemHolder holder;
            // Inflated rows keep their CartoonItemHolder in the view tag, so recycled rows skip
            // the lookups that ViewInjector does.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, null);
                convertView.setTag(holder = new CartoonItemHolder(convertView));
            } else {
                holder = (CartoonItemHolder) convertView.getTag();
            }

            LastUpdateCartoonListRecord.Result item = getRecord(position);

            // Every field branch sets some text, empty when the data is missing, so a recycled row
            // never keeps the previous item's values.
            if (!TextUtils.isEmpty(item.name)) {
                holder.tv_name.setText(item.name);
            } else {
                holder.tv_name.setText("");
            }
            if (!TextUtils.isEmpty(item.articleName) && getResources() != null) {
                holder.tv_num.setText(getResources().getString(R.string.updateto) + item.articleName);
            } else {
                holder.tv_num.setText("");
            }


            // Only URLs containing "http" go to ImageLoader. Anything else shows the ic_holder1
            // drawable directly, the same drawable that is passed to ImageLoader.
            if (!TextUtils.isEmpty(item.imgUrl) && (item.imgUrl.contains("http"))) {
                ImageLoader.loadImage(parent.getContext(), item.imgUrl, R.drawable.ic_holder1, holder.iv_cover, 0);
            } else {
                holder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }
            if (!TextUtils.isEmpty(item.author) && getResources() != null) {
                holder.tv_author_name.setText(getResources().getString(R.string.author) + " : " + item.author);
            } else {
                holder.tv_author_name.setText("");
            }
            if (!TextUtils.isEmpty(item.longDesc)) {
                holder.tv_desc.setText(HtmlUtils.fromHtml(item.longDesc));
            } else {
                holder.tv_desc.setText("");
            }
            if (!TextUtils.isEmpty(item.lzStatus) && getResources() != null) {
                // A status of "2" shows the over string, and any other non-empty status shows the
                // lianzai string.
                holder.tv_state.setText(getResources().getString(R.string.status) + " : " + ("2".equals(item.lzStatus) ? getResources().getString(R.string.over) : getResources().getString(R.string.lianzai)));
            } else {
                holder.tv_state.setText("");
            }


            return convertView;
        }
    }

    private static class CartoonItemHolder {

        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_desc)
        TextView tv_desc;
        @ViewInject(id = R.id.tv_author_name)
        TextView tv_author_name;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
        @ViewInject(id = R.id.tv_state)
        TextView tv_state;

        /**
         * Fills the annotated fields from the inflated row view.
         */
        CartoonItemHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }
}
