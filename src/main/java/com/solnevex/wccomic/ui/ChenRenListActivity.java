/*
 * Shows a three-column grid of cartoon entries with pull-to-refresh and load-more paging. A
 * refresh requests pageSize items with an empty offset and replaces results. Load more requests
 * pageSize items at offset pageIndex * pageSize and appends them. The results list is shared by
 * the adapter, both success handlers and the item click handler, which opens
 * CartoonInfoAndCatalogActivity for the tapped entry. initList starts a refresh as soon as the
 * activity is created, so the first page loads without a pull.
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ScreenUtil;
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

public class ChenRenListActivity extends BaseActivity {

    @ViewInject(id = R.id.listview)
    private GridView listview;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    private ChenRenAdapter adapter;
    /**
     * Items requested per call, and also the step for the load-more offset.
     */
    private int pageSize = 30;
    /**
     * Counts pages held. It is reset to 1 on refresh and raised after each load more that appends
     * items.
     */
    private int pageIndex = 1;
    /**
     * Replaced wholesale by a refresh that leaves items, and appended to by load more. The adapter
     * reads this field directly.
     */
    private List<LastUpdateCartoonListRecord.Result> results = new ArrayList<>();

    /**
     * Drops null entries and entries with an empty id from the given list in place and returns
     * that same list.
     */
    private List<LastUpdateCartoonListRecord.Result> filterResults(List<LastUpdateCartoonListRecord.Result> results) {
        Iterator<LastUpdateCartoonListRecord.Result> iterator = results.iterator();
        while (iterator.hasNext()) {
            LastUpdateCartoonListRecord.Result result = iterator.next();
            if (result == null || TextUtils.isEmpty(result.id)) {
                iterator.remove();
            }
        }
        return results;
    }

    private void setupTitleBar() {
        setBackText(getResources().getString(R.string.tv_back));
        setTitleText(getResources().getString(R.string.chenren));

    }

    /**
     * The position maps straight into results. The entry goes out as the "result" extra, with
     * "chenren_code" set to 1.
     */
    private void openCartoonDetail(AdapterView<?> parent, View view, int position, long id) {
        if (results != null && results.size() > 0) {
            LastUpdateCartoonListRecord.Result result = results.get(position);
            if (result != null) {
                Intent intent = new Intent(ChenRenListActivity.this, CartoonInfoAndCatalogActivity.class);
                intent.putExtra("result", result);
                intent.putExtra("chenren_code", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
            }
        }
    }

    /**
     * finishLoadMore without the no-more-data flag keeps load more available. pageIndex is
     * unchanged, so a retry asks for the same offset.
     */
    private void onLoadMoreError(VolleyError error) {
        refreshLayout.finishLoadMore();
        if (getResources() != null) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    /**
     * Code 1000 marks success. Items are appended and pageIndex advanced only when at least one
     * item survives filtering, so a page of only invalid items leaves the offset where it was. 20
     * or more surviving items take the finishLoadMore() path; fewer take finishLoadMoreWithNoMoreData().
     */
    private void onLoadMoreSuccess(LastUpdateCartoonListRecord response) {
        if (response != null && 1000 == response.code) {
            if (response.result != null && response.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> noEmpty = filterResults(response.result);
                if (noEmpty.size()>0) {
                    results.addAll(noEmpty);
                    ++pageIndex;
                    adapter.notifyDataSetChanged();
                    if (noEmpty.size() >= 20) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }else{
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }

            } else {
                // A missing or empty result takes the finishLoadMoreWithNoMoreData() path and shows the no-data toast.
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else {
            // Any other code leaves pageIndex and results untouched and keeps load more enabled
            // for another try.
            refreshLayout.finishLoadMore();
            if (getResources() != null) {
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
        }
    }

    private void onLoadMore(RefreshLayout refreshlayout) {
        requestMore();
    }

    private void initList() {
        adapter = new ChenRenAdapter();
        listview.setAdapter(adapter);
        refreshLayout.setHeaderHeight(70.0F);
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshlayout -> onRefresh(refreshlayout));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshlayout -> onLoadMore(refreshlayout));
        listview.setOnItemClickListener((parent, view, position, id) -> openCartoonDetail(parent, view, position, id));
        // Starts a refresh in code, so onRefresh fetches the first page when the screen opens.
        refreshLayout.autoRefresh(200, 100, 1f);
    }

    /**
     * Ends the refresh spinner and keeps whatever items are already shown.
     */
    private void onRefreshError(VolleyError error) {
        refreshLayout.finishRefresh();
        if (getResources() != null) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    /**
     * finishRefresh() runs first on every response. The list is replaced only when filtering leaves items;
     * otherwise the previous items stay on screen.
     */
    private void onRefreshSuccess(LastUpdateCartoonListRecord response) {
        refreshLayout.finishRefresh();
        if (response != null && 1000 == response.code) {
            if (response.result != null && response.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> noEmpty = filterResults(response.result);
                if (noEmpty.size() > 0) {
                    results = noEmpty;
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (getResources() != null) {
                    ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
                }
            }
        } else {
            if (getResources() != null) {
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
        }
    }

    /**
     * pageIndex returns to 1 because the refresh reloads the first page, so the next load more
     * asks for offset 30 again.
     */
    private void onRefresh(RefreshLayout refreshlayout) {
        refreshlayout.setNoMoreData(false); // 恢复上拉状态
        pageIndex = 1;
        requestRefresh();
    }

    private void requestRefresh() {
        // The empty second argument is the offset, so a refresh always reads from the start.
        RequestManager.request(new ApiRequest2<LastUpdateCartoonListRecord>(false, LastUpdateCartoonListRecord.InputHW.buildInput("" + pageSize, ""), response -> onRefreshSuccess(response), error -> onRefreshError(error)));

    }

    private void requestMore() {
        // The offset is pageIndex * pageSize. With pageIndex 1 it sends "30", and after one load
        // more that appends items it sends "60".
        RequestManager.request(new ApiRequest2<LastUpdateCartoonListRecord>(false, LastUpdateCartoonListRecord.InputHW.buildInput("" + pageSize, pageIndex * pageSize + ""), response -> onLoadMoreSuccess(response), error -> onLoadMoreError(error)));

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.RED_THEME, R.layout.chenren_list_activity);
        setupTitleBar();
        initList();

    }

    private class ChenRenAdapter extends BaseAdapter {

        /**
         * Three columns share the screen width minus 44dp. For example, 1080px with 44dp as 132px
         * gives (1080-132)/3 = 316px wide and a cover 316/0.761 = 415px tall.
         */
        private int itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(44)) / 3;
        private int itemHeight = (int) ((double) itemWidth / 0.761);

        public LastUpdateCartoonListRecord.Result getResult(int pos) {
            return results.get(pos);
        }

        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChenRenItemHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.cartoon_item1, null);
                holder = new ChenRenItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChenRenItemHolder) convertView.getTag();
            }
            // Width and cover height are reapplied on every bind, including recycled views.
            FrameLayout.LayoutParams rl_params = (FrameLayout.LayoutParams) holder.ll_root.getLayoutParams();
            rl_params.width = itemWidth;
            holder.ll_root.setLayoutParams(rl_params);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iv_cover.getLayoutParams();
            layoutParams.height = itemHeight;
            holder.iv_cover.setLayoutParams(layoutParams);
            LastUpdateCartoonListRecord.Result result = getResult(position);
            // Each field is set on both branches, so a recycled view does not keep the text or
            // image of its previous entry.
            if (!TextUtils.isEmpty(result.name)) {
                holder.tv_name.setText(AppResUtils.localizeText(ChenRenListActivity.this, result.name));
            } else {
                holder.tv_name.setText("");
            }
            // The update label needs both an articleName and resources. It shows the updateto
            // string followed by the localized article name.
            if (!TextUtils.isEmpty(result.articleName) && getResources() != null) {
                holder.tv_num.setText(getResources().getString(R.string.updateto) + AppResUtils.localizeText(ChenRenListActivity.this, result.articleName));
            } else {
                holder.tv_num.setText("");
            }
            // Only URLs containing "http" are loaded. Any other value shows the ic_holder1
            // placeholder.
            if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {
                ImageLoader.loadImage(parent.getContext(), result.imgUrl, R.drawable.ic_holder1, holder.iv_cover, 0);
            } else {
                holder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }

            return convertView;
        }
    }

    private static class ChenRenItemHolder {

        public ChenRenItemHolder(View viewRoot) {
            ViewInjector.injectView(this, viewRoot);
        }

        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;

        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;

        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
    }
}
