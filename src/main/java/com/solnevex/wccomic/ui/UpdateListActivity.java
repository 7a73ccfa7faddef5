/*
 * Shows a pull-to-refresh list of recently updated cartoons and opens the tapped entry through
 * CartoonNavigator. onCreate reads the "code" extra into listType, and setupViews wires the
 * refresh layout and calls autoRefresh so the first page loads without a manual pull. A refresh
 * resets pageIndex to 1 and replaces records with the first page, while load-more requests the
 * page at offset pageIndex*pageSize and appends to records. Each response passes through
 * removeInvalid before it reaches records, which ResultAdapter and onItemClick both read. listType
 * chooses between InputHW and Input requests, whose two callback sets behave the same.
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
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord.Result;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateListActivity extends BaseActivity {

    @ViewInject(id = R.id.listview)
    private ListView     listview;

    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    /**
     * Entries requested per page, sent as a string. It is also the threshold for deciding whether
     * another page may exist: a raw page shorter than this ends load-more.
     */
    private int pageSize  = 20;
    /**
     * Number of pages loaded so far, which gives the next load-more offset. After a refresh it is
     * 1, so the offset is 1*20 = 20. After one successful load-more it becomes 2, so the offset is
     * 40.
     */
    private int pageIndex = 1;
    private ResultAdapter adapter;

    /**
     * Shared by the adapter and the click handler. A successful refresh replaces it with the
     * filtered response list itself, because removeInvalid returns the list it was given. Later
     * load-mores append to that same object.
     */
    private List<LastUpdateCartoonListRecord.Result> records = new ArrayList<>();

    /**
     * Any value other than 1, including the default 0 when the extra is absent, uses the Input
     * request. The value is also forwarded to CartoonNavigator and ImageLoader.
     */
    int listType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(ThemeStyle.RED_THEME, R.layout.update_list_activity);

        // 1 selects the HW request variant
        listType = getIntent().getIntExtra("code", 0);

        initTitles();
        setupViews();
    }

    private void initTitles() {
        setBackText(getResources().getString(R.string.tv_back));
        setTitleText(getResources().getString(R.string.zuijingengxin));
    }

    private void setupViews() {
        adapter = new ResultAdapter();
        listview.setAdapter(adapter);
        refreshLayout.setHeaderHeight(70.0F);
        // Pull-down goes to onRefresh and scrolling past the end goes to onLoadMore. Each one
        // starts a network request, and a callback later ends the matching spinner.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshController -> onRefresh(refreshController));
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshController -> onLoadMore(refreshController));
        listview.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        // Triggers the refresh listener programmatically, so onRefresh issues the first-page
        // request when the screen opens.
        refreshLayout.autoRefresh(200, 100, 1.0F);
    }

    /**
     * The clicked position indexes records directly, which matches the adapter because getView
     * reads the same list. The id argument is ignored.
     */
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        if (records != null && records.size() > 0) {
            LastUpdateCartoonListRecord.Result result = records.get(position);
            if (result != null) {
                CartoonNavigator.openCartoon(UpdateListActivity.this, result, listType);
            }
        }
    }

    private class ResultAdapter extends BaseAdapter {

        /**
         * No bounds check: this relies on the ListView asking only for positions below getCount().
         */
        public LastUpdateCartoonListRecord.Result getResult(int index) {
            return records.get(index);
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int position) {
            return getResult(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every row; no caller here uses row ids.
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Standard row recycling: the layout is inflated once per row view and its ViewHolder
            // is kept in the view's tag. Later binds then skip the view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Result result = getResult(position);

            // Each field is set from its value when non-empty; each text field is cleared when its value is empty.
            if (!TextUtils.isEmpty(result.name)) {
                holder.tv_name.setText(AppResUtils.localizeText(UpdateListActivity.this, result.name));
            } else {
                holder.tv_name.setText("");
            }

            // Shows the updateto string directly followed by the localized articleName, with no
            // separator added.
            if (!TextUtils.isEmpty(result.articleName)) {
                if (getResources() != null) {
                    String updateto = getResources().getString(R.string.updateto);
                    holder.tv_num.setText(updateto + AppResUtils.localizeText(UpdateListActivity.this, result.articleName));
                }
            } else {
                holder.tv_num.setText("");
            }

            // Only URLs containing "http" are handed to ImageLoader; this also matches https.
            // Anything else shows the ic_holder1 placeholder, which also overwrites a recycled
            // row's old cover.
            if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {
                ImageLoader.loadImage(parent.getContext(), result.imgUrl, R.drawable.ic_holder1, holder.iv_cover,listType);
            } else {
                holder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }

            if (!TextUtils.isEmpty(result.author)) {
                if (getResources() != null) {
                    String author = getResources().getString(R.string.author);
                    holder.tv_author_name.setText(author + " : " + result.author);
                }

            } else {
                holder.tv_author_name.setText("");
            }

            // The text is localized first and then parsed as HTML, so any markup in longDesc is
            // rendered rather than shown literally.
            if (!TextUtils.isEmpty(result.longDesc)) {
                holder.tv_desc.setText(HtmlUtils.fromHtml(AppResUtils.localizeText(UpdateListActivity.this, result.longDesc)));
            } else {
                holder.tv_desc.setText("");
            }

            // Only the exact value "2" shows the over string. Any other non-empty value, such as
            // "1", shows the lianzai string.
            if (!TextUtils.isEmpty(result.lzStatus)) {
                if (getResources() != null) {
                    String status = getResources().getString(R.string.status);
                    if ("2".equals(result.lzStatus)) {
                        holder.tv_state.setText(status + " : " + AppResUtils.localizeText(UpdateListActivity.this, getResources().getString(R.string.over)));
                    } else {
                        holder.tv_state.setText(status + " : " + AppResUtils.localizeText(UpdateListActivity.this, getResources().getString(R.string.lianzai)));
                    }
                }
            } else {
                holder.tv_state.setText("");
            }

            return convertView;
        }
    }

    /**
     * ViewInjector fills each field by finding the annotated id inside the given row view, so
     * these ids must exist in book_item.
     */
    private static class ViewHolder {
        @ViewInject(id = R.id.iv_cover)      ImageView iv_cover;
        @ViewInject(id = R.id.tv_name)       TextView  tv_name;
        @ViewInject(id = R.id.tv_author_name)TextView  tv_author_name;
        @ViewInject(id = R.id.tv_num)        TextView  tv_num;
        @ViewInject(id = R.id.tv_desc)       TextView  tv_desc;
        @ViewInject(id = R.id.tv_state)      TextView  tv_state;

        ViewHolder(View rootView) {
            ViewInjector.injectView(this, rootView);
        }
    }

    /**
     * setNoMoreData(false) re-enables load-more after an earlier page ended it. Resetting
     * pageIndex makes the next load-more start at offset pageSize.
     */
    private void onRefresh(RefreshLayout refreshController) {
        refreshController.setNoMoreData(false);
        pageIndex = 1;
        requestFirstPage();
    }

    /**
     * The first page is always requested with an empty offset string, whatever pageIndex holds.
     */
    private void requestFirstPage() {
        ApiRequest2 request;
        if (listType == 1) {
            request = new ApiRequest2<>(
                    false,
                    LastUpdateCartoonListRecord.InputHW.buildInput("" + pageSize, ""),
                    (LastUpdateCartoonListRecord response) -> onFirstPageHWSuccess(response),
                    (VolleyError error) -> onFirstPageHWError(error)
            );
        } else {
            request = new ApiRequest2<>(
                    false,
                    LastUpdateCartoonListRecord.Input.buildInput("" + pageSize, ""),
                    (LastUpdateCartoonListRecord response) -> onFirstPageSuccess(response),
                    (VolleyError error) -> onFirstPageError(error)
            );
        }

        RequestManager.request(request);
    }

    /**
     * The current records stay on screen; only the refresh spinner is closed and a failure toast
     * shown.
     */
    private void onFirstPageError(VolleyError error) {
        refreshLayout.finishRefresh();
        if (getResources() != null) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    /**
     * A code of 1000 is taken as success. If every returned entry is filtered out by
     * removeInvalid, records is left unchanged and no toast appears. An empty or null result shows
     * the zsmeiyoushuju toast instead.
     */
    private void onFirstPageSuccess(LastUpdateCartoonListRecord response) {
        refreshLayout.finishRefresh();
        if (response != null && 1000 == response.code) {
            if (response.result != null && response.result.size() > 0) {
                List<Result> tmps = removeInvalid(response.result);
                if (tmps.size() > 0) {
                    records = tmps;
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
     * HW counterpart of onFirstPageError, with identical handling.
     */
    private void onFirstPageHWError(VolleyError error) {
        refreshLayout.finishRefresh();
        if (getResources() != null) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    /**
     * HW counterpart of onFirstPageSuccess: same 1000 check, same filtering, and records is
     * replaced the same way.
     */
    private void onFirstPageHWSuccess(LastUpdateCartoonListRecord response) {
        refreshLayout.finishRefresh();
        if (response != null && 1000 == response.code) {
            if (response.result != null && response.result.size() > 0) {
                List<Result> tmps = removeInvalid(response.result);
                if (tmps.size() > 0) {
                    records = tmps;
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
     * The controller argument is unused, because the callbacks end loading through the
     * refreshLayout field instead.
     */
    private void onLoadMore(RefreshLayout refreshController) {
        loadMore();
    }

    /**
     * Example: with pageSize 20 and pageIndex 2, the request asks for 20 entries starting at
     * offset 40.
     */
    private void loadMore() {
        ApiRequest2 request;
        if (listType == 1) {
            request = new ApiRequest2<>(
                    false,
                    LastUpdateCartoonListRecord.InputHW.buildInput("" + pageSize, "" + pageIndex * pageSize),
                    (LastUpdateCartoonListRecord response) -> onRefreshSuccess(response),
                    (VolleyError error) -> onRefreshError(error)
            );
        } else {
            request = new ApiRequest2<>(
                    false,
                    LastUpdateCartoonListRecord.Input.buildInput("" + pageSize, "" + pageIndex * pageSize),
                    (LastUpdateCartoonListRecord response) -> onLoadMoreSuccess(response),
                    (VolleyError error) -> onLoadMoreError(error)
            );
        }

        RequestManager.request(request);
    }

    /**
     * pageIndex advances only when at least one valid entry is appended. A failed or empty
     * load-more therefore leaves the offset unchanged for the next attempt.
     */
    private void onLoadMoreSuccess(LastUpdateCartoonListRecord response) {
        if (response != null && 1000 == response.code) {
            if (response.result != null && response.result.size() > 0) {
                int rawSize = response.result.size();
                List<Result> tmps = removeInvalid(response.result);
                if (tmps.size() > 0) {
                    records.addAll(tmps);
                    pageIndex++;
                    adapter.notifyDataSetChanged();

                    // Counted before removeInvalid, so a full page of 20 with one empty-id entry
                    // still takes the finishLoadMore() branch.
                    if (rawSize >= pageSize) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    // A page whose entries are all null or missing an id is treated as the end of
                    // the list. Load-more then stays off until onRefresh clears the no-more-data
                    // state.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                // An empty page is treated like a short one: finishLoadMoreWithNoMoreData() plus an info toast.
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else {
            // A non-1000 code takes the same finishLoadMore() path as a network error.
            refreshLayout.finishLoadMore();
            if (getResources() != null) {
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
        }
    }

    /**
     * finishLoadMore rather than the no-more-data variant keeps load-more enabled, so the user can
     * retry at the same offset.
     */
    private void onLoadMoreError(VolleyError error) {
        refreshLayout.finishLoadMore();
        if (getResources() != null) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    /**
     * Despite its name, this handles HW load-more responses and mirrors onLoadMoreSuccess step by
     * step: it appends, advances pageIndex, and uses the raw-size check.
     */
    private void onRefreshSuccess(LastUpdateCartoonListRecord response) {
        if (response != null && 1000 == response.code) {
            if (response.result != null && response.result.size() > 0) {
                int rawSize = response.result.size();
                List<Result> tmps = removeInvalid(response.result);
                if (tmps.size() > 0) {
                    records.addAll(tmps);
                    pageIndex++;
                    adapter.notifyDataSetChanged();

                    if (rawSize >= pageSize) {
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
            if (getResources() != null) {
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
        }
    }

    /**
     * Error path for the HW load-more request; it behaves like onLoadMoreError.
     */
    private void onRefreshError(VolleyError error) {
        refreshLayout.finishLoadMore();
        if (getResources() != null) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    /**
     * Filters the given list in place and returns that same list, so the caller's list must
     * support removal. Removing through the iterator avoids the ConcurrentModificationException
     * that list.remove would raise mid-loop. Example: 20 entries, one null and one with an empty
     * id, leave 18.
     */
    private List<LastUpdateCartoonListRecord.Result> removeInvalid(List<LastUpdateCartoonListRecord.Result> tmps) {
        for (Iterator<LastUpdateCartoonListRecord.Result> iterator = tmps.iterator(); iterator.hasNext();) {
            Result result = iterator.next();
            if (result == null || TextUtils.isEmpty(result.id)) {
                iterator.remove();
            }
        }
        return tmps;
    }
}
