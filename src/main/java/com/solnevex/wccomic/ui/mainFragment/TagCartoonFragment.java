/*
 * Shows a grid of cartoons for one tag, with pull-to-refresh and load-more. Both requests send
 * pageSize and the tag field; a refresh replaces cartoons and reveals the two title bars, while a
 * load-more appends the valid rows it gets. Each reply is filtered by removeInvalid before use,
 * and the adapter reads cartoons directly, so every change is followed by notifyDataSetChanged.
 * Tapping a title bar starts a new refresh, and tapping a cell opens the detail screen for that
 * row.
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
import com.solnevex.wccomic.model.record.BiaoQianCartoonListRecord;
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

public class TagCartoonFragment extends BaseFragment2 {

    @ViewInject(id = R.id.listview)
    private GridView listview;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    private TagCartoonAdapter adapter;
    /**
     * Rows asked for per request, sent as a string.
     */
    private int pageSize = 30;
    /**
     * Reset to 1 on each refresh and raised by each load-more that adds rows.
     */
    private int pageIndex = 1;
    /**
     * Two header bars found by id in bindTitles; they stay hidden until a refresh brings rows.
     */
    private LinearLayout titleLayout1, titleLayout2;

    private List<LastUpdateCartoonListRecord.Result> cartoons = new ArrayList<>();
    /**
     * Tag value passed as the second argument to both request builders.
     */
    private String tag = "yy";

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
     * onViewCreated calls this before initView, so both bars exist before any refresh reply
     * reaches onRefreshed; both start hidden, and a tap on either starts the same refresh as a
     * pull.
     */
    private void bindTitles(View rootView) {
        titleLayout1 = (LinearLayout) rootView.findViewById(R.id.tv_title1);
        titleLayout2 = (LinearLayout) rootView.findViewById(R.id.tv_title2);
        titleLayout1.setVisibility(View.GONE);
        titleLayout2.setVisibility(View.GONE);
        titleLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.autoRefresh(200, 100, 1.0F);
            }
        });
        titleLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.autoRefresh(200, 100, 1.0F);
            }
        });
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
     * Ends the load-more animation only; the list and pageIndex are left unchanged.
     */
    private void onLoadFailed(VolleyError error) {
        refreshLayout.finishLoadMore();
    }

    /**
     * Handles a load-more reply: failure ends the footer and shows R.string.fangwenshibai while a
     * context remains, an empty result ends paging without a toast, and otherwise valid rows are
     * appended.
     */
    private void onMoreLoaded(BiaoQianCartoonListRecord response) {
        // 1000 is the success code of the response
        if (response == null || 1000 != response.code) {
            refreshLayout.finishLoadMore();
            // A reply can arrive after the fragment is detached; returning here skips only the
            // toast, since the footer was already finished above.
            if (getContext() == null) {
                return;
            }
            Resources res = getResources();
            if (res == null) {
                return;
            }
            ToastUtil.show(res.getString(R.string.fangwenshibai));
        } else {
            if (response.result == null || response.result.size() <= 0) {
                refreshLayout.finishLoadMoreWithNoMoreData();
                return;
            }

            List<LastUpdateCartoonListRecord.Result> newList = removeInvalid(response.result);
            if (newList.size() > 0) {
                cartoons.addAll(newList);
                pageIndex++;
                adapter.notifyDataSetChanged();
                // Fewer than 20 valid rows ends paging: 30 rows with 2 invalid leave 28 and keep
                // the footer active, while 12 switch it to no-more-data, as does a page with every
                // row removed.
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
    }

    /**
     * Handles the first-page reply; the header is finished in every case, then failure or an empty
     * result leave the current rows in place and toast only while a context is still attached.
     */
    private void onRefreshed(BiaoQianCartoonListRecord response) {
        refreshLayout.finishRefresh();
        if (response == null || 1000 != response.code) {
            if (getContext() == null) {
                return;
            }
            Resources res = getResources();
            if (res == null) {
                return;
            }
            ToastUtil.show(res.getString(R.string.fangwenshibai));
        } else {
            if (response.result == null || response.result.size() <= 0) {
                if (getContext() == null) {
                    return;
                }
                Resources res = getResources();
                if (res == null) {
                    return;
                }
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
                return;
            }

            List<LastUpdateCartoonListRecord.Result> newList = removeInvalid(response.result);
            if (newList.size() > 0) {
                // The response's own filtered list becomes the backing list, and the title bars
                // are shown only now that there are rows to head.
                cartoons = newList;
                titleLayout1.setVisibility(View.VISIBLE);
                titleLayout2.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears any no-more-data state left by a load-more and resets pageIndex before the request is
     * sent; the rows on screen stay until onRefreshed replaces them.
     */
    private void onRefresh(RefreshLayout refreshView) {
        refreshLayout.setNoMoreData(false);
        pageIndex = 1;
        loadFirstPage();
    }

    /**
     * Listeners are registered before autoRefresh so that the refresh it starts reaches onRefresh;
     * automatic load-more and overscroll bounce are both switched off on the layout.
     */
    private void initView() {
        adapter = new TagCartoonAdapter();
        listview.setAdapter(adapter);

        refreshLayout.setHeaderHeight(70.0F);
        refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this::onLoadMore);
        listview.setOnItemClickListener(this::onCartoonClicked);

        refreshLayout.autoRefresh(200, 100, 1.0F);
    }

    /**
     * Sends pageSize and tag; the reply goes to onRefreshed or onRefreshError.
     */
    private void loadFirstPage() {
        RequestManager.request(new ApiRequest2<>(
                false,
                BiaoQianCartoonListRecord.InputHW.buildInput("" + pageSize, tag),
                this::onRefreshed,
                this::onRefreshError));
    }

    /**
     * Called for each load-more pull; replies go to onMoreLoaded, which appends, or onLoadFailed.
     */
    private void loadNextPage() {
        RequestManager.request(new ApiRequest2<>(
                false,
                BiaoQianCartoonListRecord.InputHW.buildInput("" + pageSize,tag),
                this::onMoreLoaded,
                this::onLoadFailed));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the XML root are not applied
        // here; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.chenren_list_tag_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTitles(view);
        initView();
    }

    private static class TagCartoonViewHolder {
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;

        TagCartoonViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }

    private class TagCartoonAdapter extends BaseAdapter {
        /**
         * Cell width is a third of the screen width after taking off 44dp; for example a 1080 px
         * screen at 3x density loses 132 px, leaving 948 / 3 = 316 px, which gives a 415 px cover
         * height.
         */
        private int itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(44)) / 3;
        // cover aspect ratio of about 1:1.314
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
            TagCartoonViewHolder holder;
            // A holder is inflated and bound only for a new cell; a recycled cell reuses the
            // holder stored in its tag.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartoon_item1, null);
                holder = new TagCartoonViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (TagCartoonViewHolder) view.getTag();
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
