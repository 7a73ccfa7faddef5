/*
 * Shows a paged list of cartoons for the status, column and label chosen on the filter screen,
 * read from the "lz", "dq" and "label" extras. initRefresh attaches the adapter and starts an
 * automatic refresh; onRefresh resets paging and requestList fetches the first page, whose valid
 * results replace the list. Each load-more calls requestNextPage with an offset of pageIndex times
 * pageSize, appends the results and advances pageIndex. Both paths drop entries without an id
 * through filterValid, and tapping a row opens that cartoon.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.model.record.CartoonColumnListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 筛选后进入的列表页
 */
public class SelectListActivity extends BaseActivity {

    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(id = R.id.listview)
    private ListView listview;
    private ListAdapter adapter;
    /**
     * Sent as the page size and used to compute the offset; a load-more that returns fewer entries
     * than this ends paging.
     */
    private int pageSize = 20;
    /**
     * Number of pages held; 1 after a refresh, so the next load-more starts at offset 20.
     */
    private int pageIndex = 1;
    /**
     * Replaced on refresh and appended to on load-more; ListAdapter and onItemClick read it by
     * position.
     */
    private List<LastUpdateCartoonListRecord.Result> results = new ArrayList<>();
    /**
     * Hold the raw extras until requestList maps them to request values.
     */
    private String status = "";
    private String column = "";

    private String label = "";

    /**
     * Removes null entries and entries with an empty id in place through the iterator and returns
     * the same list, so the caller's list changes too. For example, [a, null, b with empty id]
     * becomes [a].
     */
    private List<LastUpdateCartoonListRecord.Result> filterValid(List<LastUpdateCartoonListRecord.Result> results) {
        for (Iterator<LastUpdateCartoonListRecord.Result> it = results.iterator(); it.hasNext(); ) {
            LastUpdateCartoonListRecord.Result item = it.next();
            if (null == item || TextUtils.isEmpty(item.id)) {
                it.remove();
            }
        }
        return results;
    }

    /**
     * The title shows the label extra as received, before requestList maps the literal 全部 to
     * empty.
     */
    private void initTitle() {
        setBackText(" ");
        setTitleText(label);
        rightView.setVisibility(View.GONE);
    }

