/*
 * Shows a paged, vertically scrolling list of cartoon entries fetched with ApiRequest2 and
 * filtered by a status value chosen from three tabs. A refresh resets pageNum and calls
 * requestFirstPage; it can start from initView, a tab click or a pull-down. onRefreshed or
 * onRefreshError then rebuilds items, while each load-more calls loadNextPage and onPageLoaded
 * appends to the same list. BookAdapter renders items, mapping each ColumnItem's type to a book
 * row or to a single network-error row whose retry button resends the first page. initView
 * attaches the adapter before its autoRefresh, so the adapter exists when the first response
 * arrives.
 */
package com.solnevex.wccomic.ui.cartoon;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.solnevex.wccomic.model.record.CartoonColumnListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.SearchActivity;
import com.solnevex.wccomic.ui.base.BaseFragment;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CartoonColumnFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These tab and title views are not looked up in bindViews; onClick tells them apart by view
     * id.
     */
    @ViewInject(id = R.id.tv_search, needClick = true)
    private TextView tv_search;
    @ViewInject(id = R.id.tv_quanbu, needClick = true)
    private TextView tv_quanbu;
    @ViewInject(id = R.id.tv_lianzai, needClick = true)
    private TextView tv_lianzai;
    @ViewInject(id = R.id.tv_sel_over, needClick = true)
    private TextView tv_sel_over;
    @ViewInject(id = R.id.tv_title_back, needClick = true)
    private TextView tv_title_back;


    /**
     * Looked up in bindViews and used by every response handler, so they must be bound before any
     * request returns.
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private BookAdapter adapter;

    /**
     * Records requested per page, the threshold in onPageLoaded below which no further page is
     * expected, and the step for the load-more offset.
     */
    private int pageSize = 20;
    /**
     * Page counter for loadNextPage: onRefresh resets it to 1 and each appended non-empty page
     * adds one, so after a refresh the next offset is 20, then 40.
     */
    private int pageNum = 1;
    /**
     * Backing list for BookAdapter: a successful refresh clears and refills it, load-more appends
     * to it, and a refresh failure replaces it with one TYPE_NETWORK_ERROR row.
     */
    private List<ColumnItem> items = new ArrayList<>();

    /**
     * Set at the end of initView; onVisible reads it.
     */
    private boolean loaded = false;

    /**
     * Created with no Looper argument, so it runs the delayed finishRefresh from showLoading on
     * the thread that created the fragment.
     */
    private Handler oHandler = new Handler();

    /**
     * Index of the highlighted tab: 0 for tv_quanbu, 1 for tv_lianzai and 2 for tv_sel_over, as
     * read by updateTabState.
     */
    private int selectedTab = 0;
    private int previousTab = 0;
    /**
     * Sent as the first filter argument of every list request; onClick sets it to "", "1" or "2".
     * categoryFilter and genreFilter are sent as well but remain "" in this class.
     */
    private String statusFilter = "";
    private String categoryFilter = "";
    private String genreFilter = "";


    /**
     * One adapter row: type picks the view holder, and data holds a
     * LastUpdateCartoonListRecord.Result for TYPE_DATA or null for TYPE_NETWORK_ERROR.
     */
    static class ColumnItem {

        ColumnItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }

        public int type;
        public Object data;
    }

    /**
     * Removes null entries and entries whose id is null or empty from the given list in place and
     * returns that same list, so the response's own result list is changed; removing through the
     * iterator avoids a ConcurrentModificationException.
     */
    private List<LastUpdateCartoonListRecord.Result> filterValid(List<LastUpdateCartoonListRecord.Result> data) {
        for (Iterator<LastUpdateCartoonListRecord.Result> it = data.iterator(); it.hasNext(); ) {
            LastUpdateCartoonListRecord.Result item = it.next();
            if (item == null || TextUtils.isEmpty(item.id)) {
                it.remove();
            }
        }
        return data;
    }


    private void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recycler_view);
    }


    /**
     * Load-more failure stops the footer spinner but keeps the rows and pageNum, so the next
     * load-more asks for the same offset again.
     */
    private void onLoadError(VolleyError volleyError) {
        // A response can arrive after the fragment has left its activity, and getResources would
        // then throw, so the handler returns early.
        if (getActivity() == null) return;
        refreshLayout.finishLoadMore();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void onPageLoaded(CartoonColumnListRecord data) {
        if (getActivity() == null) return;
        if (data != null) {
            // Only code 1000 counts as success; any other code or a null record ends this
            // load-more with a failure toast and still allows another attempt.
            if (1000 == data.code) {
                if (data.result != null && data.result.size() > 0) {
                    int rawSize = data.result.size();
                    List<LastUpdateCartoonListRecord.Result> validData = filterValid(data.result);
                    // If every record was filtered out, pageNum is not advanced and loading stops
                    // as if the list had ended.
                    if (validData.size() > 0) {
                        // Advanced before the rows are added so the next loadNextPage asks for the
                        // following offset: for example, 1 becomes 2 and the next offset is 40.
                        pageNum++;
                        for (LastUpdateCartoonListRecord.Result item : validData) {
                            items.add(new ColumnItem(TYPE_DATA, item));
                        }

                        adapter.notifyDataSetChanged();

                        // Counted before filtering: 20 records with one empty id still count as a
                        // full page.
                        if (rawSize < pageSize) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }

                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    // An empty or missing result list ends paging: the footer switches to
                    // no-more-data and a toast is shown.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
                }
            } else {
                refreshLayout.finishLoadMore();
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
        } else {
            refreshLayout.finishLoadMore();
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }


    private void onLoadMore(RefreshLayout refresh) {
        loadNextPage();
    }

    private void onRefresh(RefreshLayout refresh) {
        // requestFirstPage sends no offset, so resetting here makes the first loadNextPage after
        // this refresh start at offset pageSize.
        pageNum = 1;
        requestFirstPage();
    }

    /**
     * The adapter is attached before autoRefresh because the refresh handlers call
     * adapter.notifyDataSetChanged.
     */
    private void initView() {
        updateTabState();

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        adapter = new BookAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout.setHeaderHeight(70.0F);
        refreshLayout.setOnRefreshListener(v -> onRefresh(v));
        refreshLayout.setOnLoadMoreListener(v -> onLoadMore(v));

        loaded = true;
        // Fires the refresh listener, so the first page is loaded through onRefresh just as with a
        // pull-down.
        refreshLayout.autoRefresh(0, 100, 1.0F);
    }

    /**
     * First-page failure replaces every row with a single error row on a grey background; that
     * row's retry button calls requestFirstPage.
     */
    private void onRefreshError(VolleyError volleyError) {
        if (getActivity() == null) return;
        // Schedules a second finishRefresh 200 ms later, in addition to the direct call below.
        showLoading();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        items.clear();
        items.add(new ColumnItem(TYPE_NETWORK_ERROR, null));
        recyclerView.setBackgroundColor(getResources().getColor(R.color.cl_f0f0f0));
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        onRequestDone();
    }

    private void onRefreshed(CartoonColumnListRecord data) {
        if (getActivity() == null) return;
        showLoading();
        if (data != null) {
            if (1000 == data.code) {
                // Rows are cleared only for code 1000, so a failed refresh keeps the previous
                // list, while a success with no valid records leaves it empty.
                items.clear();
                if (data.result != null && data.result.size() > 0) {
                    List<LastUpdateCartoonListRecord.Result> validData = filterValid(data.result);
                    if (validData.size() > 0) {
                        for (LastUpdateCartoonListRecord.Result item : validData) {
                            items.add(new ColumnItem(TYPE_DATA, item));
                        }
                    }
                }
                // White restores the background after the grey one set by onRefreshError.
                recyclerView.setBackgroundColor(getResources().getColor(R.color.cl_white));
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        onRequestDone();
    }


    /**
     * Sends an empty offset string, unlike loadNextPage; the result goes to onRefreshed and a
     * failure to onRefreshError.
     */
    private void requestFirstPage() {
        RequestManager.request(new ApiRequest2<CartoonColumnListRecord>(false,
                CartoonColumnListRecord.InputHW.buildInput(statusFilter, categoryFilter, genreFilter, "" + pageSize, ""), data -> {
            onRefreshed(data);
        }, volleyError -> {
            onRefreshError(volleyError);
        }));
    }


    private void onRequestDone() {

    }

    /**
     * Posts stopLoadingMore, which calls finishRefresh, through oHandler with a 200 ms delay.
     */
    private void showLoading() {
        oHandler.postDelayed(() -> stopLoadingMore(), 200);
    }

    // the offset is the number of items already loaded
    private void loadNextPage() {
        // The offset is pageNum * pageSize: pageNum 3 gives "60". The result goes to onPageLoaded
        // and a failure to onLoadError.
        RequestManager.request(new ApiRequest2<CartoonColumnListRecord>(false,
                CartoonColumnListRecord.InputHW.buildInput(statusFilter, categoryFilter, genreFilter, "" + pageSize, "" + pageNum * pageSize), data -> {
            onPageLoaded(data);
        }, volleyError -> {
            onLoadError(volleyError);
        }));

    }

    /**
     * Marks exactly one of the three tabs as selected according to selectedTab; a value outside 0
     * to 2 selects none.
     */
    private void updateTabState() {
        tv_quanbu.setSelected(selectedTab == 0);
        tv_lianzai.setSelected(selectedTab == 1);
        tv_sel_over.setSelected(selectedTab == 2);
    }

    private void refreshIfNeeded() {

    }

    private void stopLoadingMore() {
        refreshLayout.finishRefresh();
    }

    @Override
    public void onVisible() {
        if (getView() != null) {
            refreshIfNeeded();
            if (loaded) {
            }
        }
    }

    @Override
    public void onClick(View view) {

        String value = "";
        // Only the three tab ids reach the refresh at the end; search, back and any other id
        // return early.
        if (view.getId() == R.id.tv_quanbu) {
            selectedTab = 0;
            updateTabState();
            value = "";
        } else if (view.getId() == R.id.tv_lianzai) {
            selectedTab = 1;
            updateTabState();
            value = "1";
        } else if (view.getId() == R.id.tv_sel_over) {
            selectedTab = 2;
            updateTabState();
            value = "2";
        } else if (view.getId() == R.id.tv_search) {
            // Opens SearchActivity, passing the key "code" with the value 1.
            CartoonNavigator.startActivity(getActivity(), SearchActivity.class, "code", 1);
            return;
        } else if (view.getId() == R.id.tv_title_back) {
            getActivity().finish();
            return;
        } else {
            return;
        }

        statusFilter = value;

        // autoRefresh runs onRefresh, which resets pageNum, so the new filter starts again from
        // the first page.
        refreshLayout.autoRefresh(0, 100, 1.0F);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the refresh layout and the list are looked up here; initView uses them and runs
        // later, in onViewCreated.
        View view = inflater.inflate(R.layout.clum_chenren_fragment, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holder for a TYPE_DATA row; ViewInjector fills its annotated fields from the inflated
     * book_item layout.
     */
    private static class BookViewHolder extends RecyclerView.ViewHolder {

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


        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;


        BookViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }


    /**
     * Holder for the TYPE_NETWORK_ERROR row inflated from no_net_item.
     */
    public static class NoNetViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(id = R.id.ll_holder)
        LinearLayout ll_holder;

        @ViewInject(id = R.id.tv_fresh)
        TextView tv_fresh;

        NoNetViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }


    /**
     * Row type values stored in ColumnItem.type; they are final with constant initializers, so
     * onCreateViewHolder can use them as case labels.
     */
    private final int TYPE_DATA = 1;
    private final int TYPE_NETWORK_ERROR = 2;


    private class BookAdapter extends RecyclerView.Adapter {

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each text field falls back to an empty string when its value is empty, so a recycled
            // holder never keeps the previous entry's text.
            if (items.get(position).type == TYPE_DATA) {
                BookViewHolder booksHolder = (BookViewHolder) holder;
                LastUpdateCartoonListRecord.Result result = (LastUpdateCartoonListRecord.Result) items.get(position).data;
                if (!TextUtils.isEmpty(result.name)) {
                    booksHolder.tv_name.setText(AppResUtils.localizeText(getContext(), result.name));
                } else {
                    booksHolder.tv_name.setText("");
                }
                if (!TextUtils.isEmpty(result.articleName)) {
                    booksHolder.tv_num.setText(getActivity().getResources().getString(R.string.updateto) + AppResUtils.localizeText(getContext(), result.articleName));
                } else {
                    booksHolder.tv_num.setText("");
                }
                // Only URLs that contain "http" are loaded; anything else shows the ic_holder1
                // placeholder.
                if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {
                    ImageLoader.loadImage(getActivity(), result.imgUrl, R.drawable.ic_holder1, booksHolder.iv_cover, 1);
                } else {
                    booksHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
                }

                if (!TextUtils.isEmpty(result.author)) {
                    booksHolder.tv_author_name.setText(getActivity().getResources().getString(R.string.author) + " : " + AppResUtils.localizeText(getContext(), result.author));
                } else {
                    booksHolder.tv_author_name.setText("");
                }

                if (!TextUtils.isEmpty(result.longDesc)) {
                    booksHolder.tv_desc.setText(HtmlUtils.fromHtml(AppResUtils.localizeText(getContext(), result.longDesc)));
                } else {
                    booksHolder.tv_desc.setText("");
                }
                if (!TextUtils.isEmpty(result.lzStatus)) {
                    // An lzStatus of "2" shows R.string.over; any other non-empty value shows
                    // R.string.lianzai.
                    booksHolder.tv_state.setText(getActivity().getResources().getString(R.string.status) + " : " + AppResUtils.localizeText(getContext(), "2".equals(result.lzStatus) ? getActivity().getResources().getString(R.string.over) : getActivity().getResources().getString(R.string.lianzai)));
                } else {
                    booksHolder.tv_state.setText("");
                }
                // The listener captures this row's result and is replaced each time the holder is
                // rebound.
                booksHolder.ll_root.setOnClickListener(v -> onItemClick(result, v));
            } else if (items.get(position).type == TYPE_NETWORK_ERROR) {
                NoNetViewHolder noNetViewHolder = (NoNetViewHolder) holder;

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noNetViewHolder.ll_holder.getLayoutParams();
                // The top margin is 50 dp when the screen density is above 2.8 and 90 dp
                // otherwise.
                params.topMargin = AppResUtils.dpToPx(AppResUtils.getDensity() > 2.8f ? 50 : 90);
                noNetViewHolder.ll_holder.setLayoutParams(params);

                noNetViewHolder.tv_fresh.setOnClickListener(v -> onRetryClick(v));
            }
        }

        private void onItemClick(LastUpdateCartoonListRecord.Result result, View v) {
            if(items!=null&&items.size()>0){
                CartoonNavigator.openCartoon(getActivity(), result, 1);
            }
        }

        private void onRetryClick(View v) {
            // Resends the first page with the current filters without resetting pageNum.
            requestFirstPage();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Returns null for any view type other than the two constants.
            switch (viewType) {
                case TYPE_DATA:
                    return new BookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, parent, false));
                case TYPE_NETWORK_ERROR:
                    return new NoNetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_net_item, parent, false));
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }


        public BookAdapter() {

        }
    }
}
