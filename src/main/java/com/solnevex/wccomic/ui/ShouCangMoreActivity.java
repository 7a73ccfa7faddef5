/*
 * Shows one user's favorited cartoons in a three-column grid, with pull-to-refresh and pull-up
 * load-more paged by a cursor. A refresh clears lastFavoriteId, so loadFirstPage asks for the
 * start of the list and onRefreshLoaded replaces all items. A load-more sends the current cursor
 * through loadNextPage, and onFirstPageLoaded appends the reply. Both replies drop entries without
 * an id or name, then move the cursor to the favoriteId of the last entry. The items list is
 * shared by the adapter, the span lookup and the spacing decoration. Tapping a cell opens the
 * cartoon at once, or after fetching its details when the author is missing.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.CartoonCallback;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.model.record.UserCartoonsRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.CartoonSeeder;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.StatusBarUtil;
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

public class ShouCangMoreActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(id = R.id.recycler_view)
    private RecyclerView recycler_view;

    private CartoonAdapter adapter;

    /**
     * Sent as the page size string ("20") with every request, on refresh and on load-more alike.
     */
    private int pageSize = 20;

    /**
     * Paging cursor sent with each request: empty after a pull-to-refresh, otherwise the
     * favoriteId of the last entry taken from the previous reply.
     */
    private String lastFavoriteId = "";

    /**
     * Row model for the grid; viewType picks both the view holder and the span, and data holds a
     * UserCartoonsRecord.Result for type 1 and null for type 2.
     */
    public static class ListItem {
        // 1 漫画
        // 2 无数据或加载失败
        public int viewType;
        public Object data;

        ListItem(int viewType, Object data) {
            this.viewType = viewType;
            this.data = data;
        }
    }

    /**
     * Backs the adapter, the span lookup and SpacingDecoration, which all index it by adapter
     * position, so changes must be followed by notifyDataSetChanged.
     */
    private List<ListItem> items = new ArrayList<>();

    /**
     * Read from the "userId" intent extra and passed unchanged into every request input.
     */
    String userId;

    /**
     * Does nothing; cartoon taps are handled by listeners set per cell in the adapter.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.WHITE_THEME, R.layout.shoucang_more_activity);
        initData();
        // Runs after the content view is set because it configures refreshLayout and
        // recycler_view, and its autoRefresh starts the first request.
        initViews();
        setupPlaceholder();
    }

    private void initData() {
        userId = getIntent().getStringExtra("userId");
        StatusBarUtil.setStatusBarColor(this, R.color.red_main_bg);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Ignores the controller and requests the page after the current cursor.
     */
    private void onLoadMore(RefreshLayout refreshController) {
        loadNextPage();
    }


    /**
     * Removes entries in place through the iterator, so the list passed in is changed and the same
     * list is returned. Example: [A(id, name), B(id, empty name), null] becomes [A].
     */
    private List<UserCartoonsRecord.Result> filterInvalid(List<UserCartoonsRecord.Result> results) {
        Iterator<UserCartoonsRecord.Result> ite = results.iterator();
        while (ite.hasNext()) {
            UserCartoonsRecord.Result cartoon = ite.next();

            //过滤掉id或名称为空的漫画
            if (cartoon == null || TextUtils.isEmpty(cartoon.cartoonId) || TextUtils.isEmpty(cartoon.name)) {
                ite.remove();
            }
        }
        return results;
    }


    private void onRefreshLoaded(UserCartoonsRecord response) {
        refreshLayout.finishRefresh();

        // Only code 1000 with a non-empty result counts as success; anything else replaces the
        // grid with the single placeholder row.
        if (response == null || response.code != 1000 || response.result == null || response.result.size() <= 0) {
            showEmpty();
            return;
        }
        List<UserCartoonsRecord.Result> results = filterInvalid(response.result);
        if (results == null || results.size() <= 0) {
            showEmpty();
            return;
        }
        // The cursor comes from the last kept entry, so the next load-more starts after it.
        lastFavoriteId = results.get(results.size() - 1).favoriteId;

        // A refresh discards everything shown before, including an earlier placeholder.
        items.clear();
        for (UserCartoonsRecord.Result result : results) {
            items.add(new ListItem(1, result));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves exactly one type 2 row, which the span lookup stretches across all three columns.
     */
    private void showEmpty() {
        items.clear();
        items.add(new ListItem(2, null));
        adapter.notifyDataSetChanged();
    }

    private void onRefreshError(VolleyError error) {
        refreshLayout.finishRefresh();
        showEmpty();
    }

    /**
     * Marks the list as exhausted, so pull-up stops loading until onRefresh calls
     * setNoMoreData(false) again.
     */
    private void finishRefreshing() {
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    /**
     * Handles the reply to loadNextPage. Items are appended; a lone type 2 placeholder is removed
     * first. The cursor moves to the last kept item, or to the last raw one if none is kept.
     */
    private void onFirstPageLoaded(UserCartoonsRecord response) {
        // A failed or non-1000 reply shows a toast and ends load-more as exhausted; items already
        // shown stay.
        if (response == null || response.code != 1000) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            finishRefreshing();
            return;
        }

        if (response.result == null || response.result.size() <= 0) {
            ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            finishRefreshing();
            return;
        }

        // Taken before filtering, because filterInvalid removes entries in place and the last raw
        // entry may be one of them.
        UserCartoonsRecord.Result lastRaw = response.result.get(response.result.size() - 1);
        List<UserCartoonsRecord.Result> results = filterInvalid(response.result);
        if (results == null || results.size() <= 0) {
            // When a whole page is invalid, the cursor still moves past it so the next pull-up
            // does not fetch the same page again. Example: 20 entries with no names and a last
            // favoriteId of "f20" set the cursor to "f20". With no usable id, load-more stops as
            // exhausted.
            if (lastRaw != null && !TextUtils.isEmpty(lastRaw.favoriteId)) {
                lastFavoriteId = lastRaw.favoriteId;
                refreshLayout.finishLoadMore();
            } else {
                finishRefreshing();
            }
            return;
        }

        refreshLayout.finishLoadMore();

        lastFavoriteId = results.get(results.size() - 1).favoriteId;

        // Drops a lone placeholder so appended cartoons do not follow the empty row.
        if (items.size() == 1 && items.get(0).viewType == 2) {
            items.clear();
        }
        for (UserCartoonsRecord.Result result : results) {
            items.add(new ListItem(1, result));
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Load-more is finished without the no-more-data flag, so the user can pull up again to retry
     * with the same cursor.
     */
    private void onFirstPageError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        refreshLayout.finishLoadMore();
    }

    private void onRefresh(RefreshLayout refreshController) {
        // Re-enables load-more after an earlier reply marked the list exhausted, and clears the
        // cursor so the request starts from the beginning.
        refreshController.setNoMoreData(false);
        lastFavoriteId = "";
        loadFirstPage();
    }

    private void initViews() {
        refreshLayout.setHeaderHeight(70.0F);
        refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this::onLoadMore);
        recycler_view.addItemDecoration(new SpacingDecoration());
        // Three columns, vertical orientation (1), not reversed.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3, 1, false);
        recycler_view.setLayoutManager(layoutManager);
        adapter = new CartoonAdapter();
        recycler_view.setAdapter(adapter);

        // Load-more starts only on an explicit pull-up, never when the list is scrolled to its
        // end.
        refreshLayout.setEnableAutoLoadMore(false);
        // Triggers onRefresh and so the first request; it runs after the adapter is set because
        // the reply handlers notify it.
        refreshLayout.autoRefresh(200, 100, 1.0F);
    }

    private void loadFirstPage() {
        UserCartoonsRecord.Input input = UserCartoonsRecord.Input.buildInput(userId, "" + pageSize, lastFavoriteId);
        RequestManager.request(new ApiRequest2<UserCartoonsRecord>(false, input, this::onRefreshLoaded, this::onRefreshError));
    }

    private void loadNextPage() {
        UserCartoonsRecord.Input input = UserCartoonsRecord.Input.buildInput(userId, "" + pageSize, lastFavoriteId);
        RequestManager.request(new ApiRequest2<UserCartoonsRecord>(false, input, this::onFirstPageLoaded, this::onFirstPageError));
    }

    @SuppressLint("SetTextI18n")
    private void setupPlaceholder() {
    }


    class CartoonAdapter extends RecyclerView.Adapter {
        /**
         * Cell width is the screen width less 80dp, split three ways, and the cover is 1.4 times
         * as tall. Example: a 1080px screen at density 3 gives (1080 - 240) / 3 = 280px wide and
         * 392px tall.
         */
        private int itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(80)) / 3;
        private int itemHeight = (int) (itemWidth * 1.4);

        CartoonAdapter() {
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // The cast relies on the GridLayoutManager set in initViews before setAdapter.
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = items.get(position).viewType;
                    // Types 0 and 2 fill a whole row; cartoon cells take one of three columns.
                    if (viewType == 0 || viewType == 2) {
                        return layoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyViewHolder) {
                return;
            } else if (holder instanceof CartoonViewHolder) {
                CartoonViewHolder viewHolder = (CartoonViewHolder) holder;
                final UserCartoonsRecord.Result item = (UserCartoonsRecord.Result) items.get(position).data;
                // Width and cover height are reset on every bind, since recycled views keep
                // whatever size they had.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.ll_root.getLayoutParams();
                layoutParams.width = itemWidth;
                viewHolder.ll_root.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) viewHolder.iv_cover.getLayoutParams();
                p.height = itemHeight;
                viewHolder.iv_cover.setLayoutParams(p);

                // An imgUrl containing "http" is used as is. Otherwise a non-empty cover is joined
                // to one of two host prefixes, chosen by whether position is 1, and an empty cover
                // shows the local placeholder image.
                if (!TextUtils.isEmpty(item.imgUrl) && item.imgUrl.contains("http")) {
                    ImageLoader.loadImage(ShouCangMoreActivity.this, item.imgUrl, R.drawable.ic_holder1, viewHolder.iv_cover, item.position);
                } else {
                    if (TextUtils.isEmpty(item.cover)) {
                        viewHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
                    } else {
                        // 根据来源选择封面地址前缀
                        if (item.position == 1) {
                            ImageLoader.loadImage(ShouCangMoreActivity.this, "http://data.cover-host.example/" + item.cover, R.drawable.ic_holder1, viewHolder.iv_cover, item.position);
                        } else {
                            ImageLoader.loadImage(ShouCangMoreActivity.this, "http://img.cover-mirror.example/" + item.cover, R.drawable.ic_holder1, viewHolder.iv_cover, item.position);
                        }
                    }
                }

                String name = item.name;
                viewHolder.tv_name.setText(name);
                // The listener is replaced on each bind so it captures the cartoon now at this
                // position, not one from an earlier bind.
                viewHolder.ll_root.setOnClickListener(v -> {
                    openCartoon(item, v);
                });
            } else if (holder instanceof FooterViewHolder) {
                return;
            } else if (holder instanceof RetryViewHolder) {
                // Retrying asks for the page after the current cursor, the same request as a
                // pull-up.
                RetryViewHolder viewHolder = (RetryViewHolder) holder;
                viewHolder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadNextPage();
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero rows.
            return items != null ? items.size() : 0;
        }

        @Override
        @SuppressLint("InflateParams")
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Every type other than 1, including the type 2 placeholder, gets the detail_holder
            // layout in a FooterViewHolder, which binds nothing.
            if (viewType != 1) {
                holder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_holder, null));
            } else {
                holder = new CartoonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_content, null));
            }
            return holder;
        }

        /**
         * With no author, the cartoon's details are fetched by id and position and the reply is
         * opened. Otherwise a LastUpdateCartoonListRecord.Result is built by copying fields, with
         * cartoonId going into id and lzStatus turned into a string by concatenation.
         */
        private void openCartoon(final UserCartoonsRecord.Result cartoon, View view) {
            if (TextUtils.isEmpty(cartoon.author)) {
                //没有作者时先加载漫画信息再打开
                CartoonSeeder.loadCartoonInfo(ShouCangMoreActivity.this, cartoon.cartoonId, cartoon.position, new CartoonCallback() {
                    @Override
                    public void onResult(LastUpdateCartoonListRecord.Result rsp) {
                        CartoonNavigator.openCartoon(ShouCangMoreActivity.this, rsp, 0);
                    }
                });
            } else {
                LastUpdateCartoonListRecord.Result tmpCartoon = new LastUpdateCartoonListRecord.Result();
                tmpCartoon.id = cartoon.cartoonId;
                tmpCartoon.articleName = cartoon.articleName;
                tmpCartoon.author = cartoon.author;
                tmpCartoon.imgUrl = cartoon.imgUrl;
                tmpCartoon.longDesc = cartoon.longDesc;
                tmpCartoon.lzStatus = cartoon.lzStatus + "";
                tmpCartoon.name = cartoon.name;
                tmpCartoon.updateTime = cartoon.updateTime;
                tmpCartoon.label = cartoon.label;
                CartoonNavigator.openCartoon(ShouCangMoreActivity.this, tmpCartoon, 0);
            }
        }
    }


    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Ten dp of horizontal inset applied to each side of a cartoon cell.
         */
        final int spacing = AppResUtils.dpToPx(10);
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);

            int viewType = items.get(position).viewType;
            // Full-row types get no horizontal inset, while every cartoon cell gets spacing on
            // both sides whatever its column.
            if (viewType == 0 || viewType == 2 || viewType == 2) {
                outRect.left = 0;
                outRect.right = 0;
            } else {
                if (position % 3 == 0) {
                    outRect.left = spacing;
                    outRect.right = spacing;
                } else {
                    outRect.left = spacing;
                    outRect.right = spacing;
                }
            }
        }
    }

    static class CartoonViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;

        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;

        @ViewInject(id = R.id.tv_name)
        TextView tv_name;

        public CartoonViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    static class RetryViewHolder extends RecyclerView.ViewHolder {
        TextView retryButton;

        protected RetryViewHolder() {
            super(null);
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        protected EmptyViewHolder() {
            super(null);
        }
    }

    /**
     * Holds every non-cartoon row; it has no annotated fields.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }
}
