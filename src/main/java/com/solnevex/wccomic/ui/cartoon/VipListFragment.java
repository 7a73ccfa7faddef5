/*
 * Shows a gold-category cartoon list under a title bar, with pull-to-refresh and load-more handled
 * by a SmartRefreshLayout. onViewCreated wires the title buttons, then setupListView attaches the
 * adapter and listeners and starts an automatic refresh. That refresh resets pageNum and the
 * no-more-data flag and requests pageSize items for the category. A refresh response replaces
 * results, while a load-more response appends to it and advances pageNum; both drop entries
 * without an id and notify the adapter, which reads results by position. Every response and error
 * handler first returns if there is no activity, then ends the matching refresh or load-more
 * state.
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
import com.solnevex.wccomic.model.record.BiaoQianCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseFragment;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VipListFragment extends BaseFragment {

    @ViewInject(id = R.id.listview)
    private ListView listview;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(id = R.id.tv_title_title)
    private TextView tv_title_title;

    @ViewInject(id = R.id.tv_title_back)
    private TextView tv_title_back;
    @ViewInject(id = R.id.tv_title_right)
    private TextView tv_title_right;
    @ViewInject(id = R.id.tv_title2)
    private LinearLayout tv_title2;

    private VipAdapter adapter;

    /**
     * Sent as the string "30" with every request.
     */
    private int pageSize = 30;

    /**
     * Reset to 1 by onRefreshRequested and raised by one in onMoreLoaded each time a page adds
     * valid entries.
     */
    private int pageNum = 1;

    /**
     * Backs VipAdapter and onItemClick. A refresh replaces it with the filtered response list, and
     * a load-more appends to it.
     */
    private List<LastUpdateCartoonListRecord.Result> results = new ArrayList<>();
    /**
     * The category value sent with every request.
     */
    private String category = "gold888";


    // Removes null entries and entries without an id
    private List<LastUpdateCartoonListRecord.Result> filterValid(List<LastUpdateCartoonListRecord.Result> list) {
        // Removal goes through the iterator, so the response's own list is changed and then
        // returned.
        Iterator<LastUpdateCartoonListRecord.Result> iterator = list.iterator();
        while (iterator.hasNext()) {
            LastUpdateCartoonListRecord.Result result = iterator.next();
            if (result == null || TextUtils.isEmpty(result.id)) {
                iterator.remove();
            }
        }
        return list;
    }

    /**
     * The ListView position indexes results directly; a tap on an empty or null list is ignored.
     */
    private void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (results != null && results.size() > 0) {
            LastUpdateCartoonListRecord.Result result = results.get(position);
            if (result != null) {
                CartoonNavigator.openCartoon(getActivity(), result, 1);

            }
        }
    }
    private class VipAdapter extends BaseAdapter {
        /**
         * The banner width is 430/480 of the screen width and its height is 0.45 of that. A 1080
         * px screen gives 967 px wide and 435 px tall after the int casts.
         */
        private int itemWidth = (int) (ScreenUtil.getScreenWidth() * 430 / 480f);
        private int itemHeight = (int) (itemWidth * 0.45);

        public LastUpdateCartoonListRecord.Result getResult(int position) {
            return results.get(position);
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
            // Every row reports id 0; onItemClick ignores the id and uses the position.
            return 0;
        }


        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VipItemHolder viewHolder;
            // A new row is inflated and its holder is stored as the view tag; a reused row gets
            // its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_one, null);
                viewHolder = new VipItemHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VipItemHolder) convertView.getTag();
            }

            // Cover height is set on every bind; the cast assumes item_iv sits in a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.item_iv.getLayoutParams();
            params.height = itemHeight;
            viewHolder.item_iv.setLayoutParams(params);

            LastUpdateCartoonListRecord.Result cartoon = getResult(position);
            if (!TextUtils.isEmpty(cartoon.name)) {
                viewHolder.item_title.setText(AppResUtils.localizeText(getActivity(), cartoon.name));
            } else {
                viewHolder.item_title.setText("");
            }
            // The longDesc text is shown after the R.string.updateto text. With no longDesc the
            // field is cleared, so a reused row shows no stale text.
            if (!TextUtils.isEmpty(cartoon.longDesc)) {
                if (getResources() != null) {

                    viewHolder.tv_num.setText(getResources().getString(R.string.updateto) + AppResUtils.localizeText(getActivity(), cartoon.longDesc));
                }
            } else {
                viewHolder.tv_num.setText("");
            }


            // This row uses imgUrl2, not imgUrl, and loads it only when it contains "http";
            // otherwise the ic_holder1 placeholder is set.
            if (!TextUtils.isEmpty(cartoon.imgUrl2) && cartoon.imgUrl2.contains("http")) {
                ImageLoader.loadImage(getActivity(), cartoon.imgUrl2, R.drawable.ic_holder1, viewHolder.item_iv, 1);
            } else {
                viewHolder.item_iv.setImageResource(R.drawable.ic_holder1);
            }
            String lzStatus;
            // A status of "2" shows the localized R.string.over text, and any other non-empty
            // status shows the localized R.string.lianzai text. An empty status shows
            // R.string.lianzai without localizeText.
            if (!TextUtils.isEmpty(cartoon.lzStatus) ) {
                lzStatus= "2".equals(cartoon.lzStatus)?  AppResUtils.localizeText(getActivity(),getResources().getString(R.string.over)) :   AppResUtils.localizeText(getActivity(),getResources().getString(R.string.lianzai)) ;
            }else{
                lzStatus =  getResources().getString(R.string.lianzai);
            }
            viewHolder.tv_status.setText(lzStatus );


            return convertView;
        }
    }
    private static class VipItemHolder {
        @ViewInject(id = R.id.item_title)
        TextView item_title;
        @ViewInject(id = R.id.item_iv)
        ImageView item_iv;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
        @ViewInject(id = R.id.tv_status)
        TextView tv_status;
        @ViewInject(id = R.id.one_ll)
        LinearLayout one_ll;
        VipItemHolder(View itemView) {
            ViewInjector.injectView(this, itemView);
        }
    }

    private void onLoadMoreError(VolleyError error) {
        // With no activity it returns before finishLoadMore, leaving the load-more state as it is.
        if (getActivity() == null) return;
        refreshLayout.finishLoadMore();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    /**
     * Code 1000 with valid records appends them and advances pageNum. A page of at least 20 valid
     * records then calls refreshLayout.finishLoadMore() and returns, and a shorter page calls
     * refreshLayout.finishLoadMoreWithNoMoreData(). An empty result calls finishLoadMoreWithNoMoreData() with an info toast. A null record or any other
     * code calls finishLoadMore() with an error toast, the same as onLoadMoreError.
     */
    private void onMoreLoaded(BiaoQianCartoonListRecord record) {
        if (getActivity() == null) return;
        if (record != null && 1000 == record.code ) {
            if (record.result != null && record.result.size() > 0) {

                List<LastUpdateCartoonListRecord.Result> list = filterValid(record.result);
                if (list.size() > 0) {
                    results.addAll(list);
                    pageNum++;
                    adapter.notifyDataSetChanged();
                    // The cut-off is 20 while pageSize is 30. With 25 valid entries, load-more
                    // stays open; with 12, they are appended and load-more is ended. If filtering
                    // leaves nothing, nothing is appended, pageNum stays put, and
                    // finishLoadMoreWithNoMoreData runs without a toast.
                    if (list.size() >= 20 ) {
                        refreshLayout.finishLoadMore();
                        return;
                    }
                }
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else {
            refreshLayout.finishLoadMore();
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }

    }
    private void onLoadMoreRequested(RefreshLayout refreshController) {
        loadMoreData();
    }
              private void  initTitleBar(){
                  // Back finishes the hosting activity; the title text goes through localizeText
                  // before it is shown.
                  tv_title_back.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          getActivity().finish();
                      }
                  });
                  tv_title_title.setText(AppResUtils.localizeText(getActivity(),"金币专区"));
                    tv_title_right.setVisibility(View.VISIBLE);
                  tv_title_right.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          // The right title button and tv_title2 both make the same
                          // refreshLayout.autoRefresh(200, 100, 1.0F) call that setupListView uses for the
                          // first load.
                          refreshLayout.autoRefresh(200, 100, 1.0F);
                      }
                  });
                  tv_title2.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          refreshLayout.autoRefresh(200, 100, 1.0F);
                      }
                  });
              }
    /**
     * Ends the refresh animation and shows the R.string.fangwenshibai toast, keeping whatever
     * results were shown before.
     */
    private void onRefreshError(VolleyError error) {
        if (getActivity() == null) return;
        refreshLayout.finishRefresh();
        if (getResources() != null) {

            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    private void onRefreshed(BiaoQianCartoonListRecord record) {
        if (getActivity() == null) return;
        // refreshLayout.finishRefresh() runs before record is checked, so it is called for every refresh
        // response.
        refreshLayout.finishRefresh();
        // Code 1000 with valid entries replaces results; if filtering removes every entry, the old
        // list stays and no toast is shown. An empty result shows R.string.zsmeiyoushuju, and a
        // null record or any other code shows R.string.fangwenshibai.
        if (record != null && 1000 == record.code ) {
            if (record.result != null   && record.result.size() > 0){
                List<LastUpdateCartoonListRecord.Result> list = filterValid(record.result);
                if (list.size() > 0) {
                    // Assigning rather than adding drops the earlier pages, which is what makes
                    // this a reset; later load-more calls append to this same list.
                    results = list;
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
     * pageNum goes back to 1 and refreshLayout.setNoMoreData(false) is called before the new request is sent.
     */
    private void onRefreshRequested(RefreshLayout refreshController) {

        refreshLayout.setNoMoreData(false);

        pageNum = 1;

        refreshData();
    }
    private void setupListView() {
        adapter = new VipAdapter();
        listview.setAdapter(adapter);

        refreshLayout.setHeaderHeight(70.0F);
        // The listeners are set before the autoRefresh call at the end, so the first refresh finds
        // the refresh listener already in place.
        refreshLayout.setOnRefreshListener(refreshController ->  onRefreshRequested(refreshController));
        refreshLayout.setEnableOverScrollBounce(false);
        // Automatic load-more at the end of the list is turned off, so onLoadMoreRequested runs
        // only when the layout's load-more is triggered.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(refreshController ->  onLoadMoreRequested(refreshController));

        // Taps are routed to onItemClick, which opens the tapped cartoon by position.
        listview.setOnItemClickListener((parent, view, position, id) -> this.onItemClick(parent, view, position, id));
        //首次请求数据
        refreshLayout.autoRefresh(200, 100, 1.0F);
    }
    private void refreshData() {
        // Requests pageSize items for the category; the response goes to onRefreshed and a failure
        // to onRefreshError.
        RequestManager.request(new ApiRequest2<>(false, BiaoQianCartoonListRecord.InputHW.buildInput(pageSize+"",category), (BiaoQianCartoonListRecord record) -> this.onRefreshed(record), (VolleyError error) -> this.onRefreshError(error)));
    }

    private void loadMoreData() {
        // Builds the same input as refreshData; only the callbacks differ, routing to onMoreLoaded
        // and onLoadMoreError.
        RequestManager.request(new ApiRequest2<>(false, BiaoQianCartoonListRecord.InputHW.buildInput(pageSize+"",category), (BiaoQianCartoonListRecord record) -> this.onMoreLoaded(record), (VolleyError error) -> this.onLoadMoreError(error)));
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
        // initTitleBar runs first, then setupListView, whose last step starts the first refresh.
        initTitleBar();
        setupListView();
    }



}
