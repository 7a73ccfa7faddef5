/*
 * Shows a paged grid of cartoons, each with a cover, a name and its latest article, with
 * pull-to-refresh and load-more. A refresh asks for the first pageSize rows with an empty offset
 * and replaces cartoons, while a load-more asks for pageSize rows at offset pageSize * pageIndex
 * and appends them. Both replies pass through removeInvalid, and pageIndex counts the pages held
 * so that the next offset follows the rows already shown. The inner adapter reads the shared
 * cartoons list directly, so each change to it is followed by notifyDataSetChanged, and tapping a
 * cell opens the detail screen for that row.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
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
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.CartoonInfoAndCatalogActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LastUpdateFragment2 extends BaseFragment2 {

    @ViewInject(id = R.id.listview)
    private GridView listview;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    private LastUpdateAdapter adapter;
    /**
     * Rows asked for per request, sent as a string; it is also the step between load-more offsets.
     */
    private int pageSize = 30;
    /**
     * Pages counted as loaded; it starts at 1 for the first page, so the first load-more asks from
     * offset 30.
     */
    private int pageIndex = 1;

    /**
     * Rows behind the grid, shared with the adapter; a refresh replaces the list object and a
     * load-more appends to it.
     */
    private List<LastUpdateCartoonListRecord.Result> cartoons = new ArrayList<>();

    /**
     * Drops null rows and rows with an empty id in place through the iterator and returns the same
     * list, so callers get the response's own list back, shortened; a list whose rows are all
     * invalid comes back empty.
     */
    private List<LastUpdateCartoonListRecord.Result> removeInvalid(
            List<LastUpdateCartoonListRecord.Result> list) {
        Iterator<LastUpdateCartoonListRecord.Result> it = list.iterator();
        while (it.hasNext()) {
            LastUpdateCartoonListRecord.Result result = it.next();
            if (result == null || TextUtils.isEmpty(result.id)) {
                it.remove();
            }
        }
        return list;
    }

    /**
     * Opens the detail activity for the tapped row, passing the row under "result" and 1 under
     * "chenren_code"; position indexes cartoons directly because the adapter shows cartoons in
     * order.
     */
    private void onCartoonClicked(AdapterView<?> parent, View view, int position, long id) {
        if (cartoons != null && cartoons.size() > 0) {
            LastUpdateCartoonListRecord.Result chenrenResult = cartoons.get(position);
            if (chenrenResult != null) {
                Intent intent = new Intent(getActivity(),
                        CartoonInfoAndCatalogActivity.class);
                intent.putExtra("result", chenrenResult);
                intent.putExtra("chenren_code", 1);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
            }
        }
    }

    /**
     * Ends the load-more animation only; cartoons and pageIndex stay as they were, so pulling
     * again asks for the same offset.
     */
    private void onLoadFailed(VolleyError error) {
        refreshLayout.finishLoadMore();
        getResources();
    }

    /**
     * Handles a load-more reply three ways: failure keeps the list and shows
     * R.string.fangwenshibai, an empty result ends paging with a toast, and otherwise valid rows
     * are appended.
     */
    private void onMoreLoaded(LastUpdateCartoonListRecord response) {
        // 1000 is the success code of the response
        if (response == null || 1000 != response.code) {
            refreshLayout.finishLoadMore();
            Resources res = getResources();
            if (res == null) {
                return;
            }
            ToastUtil.show(res.getString(R.string.fangwenshibai));
        } else {
            // An empty page ends paging: the footer stays in the no-more-data state until
            // onRefresh clears it.
            if (response.result == null || response.result.size() <= 0) {
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
                return;
            }

            List<LastUpdateCartoonListRecord.Result> newList = removeInvalid(response.result);
            if (newList.size() > 0) {
                cartoons.addAll(newList);
                // The page is counted only when it added rows, so a page whose rows were all
                // removed neither moves the offset nor grows the list.
                pageIndex++;
                adapter.notifyDataSetChanged();
                // Fewer than 20 valid rows is taken as the last page: 30 rows with 4 invalid leave
                // 26 and paging goes on, while 15 valid rows end it, as does a page with every row
                // removed.
                if (newList.size() >= 20) {
                    refreshLayout.finishLoadMore();
                    return;
                }
            }
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void onLoadMore(RefreshLayout refreshView) {
        loadNextPage();
    }

    private void onRefreshError(VolleyError error) {
        refreshLayout.finishRefresh();
        getResources();
    }

    /**
     * Handles the first-page reply; the refresh header is finished in every case, then failure or
     * an empty result keep the current rows and only show a toast.
     */
    private void onRefreshed(LastUpdateCartoonListRecord response) {
        refreshLayout.finishRefresh();
        if (response == null || 1000 != response.code) {
            Resources res = getResources();
            if (res == null) {
                return;
            }
            ToastUtil.show(res.getString(R.string.fangwenshibai));
        } else {
            if (response.result == null || response.result.size() <= 0) {
                Resources res = getResources();
                if (res == null) {
                    return;
                }
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
                return;
            }

            List<LastUpdateCartoonListRecord.Result> newList = removeInvalid(response.result);
            if (newList.size() > 0) {
                // The response's own filtered list becomes the backing list; it is not copied.
                cartoons = newList;
                // Reset only once the first page is in, so the next more-page asks from offset 30
                // again; a failed refresh keeps the offset of the rows still shown.
                pageIndex = 1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onRefresh(RefreshLayout refreshView) {
        // Clears a no-more-data state that an earlier load-more may have set, so the footer can
        // load again after this refresh.
        refreshView.setNoMoreData(false);
        // pageIndex is reset in onRefreshed when the first page arrives.
        loadFirstPage();
    }

    /**
     * Runs from onViewCreated after the superclass call and needs listview and refreshLayout set;
     * the listeners are registered before autoRefresh so that the refresh it starts reaches
     * onRefresh and loads the first page.
     */
    private void initView() {
        adapter = new LastUpdateAdapter();
        listview.setAdapter(adapter);

        refreshLayout.setHeaderHeight(70.0F);
        refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this::onLoadMore);
        listview.setOnItemClickListener(this::onCartoonClicked);

        refreshLayout.autoRefresh(200, 100, 1.0F);
    }

    /**
     * The empty second argument asks for the first page; the reply goes to onRefreshed or
     * onRefreshError.
     */
    private void loadFirstPage() {
        RequestManager.request(new ApiRequest2<>(
                false,
                LastUpdateCartoonListRecord.InputHW.buildInput("" + pageSize, ""),
                this::onRefreshed,
                this::onRefreshError));
    }

    /**
     * The offset is pageSize * pageIndex: with pageIndex 1 the request asks for 30 rows from
     * offset 30, and once that page is appended pageIndex is 2 and the next request asks from 60;
     * replies go to onMoreLoaded or onLoadFailed.
     */
    private void loadNextPage() {
        RequestManager.request(new ApiRequest2<>(
                false,
                LastUpdateCartoonListRecord.InputHW.buildInput("" + pageSize, "" + (pageSize * pageIndex)),
                this::onMoreLoaded,
                this::onLoadFailed));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the XML root are not applied
        // here; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.chenren_list_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private static class LastUpdateViewHolder {
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;

        LastUpdateViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }

    private class LastUpdateAdapter extends BaseAdapter {
        /**
         * Cell width is a third of the screen width after taking off 44dp; for example a 1080 px
         * screen at 3x density loses 132 px, leaving 948 / 3 = 316 px.
         */
        private int itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(44)) / 3;
        /**
         * Cover height is width / 0.761, truncated: 316 px wide gives 415 px high.
         */
        private int itemHeight = (int) (itemWidth / 0.761d);

        public LastUpdateCartoonListRecord.Result getResult(int position) {
            return cartoons.get(position);
        }

        @Override
        public int getCount() {
            return cartoons == null ? 0 : cartoons.size();
        }

        @Override
        public Object getItem(int position) {
            return getResult(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler works from position, not id.
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LastUpdateViewHolder holder;
            // A holder is inflated and bound only for a new cell; a recycled cell reuses the
            // holder stored in its tag.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartoon_item1, null);
                holder = new LastUpdateViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (LastUpdateViewHolder) view.getTag();
            }

            // Sizes are set on every bind; the casts require ll_root to sit in a FrameLayout and
            // iv_cover in a LinearLayout within cartoon_item1.
            FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) holder.ll_root.getLayoutParams();
            flParams.width = itemWidth;
            holder.ll_root.setLayoutParams(flParams);

            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.iv_cover.getLayoutParams();
            llParams.height = itemHeight;
            holder.iv_cover.setLayoutParams(llParams);

            LastUpdateCartoonListRecord.Result result = getResult(position);
            // Missing fields are set to empty text so a recycled cell does not keep the previous
            // row's name.
            if (!TextUtils.isEmpty(result.name)) {
                holder.tv_name.setText(AppResUtils.localizeText(getActivity(), result.name));
            } else {
                holder.tv_name.setText("");
            }
            if (!TextUtils.isEmpty(result.articleName)) {
                Resources resources = getResources();
                if (resources != null) {
                    holder.tv_num.setText(resources.getString(R.string.updateto) + AppResUtils.localizeText(getActivity(), result.articleName));
                }
            } else {
                holder.tv_num.setText("");
            }
            // Only URLs containing "http" go to the loader, with ic_holder1 as placeholder;
            // anything else shows the placeholder directly.
            if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {
                ImageLoader.loadImage(parent.getContext(), result.imgUrl, R.drawable.ic_holder1, holder.iv_cover, 1);
            } else {
                holder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }
            return view;
        }
    }

}
