/*
 * Shows a pull-to-refresh list of VIP cartoons and opens the one the user taps. onViewCreated sets
 * up the title bar and the list, then starts an automatic refresh. Refresh and load-more both send
 * a list request built from pageSize and vipKey. Their success callbacks run a non-empty result
 * through filterValidResults, then either replace or extend the shared records list. The inner
 * VipAdapter reads records on every getCount and getView, so each change to records is followed by
 * notifyDataSetChanged. Once the fragment has an activity, each callback ends the refresh or
 * load-more state.
 */
package com.solnevex.wccomic.ui.cartoon;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.model.record.BiaoQianCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord.Result;
import com.solnevex.wccomic.ui.base.BaseFragment;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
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

public class VipListFragment2 extends BaseFragment {
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(id = R.id.listview)
    private ListView listview;
    private VipAdapter adapter;
    /**
     * pageSize goes into every request input. pageIndex is reset to 1 on refresh and incremented
     * after each load-more page that keeps at least one valid item.
     */
    private int pageSize = 30, pageIndex = 1;
    /**
     * Backs VipAdapter and openCartoon. A refresh swaps in the filtered response list itself,
     * while a load-more appends to it.
     */
    private List<Result> records = new ArrayList<>();
    /**
     * Passed as the second argument of buildInput on both refresh and load-more requests.
     */
    private String vipKey = "vip888";
    int loadState = 0;


    @ViewInject(id = R.id.tv_title_back)
    private TextView tv_title_back;
    @ViewInject(id = R.id.tv_title_title)
    private TextView tv_title_title;
    @ViewInject(id = R.id.tv_title_right)
    private TextView tv_title_right;
    @ViewInject(id = R.id.tv_title2)
    private LinearLayout tv_title2;


    /**
     * Holds the views of one item_vip_one row. ViewInjector fills the annotated fields from the
     * row view, so each id must exist in that layout.
     */
    private static class VipItemHolder {
        @ViewInject(id = R.id.item_iv)
        ImageView item_iv;
        @ViewInject(id = R.id.item_title)
        TextView item_title;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
        @ViewInject(id = R.id.one_ll)
        LinearLayout one_ll;
        @ViewInject(id = R.id.tv_status)
        TextView tv_status;

        VipItemHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.vip_list_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        initList();

    }


