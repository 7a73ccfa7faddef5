/*
 * Builds a scrolling page with an optional banner carousel on top and, below it, a three-column
 * grid of cartoon sections that are fetched one section at a time. initViews wires a
 * SmartRefreshLayout around a RecyclerView. A refresh runs reloadList, then initTabs, then
 * requestCartoonList for the first section code. Each load-more step moves to the next code until
 * the third. Each response appends rows to the instance list items, and refreshItemList copies
 * them into the static itemList and rebuilds the static sectionStarts, which the adapter and
 * SpacingItemDecoration both read. Banners load only when the "is_adult" preference is set, and a
 * banner click acts on its contentType.
 */
package com.solnevex.wccomic.ui.cartoon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.common.util.NetworkUtils;
import com.solnevex.wccomic.BannerAppService;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.BannerListRecord;
import com.solnevex.wccomic.model.record.BiaoQianCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.BiaoQianActivity;
import com.solnevex.wccomic.ui.ChenRenMainActivity;
import com.solnevex.wccomic.ui.LoginAndRegistActivity;
import com.solnevex.wccomic.ui.RankChenRenActivity;
import com.solnevex.wccomic.ui.SearchActivity;
import com.solnevex.wccomic.ui.UpdateListActivity;
import com.solnevex.wccomic.ui.base.BaseFragment;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AppInstallUtil;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.CheckDialog;
import com.solnevex.wccomic.util.DataUtil;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.PermissionUtil;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.wedjet.AutoRollLayout;
import com.solnevex.wccomic.wedjet.WrapContentHeightViewPager;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;
import com.solnevex.wccomic.wedjet.viewflow.BannerAdapter;
import com.solnevex.wccomic.wedjet.viewflow.CircleFlowIndicator;
import com.solnevex.wccomic.wedjet.viewflow.MyViewFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click handler for the injected back and search views, and as an AutoRollLayout
 * listener whose two callbacks do nothing here.
 */
public class CartoonChenRenFragment extends BaseFragment implements View.OnClickListener, AutoRollLayout.AutoRollListener {
    /**
     * Rows built up across the section responses of the current refresh, in display order. The
     * adapter never reads this list directly; it sees a copy only after refreshItemList runs.
     */
    private List<CartoonItem> items = new ArrayList<>();

    private BannerAdapter bannerAdapter = null;
    @ViewInject(id = R.id.viewflow)
    private MyViewFlow viewflow;
    @ViewInject(id = R.id.tab_rl)
    private RelativeLayout tab_rl;
    @ViewInject(id = R.id.circleFlowIndicator)
    private CircleFlowIndicator circleFlowIndicator;
    @ViewInject(id = R.id.item_banner)
    private LinearLayout banner_ll;
    private String[] titles;

    TabPagerAdapter adapter;

    private CartoonAdapter mAdapter;
    /**
     * Both lists are static, so every instance of this fragment class shares them. The adapter,
     * its span lookup and SpacingItemDecoration all index itemList by adapter position.
     * sectionStarts holds, for each HEAD_VIEW row, the index just after it.
     */
    private static List<Integer> sectionStarts = new ArrayList<>();
    private static List<CartoonItem> itemList = new ArrayList<>();
    /**
     * Message code the handler reacts to. It also serves as the case label in handleMessage, which
     * is why it has to be a constant.
     */
    private final int loadStep = 2;

    /**
     * Delays the banner request through the main looper, so loadBanners runs only after
     * onViewCreated has finished initViews.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case loadStep:
                    loadBanners();
                    break;
            }
        }
    };

    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    /**
     * The section code of the request in flight, one of readWays, paired with its display title in
     * currentName. Both start at index 0 in initTabs and move forward in the load-more listener.
     */
    private String currentPage = "";
    private String currentName = "";
    /**
     * The two pages shown by the TAB_PAGER row. TabPagerAdapter serves them by index, so the order
     * here matches the tv_tab1/tv_tab2 order that updateTabSelection uses.
     */
    private List<? extends BaseFragment2> biaoQianFragments;
    private String[] readWays;
    @ViewInject(id = R.id.nestedScrollview)
    private NestedScrollView nestedScrollview;
    @ViewInject(id = R.id.chengren)
    LinearLayout chengren;
    @ViewInject(id = R.id.chengren_iv)
    ImageView chengren_iv;

    public CartoonChenRenFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The banner waiting for the storage permission. The grid click handler sets it before the
     * permission request, and onRequestPermissionsResult downloads it once the grant comes back.
     */
    BannerListRecord.Result pendingBanner = null;

