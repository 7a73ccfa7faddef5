/*
 * Shows a vertical list of popular cartoons, fetched by offset in pages of 20, and opens the
 * tapped cartoon. A pull-to-refresh, started on launch and again by tapping the title, goes
 * through requestFirstPage and onLoadMoreResult. These request from offset 0 and replace the items
 * with the first page. Loading more goes through requestNextPage and onRefreshResult, which
 * request from the current offset and append. Both paths drop entries without an id but count
 * every received entry into the offset, so the offset follows the server's position rather than
 * the number of rows shown.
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

public class HotListActivity extends BaseActivity {
    /**
     * Holds the six views of one book_item row, filled by id through the annotations and kept as
     * the row's tag for reuse.
     */
    private static class ListItemHolder {
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;

        @ViewInject(id = R.id.tv_state)
        TextView tv_state;

        @ViewInject(id = R.id.tv_num)
        TextView tv_num;

        @ViewInject(id = R.id.tv_name)
        TextView tv_name;

        @ViewInject(id = R.id.tv_desc)
        TextView tv_desc;

        @ViewInject(id = R.id.tv_author_name)
        TextView tv_author_name;

        ListItemHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }

    @ViewInject(id = R.id.listview)
    private ListView listview;

    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    /**
     * Number of entries received so far, starting at 0; it is the start position sent with the
     * next load-more request.
     */
    private int offset;
    private int pageSize = 20;
    private UpdateListAdapter adapter;

    /**
     * Shared by the adapter and the click handler. A successful first page replaces this list with
     * the response's own list, and later pages are appended to it.
     */
    private List<LastUpdateCartoonListRecord.Result> items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.RED_THEME, R.layout.update_list_activity);

        setupTitle();
        setupViews();
    }

    private void setupTitle() {
        setBackText(getResources().getString(R.string.tv_back));
        setTitleText(getResources().getString(R.string.renqizp));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title starts the same header refresh as a pull, reloading from the
                // first page.
                refreshLayout.autoRefresh(200, 100, 1.0F);
            }
        });
    }

    private void setupViews() {
        adapter = new UpdateListAdapter();
        listview.setAdapter(adapter);

        refreshLayout.setHeaderHeight(70f);
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout_ -> {
            onRefresh(refreshLayout_);
        });
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout_ -> {
            onLoadMore(refreshLayout_);
        });

        listview.setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent, view, position, id);
        });

        // Starts the first load through the refresh listener set above, once the adapter is
        // attached.
        refreshLayout.autoRefresh(200, 100, 1.0F);
    }

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        // Ignores clicks while the list is empty; otherwise position indexes items directly.
        if (items == null || items.size() <= 0) {
            return;
        }

        LastUpdateCartoonListRecord.Result record = items.get(position);
        if (record == null) {
            return;
        }

        CartoonNavigator.openCartoon(HotListActivity.this, record, 0);
    }

    private class UpdateListAdapter extends BaseAdapter {
        public LastUpdateCartoonListRecord.Result getRecordAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return getRecordAt(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ListItemHolder itemHolder = null;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.book_item, null);
                itemHolder = new ListItemHolder(view);
                view.setTag(itemHolder);
            } else {
                itemHolder = (ListItemHolder) view.getTag();
            }

            LastUpdateCartoonListRecord.Result record = getRecordAt(i);

            // Each field is set in both branches, because a recycled row still holds the text of
            // the cartoon it showed before.
            if (!TextUtils.isEmpty(record.name)) {
                itemHolder.tv_name.setText(record.name);
            } else {
                itemHolder.tv_name.setText("");
            }

            if (!TextUtils.isEmpty(record.articleName)) {
                itemHolder.tv_num.setText(getResources().getString(R.string.updateto) + record.articleName);
            } else {
                itemHolder.tv_num.setText("");
            }

            // Only URLs containing "http" are loaded; anything else gets the placeholder cover.
            if (!TextUtils.isEmpty(record.imgUrl) && record.imgUrl.contains("http")) {
                ImageLoader.loadImage(viewGroup.getContext(), record.imgUrl, R.drawable.ic_holder1, itemHolder.iv_cover, 0);
            } else {
                itemHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }

            if (!TextUtils.isEmpty(record.author)) {
                itemHolder.tv_author_name.setText(getResources().getString(R.string.author) + " : " + record.author);
            } else {
                itemHolder.tv_author_name.setText("");
            }

            if (!TextUtils.isEmpty(record.longDesc)) {
                itemHolder.tv_desc.setText(HtmlUtils.fromHtml(record.longDesc));
            } else {
                itemHolder.tv_desc.setText("");
            }

            // lzStatus "2" means finished, anything else is still serialising
            if (!TextUtils.isEmpty(record.lzStatus)) {
                itemHolder.tv_state.setText(getResources().getString(R.string.status) + " : "
                        + (("2".equals(record.lzStatus)) ? getResources().getString(R.string.over) + "" : getResources().getString(R.string.lianzai) + ""));
            } else {
                itemHolder.tv_state.setText("");
            }
            return view;
        }
    }

    /**
     * Removes null entries and entries with no id from the given list in place and returns that
     * same list, so afterwards it can be shorter than what the server sent.
     */
    private List<LastUpdateCartoonListRecord.Result> filterValidItems(List<LastUpdateCartoonListRecord.Result> values) {
        for (Iterator<LastUpdateCartoonListRecord.Result> iterator = values.iterator(); iterator.hasNext(); ) {
            LastUpdateCartoonListRecord.Result item = iterator.next();
            if (item == null || TextUtils.isEmpty(item.id)) {
                iterator.remove();
            }
        }
        return values;
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // Clears a no-more-data state left by an earlier short page, so load-more works again
        // after a refresh.
        this.refreshLayout.setNoMoreData(false);
        // The request below starts from the first item; the offset is reset when it succeeds.
        requestFirstPage();
    }

    private void requestFirstPage() {
        // Always asks for 20 entries from offset 0; results go to onLoadMoreResult and
        // onLoadMoreError.
        RequestManager.request(new ApiRequest2<>(false, HotOrNewCartoonListRecord.Input.buildInput("" + pageSize, "0", "2"), result -> {
            onLoadMoreResult(result);
        }, error -> {
            onLoadMoreError(error);
        }));
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        requestNextPage();
    }

    private void requestNextPage() {
        // Builds the same request as requestFirstPage, but from the current offset and with
        // different callbacks.
        RequestManager.request(new ApiRequest2<>(false, HotOrNewCartoonListRecord.Input.buildInput("" + pageSize, "" + offset, "2"), result -> {
            onRefreshResult(result);
        }, error -> {
            onRefreshError(error);
        }));
    }

    private void onLoadMoreResult(HotOrNewCartoonListRecord result) {
        // Ends the header animation first, so every outcome stops it.
        refreshLayout.finishRefresh();

        if (result != null && 1000 == result.code) {
            if (result.result != null && result.result.size() > 0) {
                // Counted before filtering, because filterValidItems shrinks this same list.
                int received = result.result.size();
                List<LastUpdateCartoonListRecord.Result> list = filterValidItems(result.result);
                // A first page that is empty or fully filtered leaves the old items and offset as
                // they were, with no toast.
                if (list.size() > 0) {
                    // items now refers to the response's filtered list, so earlier rows are
                    // dropped rather than merged.
                    items = list;
                    // This request started from 0, so the offset now equals the entries received,
                    // valid or not. Example: 20 entries give offset 20.
                    offset = received;
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    private void onLoadMoreError(VolleyError error) {
        // A failed refresh keeps the rows already shown and the current offset.
        refreshLayout.finishRefresh();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void onRefreshResult(HotOrNewCartoonListRecord result) {
        if (result != null && 1000 == result.code) {
            if (result.result != null && result.result.size() > 0) {
                // Counted before filtering, for the same reason as in onLoadMoreResult.
                int received = result.result.size();
                List<LastUpdateCartoonListRecord.Result> list = filterValidItems(result.result);
                if (list.size() > 0) {
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                // The offset advances by every entry received, valid or not. Example: offset 20 plus
                // 20 entries of which 18 are valid gives 40.
                offset += received;
                // A full page ends with finishLoadMore(), and a short or empty page ends with finishLoadMoreWithNoMoreData(). Example:
                // 20 entries received lead to finishLoadMore(), 13 lead to finishLoadMoreWithNoMoreData(). This literal 20 matches pageSize
                // by value only, so both must change together.
                if (received >= 20) {
                    refreshLayout.finishLoadMore();
                    return;
                }
            }

            // Reached for an empty or missing result list and for a page shorter than 20 entries.
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            // A failure code ends with finishLoadMore(), the same as a full page, not finishLoadMoreWithNoMoreData() as for an empty page.
            refreshLayout.finishLoadMore();
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    private void onRefreshError(VolleyError error) {
        // A network error leaves the offset unchanged, so the next load-more asks for the same
        // position again.
        refreshLayout.finishLoadMore();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }
}