    /**
     * The size check ignores taps while the list is empty; position is used directly as the index
     * into results.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != results && results.size() > 0) {
            LastUpdateCartoonListRecord.Result result = results.get(position);
            if (null != result) {
                CartoonNavigator.openCartoon(this, result, 0);
            }
        }
    }

    /**
     * Uses finishLoadMore rather than the no-more-data variant, so a later pull can retry the same
     * page.
     */
    private void onLoadMoreError(VolleyError error) {
        refreshLayout.finishLoadMore();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    /**
     * A code of 1000 counts as success. pageIndex advances only when at least one valid item was
     * appended. Fullness is measured before filtering: 20 returned with 2 empty ids still counts
     * as 20 and takes the finishLoadMore() branch.
     */
    private void onLoadMoreSuccess(CartoonColumnListRecord data) {
        if (null != data && 1000 == data.code) {
            if (null != data.result && data.result.size() > 0) {
                int returnedCount = data.result.size();
                List<LastUpdateCartoonListRecord.Result> results = filterValid(data.result);
                if (results.size() > 0) {
                    this.results.addAll(results);
                    pageIndex++;
                    adapter.notifyDataSetChanged();
                    if (returnedCount >= pageSize) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else {
            refreshLayout.finishLoadMore();
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    private void onLoadMore(RefreshLayout refreshlayout) {
        this.requestNextPage();
    }

    /**
     * The adapter must be set before autoRefresh, because onRefreshSuccess notifies it; the
     * automatic refresh reaches onRefresh and so makes the first request.
     */
    private void initRefresh() {
        adapter = new ListAdapter();
        listview.setAdapter(adapter);
        refreshLayout.setHeaderHeight(70);
        refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this::onLoadMore);
        listview.setOnItemClickListener(this::onItemClick);
        refreshLayout.autoRefresh(200, 100, 1);
    }

    /**
     * getResources is checked before the toast, as in the other callbacks that run when a request
     * returns.
     */
    private void onRefreshError(VolleyError error) {
        refreshLayout.finishRefresh();
        if (null != getResources()) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    /**
     * finishRefresh() is called first whatever the outcome. A result with no valid items keeps the current
     * list instead of clearing it. A replacing list becomes the one that load-more appends to.
     */
    private void onRefreshSuccess(CartoonColumnListRecord data) {
        refreshLayout.finishRefresh();
        if (null != data && 1000 == data.code) {
            if (null != data.result && data.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> results = filterValid(data.result);
                if (results.size() > 0) {
                    this.results = results;
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (null != getResources()) {
                    ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
                }

            }
        } else {
            if (null != getResources()) {
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }

        }
    }

    /**
     * Clears any no-more-data state left by an earlier load-more and restarts paging at page 1
     * before requesting.
     */
    private void onRefresh(RefreshLayout refreshlayout) {
        refreshLayout.setNoMoreData(false);
        pageIndex = 1;
        requestList();

    }

    private void requestList() {
        // 只在首次请求时把状态标签转换为接口参数
        if (!"".equals(status) && !"1".equals(status) && !"2".equals(status)) {
            // Maps 全部 to empty, 连载 to 1 and any other text to 2. After that, status is one of
            // those three values, so later refreshes skip this step.
            status = status.equals("全部")?"":status.equals("连载")?"1":"2";
        }

        // column and label are mapped on every call; 全部 becomes empty and anything else is sent
        // unchanged, so a repeated call has no further effect.
        column = column.equals("全部")?"":column;

        label = label.equals("全部")?"":label;

        // The first page is requested with an empty offset argument; pageSize is sent as a string.
        RequestManager.request(new ApiRequest2<CartoonColumnListRecord>(false, CartoonColumnListRecord.Input.buildInput(status, column, label, pageSize + "", ""), this::onRefreshSuccess, this::onRefreshError));
    }

    /**
     * Offset is pageIndex * pageSize: after a refresh pageIndex is 1, so this asks from offset 20,
     * and after one successful load-more it is 2, so the next asks from 40. A failed or empty
     * load-more leaves pageIndex unchanged.
     */
    private void requestNextPage() {
        RequestManager.request(new ApiRequest2<CartoonColumnListRecord>(false, CartoonColumnListRecord.Input.buildInput(status, column, label, pageSize + "", (pageIndex * pageSize) + ""), this::onLoadMoreSuccess, this::onLoadMoreError));
    }

    /**
     * The extras are read before super.onCreate; a missing intent finishes the activity and
     * returns at once.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            Intent intent = getIntent();
            if (null == intent) {
                finish();
                return;
            }
            this.status = intent.getStringExtra("lz");
            this.column = intent.getStringExtra("dq");
            this.label = intent.getStringExtra("label");
        } catch (Exception e) {
            finish();
        }

        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.WHITE_THEME, R.layout.update_list_activity);
        initTitle();
        initRefresh();

    }

    /**
     * Created once for each inflated row and stored as that row's tag.
     */
    private static class ItemViewHolder {

        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;

        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
        @ViewInject(id = R.id.tv_author_name)
        TextView tv_author_name;
        @ViewInject(id = R.id.tv_desc)
        TextView tv_desc;
        @ViewInject(id = R.id.tv_state)
        TextView tv_state;

        ItemViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
        }

        public LastUpdateCartoonListRecord.Result getResult(int position) {
            return results.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getResult(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, null);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Empty values clear their field rather than leave it, because the row view may be
            // reused from another cartoon.
            LastUpdateCartoonListRecord.Result result = getResult(position);
            if (!TextUtils.isEmpty(result.name)) {
                holder.tv_name.setText(result.name);
            } else {
                holder.tv_name.setText("");
            }
            if (!TextUtils.isEmpty(result.articleName)) {
                if (null != getResources()) {
                    holder.tv_num.setText(getResources().getString(R.string.updateto) + result.articleName);
                }
            } else {
                holder.tv_num.setText("");
            }
            // Only URLs containing http are loaded; anything else shows the ic_holder1
            // placeholder, which is also passed to the loader.
            if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {
                ImageLoader.loadImage(parent.getContext(), result.imgUrl, R.drawable.ic_holder1, holder.iv_cover, 0);
            } else {
                holder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }
            if (!TextUtils.isEmpty(result.author)) {
                if (null != getResources()) {
                    holder.tv_author_name.setText(getResources().getString(R.string.author) + " : " + result.author);
                }
            } else {
                holder.tv_author_name.setText("");
            }
            if (!TextUtils.isEmpty(result.longDesc)) {
                holder.tv_desc.setText(HtmlUtils.fromHtml(result.longDesc));
            } else {
                holder.tv_desc.setText("");
            }
            if (!TextUtils.isEmpty(result.lzStatus) && null != getResources()) {
                // A lzStatus of 2 shows the over string; any other non-empty value shows the
                // lianzai string.
                holder.tv_state.setText(getResources().getString(R.string.status) + " : " + ("2".equals(result.lzStatus) ? getResources().getString(R.string.over) : getResources().getString(R.string.lianzai)));
            } else {
                holder.tv_state.setText("");
            }

            return convertView;
        }
    }
}