    private static class TabPagerViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.arl)
        AutoRollLayout autoRollLayout;
        @ViewInject(id = R.id.iv_qq_num)
        ImageView iv_qq_num;
        @ViewInject(id = R.id.rl_title)
        RelativeLayout rl_title;
        @ViewInject(id = R.id.tv_more)
        TextView tv_more;
        @ViewInject(id = R.id.tv_tab1)
        TextView tv_tab1;
        @ViewInject(id = R.id.tv_tab2)
        TextView tv_tab2;
        @ViewInject(id = R.id.tv_title)
        TextView tv_title;
        @ViewInject(id = R.id.view_hua_lianzai)
        TextView view_hua_lianzai;
        @ViewInject(id = R.id.view_hua_over)
        TextView view_hua_over;
        @ViewInject(id = R.id.view_pager)
        WrapContentHeightViewPager view_pager;
        @ViewInject(id = R.id.view_tab1)
        LinearLayout view_tab1;

        TabPagerViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }


    /**
     * Starts a fresh first section. It builds the two child fragments under the child fragment
     * manager, because they live inside this fragment's pager. It then makes a new pager adapter,
     * resets the section cursor to index 0 and requests that list. readWays and titles must
     * already be set by initViews.
     */
    public void initTabs() {
        FragmentManager manager = getChildFragmentManager();
        biaoQianFragments = Arrays.asList(LastUpdateFragment.newInstance(getString(R.string.lianzai)), TagCartoonFragment.newInstance("s5"));
        adapter = new TabPagerAdapter(manager);
        currentPage = readWays[0];
        currentName = titles[0];
        requestCartoonList();
    }

    /**
     * Stops both the pull-to-refresh and load-more indicators. Every list result, success or
     * error, ends here through refreshItemList.
     */
    private void finishRefreshing() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Footer row of a section. Its "more" text opens the section's full list via onTabMoreClick.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.tv_more)
        TextView tv_more;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    public static class CartoonViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;

        CartoonViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    class ItemOneViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.item_iv)
        ImageView item_iv;
        @ViewInject(id = R.id.item_title)
        TextView item_title;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
        @ViewInject(id = R.id.tv_status)
        TextView tv_status;
        @ViewInject(id = R.id.one_ll)
        LinearLayout one_ll;

        ItemOneViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    /**
     * Full-width row with a reload button. onReloadClick restarts the whole list from the first
     * section.
     */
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

    /**
     * Section title row. Tapping it opens the section's list page with the section code held in
     * the row payload.
     */
    private static class BannerHeadViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.arl)
        AutoRollLayout autoRollLayout;
        @ViewInject(id = R.id.iv_qq_num)
        ImageView iv_qq_num;
        @ViewInject(id = R.id.view_tab1)
        LinearLayout view_tab1;
        @ViewInject(id = R.id.tv_title)
        TextView tv_title;
        @ViewInject(id = R.id.rl_title)
        RelativeLayout rl_title;

        BannerHeadViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }


    /**
     * Adds horizontal insets to the three-column cartoon cards so each column gets its own
     * left/right gap. Full-width rows get zero insets.
     */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int leftGap, rightGap;

        SpacingItemDecoration(int leftGap, int rightGap) {
            this.leftGap = leftGap;
            this.rightGap = rightGap;
        }

        @Override
        public void getItemOffsets(final Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reads the layout position and looks it up in the static itemList, so the decoration
            // is only correct while itemList matches what the adapter last bound.
            final int itemPosition = parent.getChildLayoutPosition(view);
            // Position 0 is always the first section's HEAD_VIEW when a list has loaded. Leaving
            // the rect untouched keeps zero insets.
            if (itemPosition <= 0) {
                return;
            }
            CartoonItem li = itemList.get(itemPosition);
            // These five types span all three columns, as in the adapter's span lookup, so they
            // need no column gap.
            if (li.type == HEAD_VIEW || li.type == FOOTER_FULLSPAN || li.type == FOOTER_LOAD_MORE || li.type == ITEM_ONE || li.type == TAB_PAGER) {
                outRect.left = 0;
                outRect.right = 0;
                return;
            }

            // the column of the item inside its section decides the gaps
            if (itemPosition < sectionStarts.get(sectionStarts.size() - 1)) {
                // Grid rows are only added after a HEAD_VIEW, so sectionStarts is not empty here.
                // The loop finds the first start past the position and measures from the start
                // before it, skipping the full-width row there. With starts [1, 14, 26], position
                // 16 gives 16 - 14 - 1 = 1.
                for (int i = 0; i < sectionStarts.size(); i++) {
                    if (itemPosition < sectionStarts.get(i)) {
                        int pos = itemPosition - sectionStarts.get(i - 1) - 1;
                        if (pos < 0) {
                            return;
                        }
                        // Column 0 gets leftGap on its left, column 1 gets rightGap on its left,
                        // and column 2 gets rightGap on its left and leftGap on its right. With
                        // the 12dp and 10dp gaps from initViews, the first card sits 12dp in and
                        // the last card ends 12dp from the edge.
                        switch (pos % 3) {
                            case 0:
                                outRect.left = leftGap;
                                break;
                            case 1:
                                outRect.left = rightGap;
                                break;
                            default:
                                outRect.left = rightGap;
                                outRect.right = leftGap;
                                return;
                        }
                        outRect.right = 0;
                        return;
                    }
                }
                return;
            } else {
                // Positions at or after the last start are measured the same way from that start
                // and use the same mapping.
                int pos = itemPosition - sectionStarts.get(sectionStarts.size() - 1) - 1;
                if (pos < 0) {
                    return;
                }
                switch (pos % 3) {
                    case 0:
                        outRect.left = leftGap;
                        break;
                    case 1:
                        outRect.left = rightGap;
                        break;
                    default:
                        outRect.left = rightGap;
                        outRect.right = leftGap;
                        return;
                }
            }
            outRect.right = 0;
        }
    }

    /**
     * Serves the two child fragments to the pager in the TAB_PAGER row. It reads biaoQianFragments
     * on every call, so after initTabs replaces that list, a new adapter is also needed.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The list element type is BaseFragment2, so the cast relies on BaseFragment2 being a
            // support Fragment.
            return (Fragment) biaoQianFragments.get(position);
        }

        @Override
        public int getCount() {
            return biaoQianFragments.size();
        }

    }

    /**
     * View type codes stored in CartoonItem.type and returned from getItemViewType. Every type
     * except CARTOON_VIEW spans the full grid width.
     */
    public static final int HEAD_VIEW = 0;
    public static final int CARTOON_VIEW = 1;
    public static final int TAB_PAGER = 4;
    public static final int FOOTER_LOAD_MORE = 2;
    public static final int FOOTER_FULLSPAN = 3;
    public static final int ITEM_ONE = 5;

    /**
     * One adapter row. The payload depends on the type: the section code string for HEAD_VIEW and
     * FOOTER_LOAD_MORE, a LastUpdateCartoonListRecord.Result for CARTOON_VIEW and ITEM_ONE, and
     * null for TAB_PAGER. headTitle carries the section title for head and footer rows.
     */
    static class CartoonItem {
        public int type, extra;
        public String headTitle;
        public Object payload;

        public CartoonItem(int type, int extra, Object payload) {
            this.type = type;
            this.extra = extra;
            this.payload = payload;
        }

        public CartoonItem(int type, int extra, Object payload, String headTitle) {
            this.type = type;
            this.extra = extra;
            this.payload = payload;
            this.headTitle = headTitle;
        }

        CartoonItem(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }

        CartoonItem(int type, Object payload, String headTitle) {
            this.type = type;
            this.payload = payload;
            this.headTitle = headTitle;
        }
    }

    /**
     * Binds the shared static itemList into the grid. It creates a holder per view type, and its
     * span lookup makes every non-card row span the full width.
     */
    public class CartoonAdapter extends RecyclerView.Adapter {
        /**
         * Card width is a third of the screen after 80dp of margins. On a 1080px screen at density
         * 3, (1080 - 240) / 3 = 280px, and the cover height below becomes 280 * 1.4 = 392px.
         */
        private int columnWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(80)) / 3;
        private int itemHeight = (int) (columnWidth * 1.4);
        /**
         * Width scaled by 430/480, and ITEM_ONE images take 40% of it. On a 1080px screen that is
         * 967px, then 386px of image height.
         */
        private int bananarHeigh = (int) (ScreenUtil.getScreenWidth() * 430 / 480.0F);
        private int bananarHeight1 = (int) (bananarHeigh * 0.4);

        private void onReloadClick(View v) {
            reloadList();
        }

        private void onThumbClick(LastUpdateCartoonListRecord.Result result, View v) {
            CartoonNavigator.openCartoon(getActivity(), result, 1);
        }

        private int position = 0;

        /**
         * Opens the tag list page for a section footer. The payload is the section code captured
         * when the footer was built, for example "s2", and headTitle is that section's title.
         */
        private void onTabMoreClick(CartoonItem item, int positon, View v) {
            String title = (String) item.payload;
            Log.d("main", "positon=" + positon + ",title=" + title);
            Intent intent = new Intent(getActivity(), BiaoQianActivity.class);
            intent.putExtra("biaoqian", title);
            intent.putExtra("code", 1);
            intent.putExtra("head", item.headTitle);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
        }

        /**
         * Opens the tag list page for a section head, using the code and title captured in the
         * bound row.
         */
        private void openTabPage(String tag, String head, View v) {
            Intent intent = new Intent(getActivity(), BiaoQianActivity.class);
            intent.putExtra("biaoqian", tag);
            intent.putExtra("code", 1);
            intent.putExtra("head", head);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
        }

        private void onRowClick(LastUpdateCartoonListRecord.Result result, View v) {
            CartoonNavigator.openCartoon(getActivity(), result, 1);
        }

        private void onCardClick(LastUpdateCartoonListRecord.Result result, View v) {
            CartoonNavigator.openCartoon(getActivity(), result, 1);
        }

        @Override
        public int getItemCount() {
            // Reads the static list, so the count changes only when refreshItemList copies items
            // over and calls notifyDataSetChanged.
            return null == itemList ? 0 : itemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return itemList.get(position).type;
        }

        /**
         * The selected pager page, kept on the adapter so that a rebound TAB_PAGER row restores
         * the same page and tab highlight.
         */
        private int tab = 0;

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The cast needs the RecyclerView's layout manager to be a GridLayoutManager before
            // the adapter is attached, which initViews ensures by setting it first.
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = itemList.get(position).type;
                    // Returns the full span count (3) for non-card rows, so each of them takes a
                    // row alone. A card takes one column.
                    if (type == HEAD_VIEW || type == FOOTER_LOAD_MORE || type == FOOTER_FULLSPAN || type == TAB_PAGER || type == ITEM_ONE) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int itemType = getItemViewType(position);
            final CartoonItem item = itemList.get(position);
            if (getItemViewType(position) == TAB_PAGER) {
                TabPagerViewHolder viewHolder = (TabPagerViewHolder) holder;

                // The pager adapter is set again on every bind, and the stored tab is reapplied.
                // The page listener below keeps tab in step with swipes.
                viewHolder.view_pager.setAdapter(adapter);
                viewHolder.view_pager.setCurrentItem(tab);
                updateTabSelection(viewHolder, tab);
                viewHolder.view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        tab = position;
                        updateTabSelection(viewHolder, position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });


                // Runs each label's current text through localizeText. On a rebind the text read
                // is whatever the previous bind left there.
                viewHolder.tv_tab1.setText(AppResUtils.localizeText(getContext(), viewHolder.tv_tab1.getText().toString()));
                viewHolder.tv_tab2.setText(AppResUtils.localizeText(getContext(), viewHolder.tv_tab2.getText().toString()));
                viewHolder.tv_tab1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tab = 0;
                        viewHolder.view_pager.setCurrentItem(tab);
                    }
                });
                viewHolder.tv_tab2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tab = 1;
                        viewHolder.view_pager.setCurrentItem(tab);
                    }
                });
                // Tapping the title depends on the page. Tab 0 opens the update list with code 1.
                // Tab 1 opens the tag list for the "over" string, with that string also as the
                // head.
                viewHolder.rl_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tab == 0) {
                            String tag = getString(R.string.lianzai);
                            Intent intent = new Intent(getActivity(), UpdateListActivity.class);
                            intent.putExtra("code", 1);
                            getActivity().startActivity(intent);
                        } else {
                            String tag = getString(R.string.over);
                            Intent intent = new Intent(getActivity(), BiaoQianActivity.class);
                            intent.putExtra("biaoqian", tag);
                            intent.putExtra("code", 1);
                            intent.putExtra("head", tag);
                            getActivity().startActivity(intent);
                        }
                        getActivity().overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
                    }
                });
                // Same branching as the title row, except that the tab-1 intent here carries no
                // "head" extra.
                viewHolder.tv_more.setOnClickListener(v -> {
                    if (tab == 0) {
                        String tag = getString(R.string.lianzai);

                        Intent intent = new Intent(getActivity(), UpdateListActivity.class);
                        intent.putExtra("code", 1);
                        getActivity().startActivity(intent);
                    } else {
                        String tag = getString(R.string.over);

                        Intent intent = new Intent(getActivity(), BiaoQianActivity.class);
                        intent.putExtra("biaoqian", tag);
                        intent.putExtra("code", 1);
                        getActivity().startActivity(intent);
                    }
                    getActivity().overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
                });

            } else if (getItemViewType(position) == HEAD_VIEW) {
                BannerHeadViewHolder viewHolder = (BannerHeadViewHolder) holder;
                // A head row's payload is its section code, for example "s3". openTabPage receives
                // it together with the untranslated title.
                final String tag = (String) item.payload;
                final String head = item.headTitle;
                viewHolder.tv_title.setText(AppResUtils.localizeText(getContext(), head));
                viewHolder.rl_title.setOnClickListener(v -> openTabPage(tag, head, v));


            } else if (itemType == CARTOON_VIEW) {
                CartoonViewHolder viewHolder = (CartoonViewHolder) holder;
                // 设置宽度
                FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) viewHolder.ll_root.getLayoutParams();
                linearParams.width = columnWidth;// 控件的宽强制设成"
                viewHolder.ll_root.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

                // 设置高度
                LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) viewHolder.iv_cover.getLayoutParams();
                linearParams1.height = itemHeight;// 控件的高度
                viewHolder.iv_cover.setLayoutParams(linearParams1); //使设置好的布局参数应用到控件



                // Fills a grid card. Empty name or chapter text clears the view, so a recycled
                // holder never shows text from an earlier item.
                final LastUpdateCartoonListRecord.Result result = (LastUpdateCartoonListRecord.Result) item.payload;
                if (!TextUtils.isEmpty(result.name)) {
                    viewHolder.tv_name.setText(AppResUtils.localizeText(getContext(), result.name));
                } else {
                    viewHolder.tv_name.setText("");
                }
                if (!TextUtils.isEmpty(result.articleName)) {
                    String name = result.articleName;
                    // When the chapter name starts with the R.string.le text, String.replace
                    // removes every occurrence of that text, not just the leading one. The rest is
                    // shown after the "update to" prefix.
                    if (name.startsWith(getActivity().getResources().getString(R.string.le))) {
                        name = name.replace(getActivity().getResources().getString(R.string.le), "");
                    }
                    viewHolder.tv_num.setText(getActivity().getResources().getString(R.string.updateto) + AppResUtils.localizeText(getContext(), name));
                } else {
                    viewHolder.tv_num.setText("");
                }
                // Only a URL containing "http" is passed to ImageLoader. Anything else shows the
                // ic_holder1 placeholder directly.
                if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {
                    ImageLoader.loadImage(getActivity(), result.imgUrl, R.drawable.ic_holder1, viewHolder.iv_cover, 1);
                } else {
                    viewHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
                }
                viewHolder.ll_root.setOnClickListener(v -> onCardClick(result, v));
            } else if (itemType == ITEM_ONE) {
                ItemOneViewHolder viewHolder = (ItemOneViewHolder) holder;

                // 设置高度
                FrameLayout.LayoutParams linearParams1 = (FrameLayout.LayoutParams) viewHolder.item_iv.getLayoutParams();
                linearParams1.height = bananarHeight1;// 控件的高度
                viewHolder.item_iv.setLayoutParams(linearParams1); //使设置好的布局参数应用到控件

                // Fills a full-width row: the long description goes in tv_num, and the image comes
                // from imgUrl2 rather than imgUrl.
                final LastUpdateCartoonListRecord.Result result = (LastUpdateCartoonListRecord.Result) item.payload;
                if (!TextUtils.isEmpty(result.name)) {
                    viewHolder.item_title.setText(AppResUtils.localizeText(getContext(), result.name));
                } else {
                    viewHolder.item_title.setText("");
                }
                if (!TextUtils.isEmpty(result.longDesc)) {
                    String name = result.longDesc;
                    viewHolder.tv_num.setText(AppResUtils.localizeText(getContext(), name));
                } else {
                    viewHolder.tv_num.setText("");
                }
                if (!TextUtils.isEmpty(result.imgUrl2) && result.imgUrl2.contains("http")) {
                    ImageLoader.loadImage(getActivity(), result.imgUrl2, R.drawable.ic_holder1, viewHolder.item_iv, 1);
                } else {
                    viewHolder.item_iv.setImageResource(R.drawable.ic_holder1);
                }
                // A status of "2" shows the localized "over" text, and any other non-empty status
                // shows the localized "lianzai" text. An empty status shows "lianzai" without
                // going through localizeText.
                if (!TextUtils.isEmpty(result.lzStatus)) {
                    String state;
                    if ("2".equals(result.lzStatus)) {
                        state = AppResUtils.localizeText(getActivity(), getResources().getString(R.string.over));
                    } else {
                        state = AppResUtils.localizeText(getActivity(), getResources().getString(R.string.lianzai));
                    }
                    viewHolder.tv_status.setText(state);
                } else {
                    viewHolder.tv_status.setText(getResources().getString(R.string.lianzai));
                }
                viewHolder.one_ll.setOnClickListener(v -> onRowClick(result, v));
                viewHolder.item_iv.setOnClickListener(v -> onThumbClick(result, v));
            } else if (getItemViewType(position) == FOOTER_LOAD_MORE) {
                LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holder;
                // The lambda captures the bound item, so the click opens the section the footer
                // was built for, whatever section is current later.
                viewHolder.tv_more.setOnClickListener(v -> onTabMoreClick(item, position, v));
            } else if (getItemViewType(position) == FOOTER_FULLSPAN) {
                NoNetViewHolder viewHolder = (NoNetViewHolder) holder;

                // Pushes the reload button down with a density-dependent top margin, computed
                // below.
                FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) viewHolder.ll_holder.getLayoutParams();
                // This local variable shadows the adapter's tab field, so it holds a margin and
                // leaves the selected tab alone. The margin is 150dp, or 110dp above density 2.8:
                // at density 3 that is 110dp, which dpToPx makes 330px.
                int tab = 150;
                if (AppResUtils.getDensity() > 2.8f) {
                    tab = 110;
                }
                tab = AppResUtils.dpToPx(tab);
                linearParams.topMargin = tab;
                viewHolder.ll_holder.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
                viewHolder.tv_fresh.setOnClickListener(v -> onReloadClick(v));
            }
        }

        @SuppressLint("InflateParams")
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type inflates its own layout with the parent's LayoutParams but does not
            // attach it. An unknown type returns null.
            switch (viewType) {
                case CARTOON_VIEW:
                    return new CartoonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cartoon_item, parent, false));
                case HEAD_VIEW:
                    return new BannerHeadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.found_head_layout1, parent, false));
                case FOOTER_LOAD_MORE:
                    return new LoadMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more, parent, false));
                case FOOTER_FULLSPAN:
                    return new NoNetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no_net_item, parent, false));

                case TAB_PAGER:
                    return new TabPagerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cartoon_chenren_viewpage_fragment, parent, false));
                case ITEM_ONE:
                    return new ItemOneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one, parent, false));
                default:
                    return null;
            }
        }
    }


    private void loadBanners() {
        // Requests the banner list with fixed inputs. A network error is ignored, so the banner
        // area keeps whatever state the layout gave it.
        RequestManager.request(new ApiRequest2<>(false, BannerListRecord.InputHW.buildInput("9001", "0", "0"), new Response.Listener<BannerListRecord>() {
            @Override
            public void onResponse(BannerListRecord response) {
                onBannerLoaded(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    private void onBannerLoaded(BannerListRecord record) {
        BannerListRecord.Result result = new BannerListRecord.Result();
        result.contentType = 111;
        // Banners are shown only for a non-null record with code 0 and a non-empty list. They are
        // filtered by DataUtil.filterBanners before display.
        if (null != record && record.code == 0 && null != record.list && record.list.size() > 0) {
            showBanners(DataUtil.filterBanners(record.list));
        }
    }

    /**
     * Shows a "start download" toast and hands the URL and package name to BannerAppService, which
     * does the download.
     */
    private void startBannerDownload(BannerListRecord.Result banner) {
        Toast.makeText(getContext(), getContext().getString(R.string.start_down), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getContext(), BannerAppService.class);
        intent.putExtra("appurl", banner.contentUrl);
        intent.putExtra("pkg", banner.contentPackage);
        getContext().startService(intent);
    }

    /**
     * Request code that ties downloadBannerApp's permission request to the handling in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // The map starts with the storage permission marked granted, and then each returned
            // grant overwrites it. So [WRITE_EXTERNAL_STORAGE] with [DENIED] blocks the download,
            // while empty result arrays leave it granted and the download starts.
            Map<String, Integer> map = new HashMap<>();
            map.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++) {
                map.put(permissions[i], grantResults[i]);
            }
            if (map.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startBannerDownload(pendingBanner);
            }
        }
    }

    /**
     * Downloads straight away when storage write is already granted. Otherwise it asks through
     * PermissionUtil with a rationale string and waits for the result callback.
     */
    private void downloadBannerApp(BannerListRecord.Result banner) {
        List<String> permissions = Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!PermissionUtil.hasAllPermissions(getActivity(), permissions)) {
            PermissionUtil.requestPermissionWithRationale(getActivity(), permissions, permissionRequestCode, getActivity().getString(R.string.shifouyunxuper));
        } else {
            startBannerDownload(banner);
        }
    }

    /**
     * Sizes the banner frame and fills the flow view. The banner container is made visible before
     * the activity check, so with a null activity it shows up without an adapter.
     */
    private void showBanners(final List<BannerListRecord.Result> banners) {
        viewflow.setFlowIndicator(circleFlowIndicator);
        banner_ll.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() == null) {
            return;
        }
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        // Banner is 430/480 of the display width and half that tall. On a 1080px display that is
        // 967 by 483px.
        int BANNER_WIDTH = (int) (dm.widthPixels * 430 / 480f);
        int BANNER_HIGHT = BANNER_WIDTH / 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab_rl.getLayoutParams();
        params.width = BANNER_WIDTH;// 控件的宽强制设成"
        params.height = BANNER_HIGHT;
        tab_rl.setLayoutParams(params); //使设置好的布局参数应用到控件
        // The adapter gets the banner list, the computed size and a bitmap loaded from the
        // "bachen.bat" asset.
        bannerAdapter = new BannerAdapter(getActivity(), banners, BANNER_WIDTH, BANNER_HIGHT, AppResUtils.loadAssetBitmap(getActivity(), "bachen.bat"), 1);
        viewflow.setAdapter(bannerAdapter);
        viewflow.setTimeSpan(5000);
        viewflow.setmSideBuffer(banners.size());
        viewflow.setSelection(0);
        viewflow.setListView(nestedScrollview);
        // A single banner stays still, and auto flow starts only with two or more.
        if (banners.size() > 1)
            viewflow.startAutoFlow();
        viewflow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Acts on contentType: 111 opens the gated section, 101 does nothing, 7 opens a
                // cartoon, and any other type launches an installed app, opens a URL, or installs
                // or downloads an APK.
                final BannerListRecord.Result banner = banners.get(position);
                if (banner.contentType == 111) {
                    openChenRenSection();
                } else if (banner.contentType == 101) {

                } else if (banner.contentType == 7) {
                    // Copies banner fields into a cartoon result so that CartoonNavigator can open
                    // it like a list item. Both name and articleName take the banner title.
                    LastUpdateCartoonListRecord.Result result = new LastUpdateCartoonListRecord.Result();
                    result.imgUrl = banner.captureImg;
                    result.author = banner.author;
                    result.longDesc = banner.bannerDesc;
                    result.id = banner.contentId;
                    result.updateTime = banner.updateTime;
                    result.name = banner.bannerTitle;
                    result.articleName = banner.bannerTitle;
                    result.lzStatus = banner.lzStatus;
                    result.label = banner.contentTag;
                    CartoonNavigator.openCartoon(getActivity(), result, 1);
                } else {

                    // When the banner's package is already installed, it is launched instead of
                    // downloaded or opened, whatever other type it carries.
                    if (AppInstallUtil.isInstalled(getContext(), banner.contentPackage)) {
                        AppInstallUtil.launchApp(getContext(), banner.contentPackage);
                    } else {
                        // Types 3 and 4 are web links that open contentUrl. All remaining types go
                        // through the APK path below.
                        if (banner.contentType == 3 || banner.contentType == 4) {
                            DataUtil.openUrl(getActivity(), banners.get(position).contentUrl);
                        } else {
                            if (AppInstallUtil.fileExists(AppInstallUtil.getApkPath(getContext(), banner.contentPackage))) {
                                // A download state of 1 for an existing APK file only shows a
                                // "downloading" toast. Any other state installs the file at that
                                // path.
                                if (AppInstallUtil.getDownloadState(getContext(), banner.contentPackage) == 1) {
                                    Toast.makeText(getContext(), getActivity().getString(R.string.downing), Toast.LENGTH_SHORT).show();
                                } else {
                                    AppInstallUtil.installApk(getContext(), AppInstallUtil.getApkPath(getContext(), banner.contentPackage));
                                }
                            } else {
                                // From Android M the storage permission has to be granted at
                                // runtime, so the banner is stored in pendingBanner for the
                                // permission callback. Older versions download right away.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    pendingBanner = pendingBanner != null ? null : new BannerListRecord.Result();
                                    pendingBanner = banner;
                                    downloadBannerApp(banner);
                                } else {
                                    startBannerDownload(banner);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes null entries and entries with an empty id from the given list in place, and returns
     * that same list. A list of [null, {id ""}, {id "5"}] ends as [{id "5"}].
     */
    private List<LastUpdateCartoonListRecord.Result> validate(List<LastUpdateCartoonListRecord.Result> list) {
        Iterator<LastUpdateCartoonListRecord.Result> iterator = list.iterator();
        while (iterator.hasNext()) {
            LastUpdateCartoonListRecord.Result next = iterator.next();
            if (next == null || TextUtils.isEmpty(next.id)) {
                iterator.remove();
            }
        }
        return list;
    }

    /**
     * Appends one section to items: a head row, up to ten cartoon rows, a footer, and on the first
     * section the tab pager. It then publishes everything with refreshItemList.
     */
    private void onCartoonListLoaded(BiaoQianCartoonListRecord response) {
        // The head row is added even when the response failed or was empty, so every successful
        // callback yields at least a head and a footer.
        items.add(new CartoonItem(HEAD_VIEW, currentPage, currentName));
        if (null != response && RESULT_SUCCESS == response.code && null != response.result && response.result.size() > 0) {
            List<LastUpdateCartoonListRecord.Result> validated = validate(response.result);
            if (validated.size() > 0) {
                for (int i = 0; i < validated.size(); i++) {
                    // Indices 0 to 9 are taken, so at most ten cartoons per section even though
                    // the request asks for 20.
                    if (i > 9) {
                        break;
                    }
                    // The first cartoon of a section is a full-width row and the rest are grid
                    // cards. The third section (readWays[2]) uses full-width rows throughout.
                    if (i == 0 || currentPage.equals(readWays[2])) {
                        items.add(new CartoonItem(ITEM_ONE, validated.get(i)));
                    } else {
                        items.add(new CartoonItem(CARTOON_VIEW, validated.get(i)));
                    }

                }
            }
        }
        // The footer comes after the cartoons and keeps the section code and title for its "more"
        // click.
        items.add(new CartoonItem(FOOTER_LOAD_MORE, 0, currentPage, currentName));
        // Only the first section is followed by the two-tab pager row, so that row sits between
        // the first and second sections.
        if (currentPage.equals(readWays[0])) {
            items.add(new CartoonItem(TAB_PAGER, 0, null));
        }
        // The third section is the last one, so the load-more control is told there is nothing
        // left after it.
        if (currentPage.equals(readWays[2])) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        refreshItemList();
    }

    /**
     * On failure no head or footer is added. The first section still appends the tab pager, and
     * refreshItemList runs so the refresh indicators stop.
     */
    private void onCartoonListError(VolleyError error) {
        if (currentPage.equals(readWays[0])) {
            items.add(new CartoonItem(TAB_PAGER, 0, null));
        }
        refreshItemList();
        if (currentPage.equals(readWays[2])) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Drops all accumulated rows and starts again from the first section. The displayed itemList
     * keeps the old rows until the new response calls refreshItemList.
     */
    private void reloadList() {
        items.clear();
        initTabs();
    }

    /**
     * Fetches the list for currentPage and routes the response to the loaded or error handler. It
     * sends the fixed string "20" and the section code as inputs.
     */
    public void requestCartoonList() {
        // Re-enables load-more, which the third section turns off, so that a refresh can step
        // through the sections again.
        refreshLayout.setNoMoreData(false);
        RequestManager.request(new ApiRequest2<>(false, BiaoQianCartoonListRecord.InputHW.buildInput("20", currentPage), new Response.Listener<BiaoQianCartoonListRecord>() {
            @Override
            public void onResponse(BiaoQianCartoonListRecord response) {
                onCartoonListLoaded(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCartoonListError(error);
            }
        }));
    }

    @ViewInject(id = R.id.tv_title_back, needClick = true)
    private TextView tv_title_back;

    @ViewInject(id = R.id.tv_search, needClick = true)
    private TextView tv_search;
    @ViewInject(id = R.id.img_dingbu, needClick = true)
    ImageView img_dingbu;
    @ViewInject(id = R.id.img_float, needClick = true)
    ImageView img_float;


    @ViewInject(id = R.id.recycler_view)
    private RecyclerView mRecycleView;
    @ViewInject(id = R.id.ll_hot)
    LinearLayout ll_hot;
    @ViewInject(id = R.id.ll_over)
    LinearLayout ll_over;
    @ViewInject(id = R.id.ll_rank)
    LinearLayout ll_rank;

    private void prepareViews() {

    }

    /**
     * Publishes items to the adapter. For items [HEAD, ONE, 9 cards, FOOTER, TAB, HEAD, ONE, 9
     * cards, FOOTER, HEAD, …], the heads sit at 0, 13 and 25, so sectionStarts becomes [1, 14,
     * 26].
     */
    public void refreshItemList() {
        Log.d("main", "finishAndNotify");

        finishRefreshing();

        // sectionStarts is rebuilt before the copy and the notify, so the decoration never sees
        // starts from the previous list.
        sectionStarts.clear();
        for (int i = 0; i < items.size(); i++) {
            if (HEAD_VIEW == items.get(i).type) {
                sectionStarts.add(i + 1);
            }
        }
        // The static list is cleared and refilled rather than replaced, so the adapter and
        // decoration keep the same list object.
        itemList.clear();
        itemList.addAll(items);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Success code for the cartoon list response. The banner response is checked against 0
     * instead.
     */
    private static final int RESULT_SUCCESS = 1000;

    /**
     * Sets up the section codes, the refresh and load-more listeners, the grid and its adapter,
     * and the shortcut buttons, then starts the first refresh.
     */
    private void initViews() {
        // readWays and titles are parallel, so index i pairs a section code with its title.
        // Load-more walks index 0, then 1, then 2.
        readWays = new String[]{"s2", "s3", "s4"};
        titles = new String[]{getString(R.string.bianjituijian), getString(R.string.jingpinlijian), getString(R.string.guess_like)};
        mRecycleView.setNestedScrollingEnabled(false);
        refreshLayout.setHeaderHeight(70);
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> onRefreshRequest(layout));
        // Each load-more call moves to the next section and requests it. At the third section it
        // returns without a request, and that section has already turned load-more off.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {

                Log.e("main", "refreshLayout.onLoadMore.mCurrentBiaoQian=" + currentPage);


                if (currentPage.equals(readWays[0])) {
                    currentPage = readWays[1];
                    currentName = titles[1];
                } else if (currentPage.equals(readWays[1])) {
                    currentPage = readWays[2];
                    currentName = titles[2];
                } else {
                    return;
                }
                requestCartoonList();
            }
        });

        mRecycleView.setFadingEdgeLength(0);
        // Left gap of 12dp and right gap of 10dp for SpacingItemDecoration. Its column mapping
        // puts the 12dp on the outer edges.
        int CT = AppResUtils.dpToPx(12);
        int M = AppResUtils.dpToPx(10);
        mRecycleView.addItemDecoration(new SpacingItemDecoration(CT, M));
        // The layout manager has to be set before setAdapter, because onAttachedToRecyclerView
        // casts it to GridLayoutManager to install the span lookup.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setFocusable(false);
        mAdapter = new CartoonAdapter();
        mRecycleView.setAdapter(mAdapter);
        // Setup itself never calls reloadList. The first list request comes from the refresh
        // listener set above when this automatic refresh fires it.
        refreshLayout.autoRefresh(200, 100, 1.0f);
        ll_rank.setOnClickListener(v -> {
            CartoonNavigator.startActivity(getActivity(), RankChenRenActivity.class);
        });

        // Opens the tag list for code "s1" with the "hot" title. The next button does the same for
        // "s5" with the "over" title.
        ll_hot.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), BiaoQianActivity.class);
            intent.putExtra("biaoqian", "s1");
            intent.putExtra("code", 1);
            intent.putExtra("head", getString(R.string.hot));
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
        });

        ll_over.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), BiaoQianActivity.class);
            intent.putExtra("biaoqian", "s5");
            intent.putExtra("code", 1);
            intent.putExtra("head", getString(R.string.over));
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
        });

        // The chengren block is hidden on this page, whatever its layout sets.
        chengren.setVisibility(View.GONE);
    }

    private void onRefreshRequest(RefreshLayout layout) {
        reloadList();
    }

    /**
     * The banner load is only queued here, and only when the "is_adult" preference is true.
     * Because the handler message runs after this method returns, initViews has already set up the
     * views by then.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (PrefUtil.getBoolean("is_adult")) {
            refreshHandler.sendEmptyMessage(loadStep);
        }
        prepareViews();
        initViews();
        bindScrollListeners();
    }

    /**
     * Wires the back-to-top button and shows it only after scrolling more than half the screen
     * height. On a 1920px-tall display it appears past 960px.
     */
    private void bindScrollListeners() {
        img_dingbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nestedScrollview.fling(0);//防止上次惯性滚动带来的麻烦
                nestedScrollview.smoothScrollTo(0, 0);
            }
        });
        nestedScrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > (NetworkUtils.getDisplayMetrics(getActivity()).heightPixels / 2)) {
                    img_dingbu.setVisibility(View.VISIBLE);
                } else {
                    img_dingbu.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRollStart() {
        View view = getView();
    }

    @Override
    public void onRollPosition(int position) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cartoon_chenren_fragment, container, false);
    }

    /**
     * Removes any queued banner message so loadBanners cannot run after destruction, and
     * unregisters this fragment from the default EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the back view, which finishes the activity, and the search view, which opens search
     * with code 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_title_back:
                getActivity().finish();
                break;
            case R.id.tv_search:
                CartoonNavigator.startActivity(getActivity(), SearchActivity.class, "code", 1);
                break;

        }
    }


    /**
     * Marks the tab label and its underline view for the selected page. The selected label gets
     * text size 18 and the other 17.
     */
    private void updateTabSelection(TabPagerViewHolder holder, int position) {
        holder.tv_tab1.setSelected(position == 0);
        holder.tv_tab2.setSelected(1 == position);
        holder.view_hua_lianzai.setSelected(position == 0);
        holder.view_hua_over.setSelected(1 == position);
        if (holder.tv_tab1.isSelected()) {
            holder.tv_tab1.setTextSize(18);
            holder.tv_tab2.setTextSize(17);
        } else {
            holder.tv_tab1.setTextSize(17);
            holder.tv_tab2.setTextSize(18);
        }
    }

    /**
     * Closes the confirm dialog and acts only on the OK button. An "over_sea" account type goes to
     * login with code "0". Otherwise a ticked checkbox stores isshow_18 so the dialog is skipped
     * next time, and the section opens.
     */
    private void handleAdultConfirm(View v) {
        CheckDialog.dismiss();
        if (v.getId() == R.id.bt_ok) {
            if (!TextUtils.isEmpty(PrefUtil.getString("user_account_type")) && PrefUtil.getString("user_account_type").equals("over_sea")) {
                CartoonNavigator.startActivity(getActivity(), LoginAndRegistActivity.class, "code", "0");
            } else {
                if (CheckDialog.isChecked()) {
                    PrefUtil.put("isshow_18", true);
                }
                CartoonNavigator.startActivity(getActivity(), ChenRenMainActivity.class);
            }
        }
    }

    /**
     * With isshow_18 already stored, it opens the section, or login for an "over_sea" account,
     * directly. Otherwise it shows the confirmation dialog and leaves the decision to
     * handleAdultConfirm.
     */
    private void openChenRenSection() {
        if (PrefUtil.getBoolean("isshow_18")) {
            if (!TextUtils.isEmpty(PrefUtil.getString("user_account_type")) && PrefUtil.getString("user_account_type").equals("over_sea")) {
                CartoonNavigator.startActivity(getActivity(), LoginAndRegistActivity.class, "code", "0");
            } else {
                CartoonNavigator.startActivity(getActivity(), ChenRenMainActivity.class);
            }
        } else {
            Resources resources = getResources();
            CheckDialog.show(getActivity(), resources.getString(R.string.chenren_title), resources.getString(R.string.chenren_sure), resources.getString(R.string.chenren_cancel), (v) -> {
                handleAdultConfirm(v);
            });
        }
    }


}
