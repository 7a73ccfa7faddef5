/*
 * Shows a pull-to-refresh list of comics filtered by serial status, region and label, with two
 * horizontal selector rows above it and banner ad rows mixed into the list. Arguments from
 * newInstance seed the three filters in onCreate; initViews wires the selectors and the list, then
 * autoRefresh fires onRefresh, which calls requestFirstPage. Replies land in onInitialLoaded or
 * onInitialError, which rebuild the shared items list that ContentAdapter renders. Load-more calls
 * requestNextPage, whose replies are appended to the same list by onNextPageLoaded. A selector tap
 * rewrites the filters through onFilterEvent and starts a new refresh, and pageIndex tracks the
 * next offset.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.CartoonColumnListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.SearchActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.EventMessages;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.NoAdVipUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CartoonColumnFragment extends BaseFragment2 implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ContentAdapter contentAdapter;
    private RecyclerView firstSelector;
    private RecyclerView secondSelector;
    /**
     * Static, so every instance of this fragment shares these lists; initViews reloads both from
     * the STRINGS_CLUM1 and STRINGS_CLUM2 arrays each time a view is created.
     */
    private static List<String> categoryNames1;
    private static List<String> categoryNames2;
    /**
     * Rows asked for per request; requestNextPage also multiplies it by pageIndex to get the
     * offset.
     */
    private int pageSize = 20;
    /**
     * Count of pages already shown, starting at 1 for the first page; the next-page offset is
     * pageIndex * pageSize, so 1 gives 20 and, after one appended page, 2 gives 40.
     */
    private int pageIndex = 1;
    /**
     * Backing list for ContentAdapter; each entry's type picks the row kind: 1 a book, 2 the
     * no-network row, 3 an ad row.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * Set true in initViews and onFilterEvent; only onVisible reads it.
     */
    private boolean dataLoaded = false;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * fragment; scheduleFinishRefresh posts through it.
     */
    private Handler handler = new Handler();
    /**
     * Selected positions in categoryNames1 and categoryNames2; both start at the first entry and
     * set the selected state when selector rows are bound.
     */
    private int firstIndex = 0;
    private int secondIndex = 0;
    /**
     * Current filters sent with every request; onCreate takes them from the arguments and
     * onFilterEvent replaces them.
     */
    private String lzStatus = "";
    private String address = "";
    private String label = "";
    /**
     * Each AdView created for an ad row is kept here so that onDestroy can destroy it.
     */
    private final List<AdView> adViews = new ArrayList<>();

    /**
     * Stores the three filters under the keys lzStatus, address and label, which onCreate reads
     * back under the same names.
     */
    public static CartoonColumnFragment newInstance(String lzStatus, String address, String label) {
        CartoonColumnFragment fragment = new CartoonColumnFragment();
        Log.d("main", "HomePageFragment.newInstance");
        Bundle bundle = new Bundle();
        bundle.putString("lzStatus", lzStatus);
        bundle.putString("address", address);
        bundle.putString("label", label);
        fragment.setArguments(bundle);
        return fragment;
    }

    //check结果是否正常
    private List<LastUpdateCartoonListRecord.Result> filterValid(List<LastUpdateCartoonListRecord.Result> response) {
        // Drops null entries and entries with an empty id in place through the iterator, so the
        // caller's list itself shrinks and that same list is returned; the list must support
        // removal.
        Iterator<LastUpdateCartoonListRecord.Result> itr = response.iterator();
        while (itr.hasNext()) {
            LastUpdateCartoonListRecord.Result result = itr.next();
            if (result == null || TextUtils.isEmpty(result.id)) {
                itr.remove();
            }
        }
        return response;
    }

    //找各种View下零件
    private void findViews(View v){
        // Must run before initViews, which uses all four views; onCreateView calls it right after
        // inflating.
        refreshLayout = v.findViewById(R.id.refreshLayout);
        recyclerView = v.findViewById(R.id.recycler_view);
        firstSelector = v.findViewById(R.id.recycle1);
        secondSelector = v.findViewById(R.id.recycle2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the filters keep their empty-string defaults.
        if (getArguments() != null) {
            lzStatus = getArguments().getString("lzStatus");
            address = getArguments().getString("address");
            label = getArguments().getString("label");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.clum_scrollpage_fragment, container, false);
        findViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        // Each AdView made by ContentAdapter is destroyed before the superclass teardown.
        for (AdView adView : adViews) adView.destroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the views found there are set before initViews uses them.
        initViews();
    }

    private void onFirstPageError(VolleyError error) {
        // A reply can arrive after the fragment has left its activity; returning here avoids
        // getResources and view calls on a detached fragment.
        if (getActivity() == null) return;
        // Uses finishLoadMore rather than the no-more-data form, so the user can pull to load
        // again after a failed next-page request.
        refreshLayout.finishLoadMore();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void onNextPageLoaded(CartoonColumnListRecord response) {
        if (getActivity() == null) return;
        // Code 1000 is the only accepted reply code; any other code, or a null reply, ends the
        // load-more spinner with the fangwenshibai toast but leaves further loading possible.
        if(response != null && 1000 == response.code){
            if(response.result != null && response.result.size() > 0){
                int received = response.result.size();
                List<LastUpdateCartoonListRecord.Result> result = filterValid(response.result);
                if (result.size() > 0) {
                    // Only a page with at least one valid entry advances the offset, so a reply
                    // with no valid entries is requested again at the same offset if load-more is
                    // re-enabled.
                    pageIndex++;
                    for (LastUpdateCartoonListRecord.Result mResult : result) {
                        items.add(new ListItem(1, mResult));
                        // An ad row is appended whenever the list length after adding a book is a
                        // multiple of 11; with 21 rows, adding a book makes 22, so an ad row
                        // becomes the 23rd.
                        if( items.size()%11 == 0 ){
                            items.add(new ListItem(3, "adview"));
                        }
                    }
                    contentAdapter.notifyDataSetChanged();
                    // Counted before filtering, so a page that had entries dropped for a missing id
                    // still counts as full when the server sent pageSize rows.
                    if (received >= pageSize) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }else {
                    // Every entry was dropped by filterValid: load-more stops, with no toast.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }else {
                // An empty or missing result means no more pages, and the zsmeiyoushuju toast is
                // shown.
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        }else{
            refreshLayout.finishLoadMore();
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    private void onLoadMore(com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout controller) {
        // The controller argument is ignored; the offset comes from pageIndex.
        requestNextPage();
    }

    private void onInitialError(VolleyError error) {
        if (getActivity() == null) return;
        scheduleFinishRefresh();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        // The current rows are replaced by a single type-2 row, which ContentAdapter renders as
        // the no-network view with a retry button that calls requestFirstPage.
        items.clear();
        items.add(new ListItem(2, null));
        // Gray background for the error state; onInitialLoaded sets it back to white.
        recyclerView.setBackgroundColor(getResources().getColor(R.color.cl_f0f0f0));
        contentAdapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
        // Both the refresh and the load-more indicators are closed, whichever one started the
        // request.
        refreshLayout.finishLoadMore();
        onLoadFinished();
    }

    private void onInitialLoaded(CartoonColumnListRecord response) {
        if (getActivity() == null) return;
        scheduleFinishRefresh();
        // Only a code-1000 reply clears the list; on any other code the old rows stay on screen
        // and only the fangwenshibai toast is shown.
        if(response != null && 1000 == response.code){
            items.clear();
            // A code-1000 reply with a null or empty result leaves the list empty rather than
            // showing the no-network row.
            if (response.result != null && response.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> result = filterValid(response.result);
                if (result.size() > 0) {
                    for (LastUpdateCartoonListRecord.Result mResult : result) {
                        // When hasWatchAdTimeLimit is true and isNoAdActive is false, the list
                        // opens with an ad at index 0 and books at 1 to 10; size 11 triggers an ad
                        // at 11, then books 12 to 21 and an ad at 22. When the condition is false,
                        // no ad rows are added on this refresh.
                        if(NoAdVipUtils.hasWatchAdTimeLimit() && !NoAdVipUtils.isNoAdActive() && items.size() == 0){
                            items.add(new ListItem(3, "adview"));
                            //第一项时插入一个ad
                        }
                        items.add(new ListItem( 1, mResult ));
                        if(NoAdVipUtils.hasWatchAdTimeLimit() && !NoAdVipUtils.isNoAdActive() && items.size()%11 == 0){
                            items.add(new ListItem(3, "adview"));
                            //每隔10项插入一个ad
                        }
                    }
                }
            }
            // Resets paging so the next load-more after this refresh asks for offset 20 again.
            pageIndex = 1;
            // White background replaces the gray one set by onInitialError.
            recyclerView.setBackgroundColor(getResources().getColor(R.color.cl_white));
            contentAdapter.notifyDataSetChanged();
        }else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
        // Runs for both accepted and rejected replies, so each reply handled here closes the
        // pull-to-refresh and load-more indicators.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        onLoadFinished();
    }

    private void onRefresh(com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout controller) {
        // Paging is reset in onInitialLoaded once the refresh succeeds, so a failed refresh leaves
        // the next load-more's offset as it was.
        refreshLayout.setNoMoreData(false);
        requestFirstPage();
    }

    //做recyclerView+适配器
    private void initViews() {

        // getActivity() must be non-null here; this runs from onViewCreated while the fragment is
        // attached.
        categoryNames1 = Arrays.asList(getActivity().getResources().getStringArray(R.array.STRINGS_CLUM1));
        categoryNames2 = Arrays.asList(getActivity().getResources().getStringArray(R.array.STRINGS_CLUM2));

        // Both selector rows scroll horizontally and inflate the same clum_selector_layout_content
        // item layout.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        firstSelector.setLayoutManager(layoutManager1);
        firstSelector.setAdapter(new FirstSelectorAdapter());

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        secondSelector.setLayoutManager(layoutManager2);
        secondSelector.setAdapter(new SecondSelectorAdapter());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        contentAdapter = new ContentAdapter();
        recyclerView.setAdapter(contentAdapter);
        // The listeners are set before autoRefresh below, because autoRefresh starts the refresh
        // that reaches onRefresh and then requestFirstPage.
        refreshLayout.setHeaderHeight(70.0F);
        refreshLayout.setOnRefreshListener(v -> onRefresh(v));
        refreshLayout.setOnLoadMoreListener(v -> onLoadMore(v));
        dataLoaded = true;
        refreshLayout.autoRefresh(0, 100, 1.0F);
    }

    private void requestFirstPage() {
        // The value 全部 is turned into an empty string and written back to the label field, so
        // later next-page requests send the empty value too.
        if (label.equals("全部")) {
            label = "";
        }
        // Sends an empty offset for the first page, while requestNextPage sends pageIndex *
        // pageSize; a reply goes to onInitialLoaded and a failure to onInitialError.
        RequestManager.request(new ApiRequest2<>(false,
                CartoonColumnListRecord.Input.buildInput(lzStatus,/*连载状态
                 */address, /*区
                 */label,/*分
                 */pageSize +"", ""),
                v -> onInitialLoaded(v),
                v -> onInitialError(v)));
    }

    //刷新结束时
    private void onLoadFinished() {
    }


    private void scheduleFinishRefresh() {
        // Runs finishRefresh 200 ms later on the Handler's thread. onInitialLoaded and
        // onInitialError also call finishRefresh() directly, so finishRefresh() runs twice per response.
        handler.postDelayed(() -> finishRefresh(), 200L);
    }

    //请求下页
    private void requestNextPage() {
        // With pageSize 20, pageIndex 1 gives offset 20, then 40 after one page is appended; a
        // reply goes to onNextPageLoaded and a failure to onFirstPageError, which keeps load-more
        // open.
        RequestManager.request(new ApiRequest2<>(false,
                CartoonColumnListRecord.Input.buildInput(lzStatus/*连载状态
                */, address/*区
                */, label/*分
                */, pageSize+"",/*每页量
                */pageIndex * pageSize+""),
                v -> onNextPageLoaded(v),
                v -> onFirstPageError(v)));
    }

    private void onHidden() {

    }


    /**
     * Closes only the refresh header; the load-more state is untouched.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
    }


    //数据分类
    static class ListItem {
        /**
         * Type 1 holds a LastUpdateCartoonListRecord.Result, 2 holds null and 3 holds a
         * placeholder string; getItemViewType returns this value.
         */
        public int type;
        public Object data;

        ListItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * 读取3栏选项卡中的内容，调用requestFirstPage，即填入获漫画内容
     * */
    public void onFilterEvent(EventMessages.FilterEvent event) {
        // pageIndex is reset to 1 before the refresh, so a later load-more starts again at offset
        // 20.
        Log.d("main", "onBusEvent.start");
        this.pageIndex = 1;
        dataLoaded = true;
        // Status 全部 becomes an empty string, 连载 becomes 1 and any other value becomes 2; book rows
        // show R.string.over when a cartoon's lzStatus is 2.
        lzStatus = event.status.equals("全部") ? "" : (event.status.equals("连载") ? "1" : "2");
        // Address and label map 全部 to an empty string and otherwise pass through unchanged.
        address = event.address.equals("全部")?"":event.address;
        label = event.label.equals("全部") ? "" : event.label;
        ToastUtil.log("CartoonColumnRackFragment", "str1=" + lzStatus + ",str2=" + address + ",str3=" + label);
        // autoRefresh runs the refresh listener, so the new filters reach requestFirstPage through
        // onRefresh.
        refreshLayout.autoRefresh(0, 100, 1.0F);
    }

    @Override
    public void onVisible() {
        // Nothing happens before the view exists; once it does, onHidden is called, and the
        // dataLoaded check has an empty body.
        if (getView() == null) {
            return;
        }
        onHidden();
        if (dataLoaded) {
        }
    }


    @Override
    public void onClick(View v) {
        // Only the tv_search id is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.tv_search) {
            //搜索
            CartoonNavigator.startActivity(getActivity(), SearchActivity.class);
        }
    }

    //3栏选项卡中一二栏
    private class FirstSelectorAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // The row count follows the static categoryNames1 list filled in initViews.
            return categoryNames1.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            FirstSelectorHolder firstSelectorHolder = (FirstSelectorHolder) holder;
            firstSelectorHolder.textView.setText(AppResUtils.localizeText(getContext(), categoryNames1.get(position)));
            // Only the row at firstIndex is marked selected; the rebind after notifyDataSetChanged
            // in onItemClick moves the mark.
            firstSelectorHolder.textView.setSelected(firstIndex == position);
            // A fresh listener is set on each bind and captures that bind's position.
            firstSelectorHolder.textView.setOnClickListener(v -> onItemClick(position, v));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FirstSelectorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clum_selector_layout_content, null));
        }

        private void onItemClick(@SuppressLint("RecyclerView") int position, View v) {
            // Stores the tap and redraws every row, then refilters with the status from
            // categoryNames1, the address from categoryNames2 and the current label field
            // unchanged.
            firstIndex = position;
            notifyDataSetChanged();
            /**
             * 点击后显示对应选项的漫画清单
             * */
            onFilterEvent(new EventMessages.FilterEvent(categoryNames1.get(firstIndex), categoryNames2.get(secondIndex), label));
        }
    }

    private class SecondSelectorAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return categoryNames2.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            SecondSelectorHolder secondSelectorHolder = (SecondSelectorHolder) holder;
            secondSelectorHolder.textView.setText(AppResUtils.localizeText(getContext(), categoryNames2.get(position)));
            // Only the row at secondIndex is marked selected.
            secondSelectorHolder.textView.setSelected(secondIndex == position);
            secondSelectorHolder.textView.setOnClickListener(v -> onItemClick(position, v));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SecondSelectorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clum_selector_layout_content, null));
        }

        private void onItemClick(@SuppressLint("RecyclerView") int position, View v) {
            // Same flow as the first row, with secondIndex updated instead; both indexes are read
            // on each tap, so the other row's choice is kept.
            secondIndex = position;
            notifyDataSetChanged();
            /**
             * 点击后显示对应选项的漫画清单
             * */
            onFilterEvent(new EventMessages.FilterEvent(categoryNames1.get(firstIndex), categoryNames2.get(secondIndex), label));
        }

    }


    private static class FirstSelectorHolder extends RecyclerView.ViewHolder {

        @ViewInject(id = R.id.tv_sel)
        TextView textView;

        FirstSelectorHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    private static class SecondSelectorHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.tv_sel)
        TextView textView;

        SecondSelectorHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }


    private class ContentAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row type is the ListItem type, which onCreateViewHolder maps back to a holder
            // class.
            return items.get(position).type;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Each text field is set from its value when non-empty, and cleared otherwise.
            if (items.get(position).type == 1) {
                BookViewHolder bookViewHolder = (BookViewHolder) holder;
                // Type-1 rows carry a LastUpdateCartoonListRecord.Result that passed filterValid,
                // so its id is non-empty.
                LastUpdateCartoonListRecord.Result cartoon = (LastUpdateCartoonListRecord.Result) items.get(position).data;
                if (!TextUtils.isEmpty(cartoon.name)) {
                    bookViewHolder.tv_name.setText(AppResUtils.localizeText(getContext(), cartoon.name));
                } else {
                    bookViewHolder.tv_name.setText("");
                }
                if (!TextUtils.isEmpty(cartoon.articleName)) {
                    // Shown as the updateto string followed by the localized articleName.
                    bookViewHolder.tv_num.setText(getActivity().getResources().getString(R.string.updateto) + AppResUtils.localizeText(getContext(), cartoon.articleName));
                } else {
                    bookViewHolder.tv_num.setText("");
                }
                // A URL without the substring http falls back to the ic_holder1 placeholder
                // instead of being loaded.
                if (!TextUtils.isEmpty(cartoon.imgUrl) && cartoon.imgUrl.contains("http")) {
                    ImageLoader.loadImage(getActivity(), cartoon.imgUrl, R.drawable.ic_holder1, bookViewHolder.iv_cover, 0);
                } else {
                    bookViewHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
                }

                if (!TextUtils.isEmpty(cartoon.author)) {
                    bookViewHolder.tv_author_name.setText(getActivity().getResources().getString(R.string.author) + " : " + AppResUtils.localizeText(getContext(), cartoon.author));
                } else {
                    bookViewHolder.tv_author_name.setText("");
                }
                if (!TextUtils.isEmpty(cartoon.longDesc)) {
                    bookViewHolder.tv_desc.setText(HtmlUtils.fromHtml(AppResUtils.localizeText(getContext(),cartoon.longDesc)));
                } else {
                    bookViewHolder.tv_desc.setText("");
                }
                if (!TextUtils.isEmpty(cartoon.lzStatus)) {   //连载 状态位
                    // lzStatus 2 shows the over string; any other non-empty value shows lianzai.
                    bookViewHolder.tv_state.setText( getActivity().getResources().getString(R.string.status) + " : "
                            + AppResUtils.localizeText(getContext(),("2".equals(cartoon.lzStatus)) ? getActivity().getResources().getString(R.string.over) : getActivity().getResources().getString(R.string.lianzai)));
                } else {
                    bookViewHolder.tv_state.setText("");
                }
                // The listener captures this row's cartoon, so a recycled view gets the new
                // cartoon when it is rebound.
                bookViewHolder.ll_root.setOnClickListener(v -> onBookClick(cartoon, v));
            } else if (holder instanceof AdViewHolder) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                // This LayoutParams object is edited in place and reapplied, both here and in the
                // listener callbacks.
                final ViewGroup.LayoutParams adlp = adHolder.adContainer.getLayoutParams();
                // With this condition true, the container starts hidden at 0 by 0 and expands only
                // when onAdLoaded fires; a failed load keeps it collapsed.
                if(NoAdVipUtils.hasWatchAdTimeLimit() && !NoAdVipUtils.isNoAdActive()){
                    //广告时长用完，且非vip状态
                    adHolder.adContainer.setVisibility(View.GONE);
                    adlp.height = 0;
                    adlp.width = 0;
                    // 开始加载 横幅AdBaner
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // A new ad request is made each time this row is bound, including when a
                    // recycled holder is bound again.
                    adHolder.adView.loadAd(adRequest);
                    adHolder.adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the ad is closed.
                            Log.d("test", "adView.onAdClosed2");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                            Log.d("test", "adView.onAdLeftApplication2");
                        }

                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            Log.d("test", "adView.onAdLoaded2");
                            // Restores full width and wrapped height, then shows the container.
                            adlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            adlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            adHolder.adContainer.setVisibility(View.VISIBLE);
                            adHolder.adContainer.setLayoutParams(adlp);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            Log.d("test", "adView.onAdFailedToLoad2.errorCode==="+errorCode);
                            adHolder.adContainer.setVisibility(View.GONE);
                            adlp.height = 0;
                            adlp.width = 0;
                            adHolder.adContainer.setLayoutParams(adlp);
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                            Log.d("test", "adView.onAdOpened2");
                        }
                    });
                }else {
                    // With the condition false, the ad row stays in the list but takes no space.
                    adHolder.adContainer.setVisibility(View.GONE);
                    adlp.height = 0;
                    adlp.width = 0;
                }
                adHolder.adContainer.setLayoutParams(adlp);
            } else {
                // Type-2 rows reach this branch, since type 1 and AdViewHolder rows are handled
                // above.
                NoNetViewHolder noNetViewHolder = (NoNetViewHolder) holder;
                FrameLayout.LayoutParams ll_holder_layoutParams = (FrameLayout.LayoutParams) noNetViewHolder.ll_holder.getLayoutParams();
                int margin;
                // Screens with a density above 2.8 get a 50 dp top margin, and others get 90 dp;
                // dpToPx converts the value to pixels before it is set on the FrameLayout params.
                if( AppResUtils.getDensity() > 2.8f ){
                    margin = 50;
                }else {
                    margin = 90;
                }
                ll_holder_layoutParams.topMargin = AppResUtils.dpToPx(margin);
                noNetViewHolder.ll_holder.setLayoutParams(ll_holder_layoutParams);
                // Retry calls requestFirstPage directly, not through autoRefresh.
                noNetViewHolder.tv_fresh.setOnClickListener(v -> onRetryClick(v));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 1, 2 and 3 are the only values ListItem is built with in this class; any other
            // value returns null.
            switch (viewType) {
                case 1:
                    return new BookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, parent, false));
                case 2:
                    return new NoNetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_net_item, parent, false));
                case 3:
                    AdViewHolder adViewHolder = new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adview2, parent, false));
                    // Each ad holder's AdView is recorded in adViews so that onDestroy can destroy
                    // it.
                    adViews.add(adViewHolder.adView);
                    return adViewHolder;
            }
            return null;
        }

        private void onRetryClick(View v) {
            requestFirstPage();
        }

        private void onBookClick(LastUpdateCartoonListRecord.Result book, View v) {
            // Opens the tapped book, with 0 as the last argument, when the list has rows.
            if (items != null && items.size() > 0) {
                CartoonNavigator.openCartoon(getActivity(), book, 0);
            }
        }
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        AdView adView;
        LinearLayout adContainer;

        AdViewHolder(View v){
            super(v);
            // Finds the AdView and its LinearLayout container by id; ContentAdapter hides and
            // resizes the container, not the AdView itself.
            adView =(AdView) v.findViewById(R.id.ad_view);
            adContainer = (LinearLayout) v.findViewById(R.id.framelayout_google);
        }
    }

    private static class BookViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_state)
        TextView tv_state;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
        @ViewInject(id = R.id.tv_author_name)
        TextView tv_author_name;
        @ViewInject(id = R.id.tv_desc)
        TextView tv_desc;

        BookViewHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    public static class NoNetViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(id = R.id.tv_fresh)
        TextView tv_fresh;
        @ViewInject(id = R.id.ll_holder)
        LinearLayout ll_holder;

        NoNetViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }
}