    /**
     * Back closes the host activity. Both the right title text and tv_title2 start the same
     * animated refresh that the list uses when it is first shown.
     */
    private void initTitleBar() {
        tv_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tv_title_title.setText(AppResUtils.localizeText(getActivity(), "VIP专区"));
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh(200, 100, 1f);
            }
        });
        tv_title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh(200, 100, 1f);
            }
        });
    }

    /**
     * Auto load-more is off, so more pages load only when the user pulls up. The final autoRefresh
     * shows the header and fires the refresh listener, which sends the first request.
     */
    private void initList() {
        adapter = new VipAdapter();
        listview.setAdapter(adapter);


        refreshLayout.setHeaderHeight(70f);
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> refresh(layout));
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> loadMore(layout));


        listview.setOnItemClickListener((parent, view, position, id) -> {
            openCartoon(parent, view, position, id);
        });

        refreshLayout.autoRefresh(200, 100, 1f);
    }

    /**
     * position indexes records directly, which holds as long as the list has no header views. A
     * null entry opens nothing.
     */
    private void openCartoon(AdapterView<?> parent, View view, int position, long id) {
        if (records != null && records.size() > 0) {
            Result result = records.get(position);
            if (result != null) {
                CartoonNavigator.openCartoon(getActivity(), result, 1);
            }
        }
    }

    private void loadMore(RefreshLayout layout) {
        requestMore();
    }

    /**
     * The no-more-data flag must be cleared because a short or empty load-more page sets it;
     * without the reset the footer would keep reporting no more data after a refresh.
     */
    private void refresh(RefreshLayout layout) {
        refreshLayout.setNoMoreData(false);
        pageIndex = 1;
        requestRefresh();
    }

    /**
     * Both lambdas hand off to methods that check getActivity() before touching views.
     */
    private void requestRefresh() {
        RequestManager.request(new ApiRequest2<BiaoQianCartoonListRecord>(false, BiaoQianCartoonListRecord.InputHW.buildInput(pageSize + "", vipKey),
                record -> {
                    handleRefreshResult(record);
                },
                error -> {
                    onRefreshError(error);
                }));
    }

    /**
     * Uses the same input as requestRefresh, page size and vipKey. The result is appended instead
     * of replacing the list.
     */
    private void requestMore() {
        RequestManager.request(new ApiRequest2<BiaoQianCartoonListRecord>(false, BiaoQianCartoonListRecord.InputHW.buildInput(pageSize + "", vipKey),
                record -> {
                    handleMoreResult(record);
                },
                error -> {
                    onMoreError(error);
                }));
    }

    private void handleRefreshResult(BiaoQianCartoonListRecord record) {
        if (getActivity() == null) return;
        refreshLayout.finishRefresh();
        // Only code 1000 counts as success. finishRefresh() runs first, whatever the outcome, as it does in
        // onRefreshError.
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<Result> filterValidResults = filterValidResults(record.result);
                // A non-empty response whose entries are all invalid changes nothing and shows no
                // toast, so the previous list stays on screen.
                if (filterValidResults.size() > 0) {
                    // Takes the filtered list object itself, which is the response's own list, so
                    // later load-more pages are appended into it.
                    records = filterValidResults;
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (getResources() != null)
                    ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else {
            if (getResources() != null)
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }


    private void onRefreshError(VolleyError error) {
        if (getActivity() == null) return;
        refreshLayout.finishRefresh();
        if (getResources() != null)
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }


    private void handleMoreResult(BiaoQianCartoonListRecord record) {
        if (getActivity() == null) return;
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<Result> filterValidResults = filterValidResults(record.result);
                if (filterValidResults.size() > 0) {
                    records.addAll(filterValidResults);
                    pageIndex++;
                    adapter.notifyDataSetChanged();
                    // The 20 is counted after filtering, not against pageSize. A 30-item page with
                    // 11 invalid entries leaves 19 and takes the finishLoadMoreWithNoMoreData() branch.
                    if (filterValidResults.size() >= 20) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    // Every entry was filtered out, so this is treated like an empty page but
                    // without the toast.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else {
            // A non-1000 code gets the same finishLoadMore() call as a network error, not the finishLoadMoreWithNoMoreData() call used for
            // an empty page.
            refreshLayout.finishLoadMore();
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    private void onMoreError(VolleyError error) {
        if (getActivity() == null) return;
        refreshLayout.finishLoadMore();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }


    /**
     * Removes null entries and entries with an empty id in place through the iterator, then
     * returns the same list, so the caller's response list is changed. For [A(id "5"), null, B(id
     * "")] only A remains. The list's iterator must support remove.
     */
    private List<Result> filterValidResults(List<Result> results) {
        Iterator<Result> iterator = results.iterator();
        while (iterator.hasNext()) {
            Result next = iterator.next();
            if (next == null || TextUtils.isEmpty(next.id)) {
                iterator.remove();
            }
        }
        return results;
    }

    private class VipAdapter extends BaseAdapter {
        /**
         * Rows are sized from the screen width: at 1080 px, itemWidth is 1080 * 430 / 480 = 967
         * and itemHeight is (int) (967 * 0.45) = 435. Only the height is applied, to the cover
         * image.
         */
        private int itemWidth = (int) (ScreenUtil.getScreenWidth() * 430 / 480f);
        private int itemHeight = (int) (itemWidth * 0.45);

        public Result getRecord(int position) {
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
            // Every row reports id 0, so the id passed to the item click listener carries no
            // information, and openCartoon relies on position.
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row is inflated only when convertView is null, and its
            // holder is kept in the view's tag so later calls skip the lookups.
            VipItemHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_one, null);
                holder = new VipItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (VipItemHolder) convertView.getTag();
            }

            // The cast requires the cover image's parent in item_vip_one to be a FrameLayout. The
            // height is set again on every bind.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.item_iv.getLayoutParams();
            layoutParams.height = itemHeight;
            holder.item_iv.setLayoutParams(layoutParams);


            Result result = getRecord(position);

            // Each field is set on both branches, because a recycled row would otherwise keep the
            // previous item's text.
            if (!TextUtils.isEmpty(result.name)) {
                holder.item_title.setText(AppResUtils.localizeText(getActivity(), result.name));
            } else {
                holder.item_title.setText("");
            }
            if (!TextUtils.isEmpty(result.longDesc) && getResources() != null) {
                holder.tv_num.setText(getResources().getString(R.string.updateto) + AppResUtils.localizeText(getActivity(), result.longDesc));
            } else {
                holder.tv_num.setText("");
            }

            // Only URLs containing "http" go to ImageLoader. Anything else shows the ic_holder1
            // placeholder, which is also passed as the loading placeholder.
            if (TextUtils.isEmpty(result.imgUrl2) || !result.imgUrl2.contains("http")) {
                holder.item_iv.setImageResource(R.drawable.ic_holder1);
            } else {
                ImageLoader.loadImage(getActivity(), result.imgUrl2, R.drawable.ic_holder1, holder.item_iv, 1);
            }
            String localizeText = "";
            // The status string "2" selects R.string.over, and any other non-empty value selects
            // R.string.lianzai. An empty status also gets lianzai, but without localizeText.
            if (!TextUtils.isEmpty(result.lzStatus)) {
                localizeText = "2".equals(result.lzStatus) ? AppResUtils.localizeText(getActivity(), getResources().getString(R.string.over)) : AppResUtils.localizeText(getActivity(), getResources().getString(R.string.lianzai));
            } else {
                localizeText = getResources().getString(R.string.lianzai);
            }
            holder.tv_status.setText(localizeText);
            return convertView;
        }


    }
}
