/*
 * Builds the comic shelf screen: a pull-to-refresh, three-column grid feed built up section by
 * section from network results, plus a banner carousel, an adult-content switch and timed ad
 * prompts. A refresh clears feedItems and requests the first of six tab titles. Each load-more
 * moves currentTag to the next title and appends a header, up to fifteen cartoons, a load-more row
 * and optional ad rows; after the sixth title a ranking block ends the feed. notifyFeedChanged
 * copies feedItems into the static cartoonItems list that FeedAdapter and SpacingDecoration read,
 * and recomputes sectionStarts so the decoration can tell each cartoon's column. A main-thread
 * Handler drives banner loading, the interstitial and a floating image, while EventBus events and
 * preference flags control the adult switch and adult entries.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.android.volley.VolleyError;
import com.common.util.NetworkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.solnevex.wccomic.BannerAppService;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.model.record.BannerListRecord;
import com.solnevex.wccomic.model.record.BiaoQianCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.ui.BiaoQianActivity;
import com.solnevex.wccomic.ui.ChenRenMainActivity;
import com.solnevex.wccomic.ui.LoginAndRegistActivity;
import com.solnevex.wccomic.ui.RankActivity;
import com.solnevex.wccomic.ui.SearchActivity;
import com.solnevex.wccomic.ui.UpdateListActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AdultVerifyUtil;
import com.solnevex.wccomic.util.AppInstallUtil;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.CheckDialog;
import com.solnevex.wccomic.util.ClipboardUtil;
import com.solnevex.wccomic.util.DataUtil;
import com.solnevex.wccomic.util.EventMessages;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.NoAdVipUtils;
import com.solnevex.wccomic.util.PermissionUtil;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.wedjet.AutoRollLayout;
import com.solnevex.wccomic.wedjet.SwitchButton;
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
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*0-header, 1-normal item, 2-load more, 3-no net*/
public class CartoonRackFragment extends BaseFragment2 implements View.OnClickListener, AutoRollLayout.AutoRollListener {
    /**
     * The onClick method below switches on the ids of tv_search and view_switch; the other
     * needClick views, img_dingbu and img_float, get their own listeners in initAds.
     */
    @ViewInject(id = R.id.tv_search, needClick = true)
    private TextView tv_search;
    @ViewInject(id = R.id.view_switch, needClick = true)
    private View view_switch;
    @ViewInject(id = R.id.fl_switch)
    private FrameLayout fl_switch;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(id = R.id.sb_switch)
    private SwitchButton sb_switch;
    @ViewInject(id = R.id.recycler_view)
    private RecyclerView mRecycleView;

    @ViewInject(id = R.id.viewflow)
    private MyViewFlow viewflow;
    @ViewInject(id = R.id.circleFlowIndicator)
    private CircleFlowIndicator circleFlowIndicator;
    @ViewInject(id = R.id.tab_rl)
    private RelativeLayout tab_rl;
    @ViewInject(id = R.id.item_banner)
    private LinearLayout banner_ll;

    @ViewInject(id = R.id.ll_hot)
    LinearLayout ll_hot;
    @ViewInject(id = R.id.ll_rank)
    LinearLayout ll_rank;
    @ViewInject(id = R.id.ll_over)
    LinearLayout ll_over;
    @ViewInject(id = R.id.chengren)
    LinearLayout chengren;
    @ViewInject(id = R.id.chengren_iv)
    ImageView chengren_iv;

    @ViewInject(id = R.id.img_dingbu, needClick = true)
    ImageView img_dingbu;
    @ViewInject(id = R.id.nestedScrollview)
    private NestedScrollView nestedScrollview;

    /**
     * tabAdapter is created in loadCategories and rankAdapter in loadRankCategories. The type-6
     * and type-7 rows bind them in onBindViewHolder, so each adapter must exist before its row is
     * added to the feed.
     */
    TabPagerAdapter tabAdapter;
    RankPagerAdapter rankAdapter;
    /**
     * Holds two pages, LastUpdateFragment and TagFragment, which loadCategories rebuilds on every
     * refresh; TabPagerAdapter reads its size and items.
     */
    private List<? extends BaseFragment2> tabFragments;
    /**
     * Holds three HotNewFragment pages, built in loadRankCategories; RankPagerAdapter serves them
     * to the rank block's pager.
     */
    private List<? extends BaseFragment2> rankFragments;
    /**
     * Six section titles, set in initViews. Refresh starts at index 0 and each load-more moves
     * currentTag one step along this array; the last step triggers loadRankCategories.
     */
    private String[] tabTitles;
    /**
     * Four tag labels shown in the type-6 tab block; both the labels and their click targets index
     * positions 0 to 3 directly, so the array must keep at least four entries.
     */
    private String[] tagTitles;
    /**
     * Builds up across successive loads and is cleared only by resetFeed; notifyFeedChanged copies
     * it into cartoonItems after every append.
     */
    private List<FeedItem> feedItems = new ArrayList<>();
    /**
     * Every AdView created by onCreateViewHolder is added here so onDestroy can destroy it;
     * entries are never removed while the fragment lives.
     */
    private final List<AdView> adViews = new ArrayList<>();
    private BannerAdapter bannerAdapter = null;
    /**
     * Message codes for handler: 2 loads banners, 1 shows the interstitial and 3 reveals the
     * floating image. msgShowInterstitial shares the value 1 with msgUnused, but the two are used
     * in different places, one as a Handler code and one as a permission request code.
     */
    private final int msgLoadBanners = 2;
    private final int msgShowInterstitial = 1;
    private final int msgShowFloatImage = 3;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the fragment, which lets them touch views. Both ad cases re-check the ad flags
     * when the message arrives, not when it is sent, so a user who gained ad-free status during
     * the 60-second delay sees nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case msgShowInterstitial:
                    if (NoAdVipUtils.hasWatchAdTimeLimitFlag() && !NoAdVipUtils.isNoAdActive()) {
                        showInterstitialAd();
                    }
                    break;
                case msgLoadBanners:
                    loadBanners();
                    break;
                case msgShowFloatImage:
                    if (NoAdVipUtils.hasWatchAdTimeLimitFlag() && !NoAdVipUtils.isNoAdActive()) {
                        // nextInt(floatImages.length) returns 0 to 6 for the seven drawables, so
                        // each message picks one image at random and may repeat the previous one.
                        int p = new Random().nextInt(floatImages.length);
                        img_float.setBackgroundResource(floatImages[p]);
                        img_float.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Title whose section is loading or was loaded last. It starts empty, becomes tabTitles[0] in
     * loadCategories, advances on load-more, and is set back to empty by loadRankCategories so
     * that further load-more calls fall through and return.
     */
    private String currentTag="";
    private InterstitialAd interstitialAd;
    @ViewInject(id = R.id.img_float,needClick = true)
    ImageView img_float;
    /**
     * Seven drawables for img_float; the msgShowFloatImage case sets one of them as the background
     * each time the image reappears.
     */
    private int[] floatImages = {R.drawable.ic_float1, R.drawable.ic_float2, R.drawable.ic_float3
            , R.drawable.ic_float4, R.drawable.ic_float5, R.drawable.ic_float6, R.drawable.ic_float7};


    /**
     * Click callback for the CheckDialog opened by openChenRenPage. The dialog is dismissed first
     * whatever was clicked; only the bt_ok button goes further, and every other button just closes
     * the dialog.
     */
    private void handleConfirmClick(View v) {
        CheckDialog.dismiss();
        switch (v.getId()) {
            case R.id.bt_ok:
                // An account type of "over_sea" is sent to LoginAndRegistActivity with code "0"
                // instead of the adult page, and the checkbox is not saved in that case.
                if (!TextUtils.isEmpty(PrefUtil.getString("user_account_type")) && PrefUtil.getString("user_account_type").equals("over_sea")){
                    CartoonNavigator.startActivity(getActivity(), LoginAndRegistActivity.class,"code", "0");
                } else {
                    // Saving isshow_18 makes openChenRenPage skip this dialog and open the page
                    // directly from then on.
                    if (CheckDialog.isChecked()) {
                        PrefUtil.put("isshow_18", true);
                    }
                    CartoonNavigator.startActivity(getActivity(), ChenRenMainActivity.class);
                }
                break;
        }
    }

    // On failure the first tag still gets the serial/finished tab block
    private void onCartoonLoadError(VolleyError vError) {
        // No header or load-more row is added for a failed tag, so it leaves no cartoon section
        // behind. notifyFeedChanged still runs so the refresh and load-more spinners stop. For
        // example, if the first title fails, the feed holds only the tab block and possibly an ad
        // row.
        if (currentTag.equals(tabTitles[0])) {
            feedItems.add(new FeedItem(6, 0 ,null));
            if (NoAdVipUtils.hasWatchAdTimeLimit() && !NoAdVipUtils.isNoAdActive()) {
                feedItems.add(new FeedItem(4, 0, currentTag));
            }
        }
        notifyFeedChanged();
    }

    /**
     * Starts BannerAppService with the banner's contentUrl under "appurl" and contentPackage under
     * "pkg". It is reached directly before Android 6.0, or after the storage permission is present
     * or granted.
     */
    private void startBannerDownload(BannerListRecord.Result banner) {
        Toast.makeText(getContext(), getContext().getString(R.string.start_down), Toast.LENGTH_SHORT).show();
        Intent download = new Intent(getContext(), BannerAppService.class);
        download.putExtra("appurl", banner.contentUrl);
        download.putExtra("pkg", banner.contentPackage);
        getContext().startService(download);
    }

    /**
     * Success here means code 0 and a non-empty list, which differs from the 1000 that the cartoon
     * list response uses. On any other result the banner area keeps whatever it showed before, and
     * setupBannerView is not called.
     */
    private void onBannerLoaded(BannerListRecord result) {
        // note: here we want to add chengren item after first item
        BannerListRecord.Result bResult = new BannerListRecord.Result();
        // contentType 111 marks this locally built entry; the banner click handler in
        // setupBannerView sends that type to openChenRenPage.
        bResult.contentType = 111;
        if (result != null && result.code == 0 && result.list != null && result.list.size() > 0) {
            List<BannerListRecord.Result> adultOkList = DataUtil.filterBanners(result.list);
            if (PrefUtil.getBoolean("switch_18")) {
                adultOkList.add(1, bResult);
            }
            setupBannerView(adultOkList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCollect(EventMessages.CollectEvent messageEvent) {
        // Only event types 3 and -1 react. They hide the switch entry, reload the switch state
        // from preferences and rebuild the whole feed from the first title.
        if (messageEvent.type == 3 || messageEvent.type == -1) {
            hideSwitchEntry();
            syncAdultSwitch();
            resetFeed();
        }
    }

    /**
     * Appends one section for currentTag in this order: header (0), up to fifteen cartoons (1),
     * load-more row (2), an optional ad row (4), and for the first title the tab block (6) with
     * another optional ad. The header and load-more row are added even when the response is empty
     * or its code is not 1000, so the section still shows its title.
     */
    private void onCartoonListLoaded(BiaoQianCartoonListRecord result) {
        feedItems.add(new FeedItem(0, currentTag));
        if (null != result&& 1000==result.code && null != result.result && result.result.size() > 0) {
            List<LastUpdateCartoonListRecord.Result> list= removeInvalidItems(result.result);
            if (list.size() > 0) {
                // Because the loop runs while x <= max, up to 15 cartoons are taken; a 20-item
                // result fills five full rows of three with indexes 0 to 14 and drops the rest.
                int max = 14;
                for (int x = 0; x < list.size() && x <= max; x++) {
                    feedItems.add(new FeedItem(1, list.get(x)));
                }
            }
        }
        feedItems.add(new FeedItem(2, 0, currentTag));
        // The ad row is added only while the watch-ad time limit applies and no ad-free period is
        // active; the same test guards every type-4 row and the ad load itself.
        if (NoAdVipUtils.hasWatchAdTimeLimit() && !NoAdVipUtils.isNoAdActive()) {
            feedItems.add(new FeedItem(4, 0, currentTag));
        }
        if (currentTag.equals(tabTitles[0])) {
            feedItems.add(new FeedItem(6, 0, null));
            if (NoAdVipUtils.hasWatchAdTimeLimit() && !NoAdVipUtils.isNoAdActive()) {
                feedItems.add(new FeedItem(4, 0, currentTag));
            }
        }
        notifyFeedChanged();
    }

    /**
     * One row of the feed. type selects the holder and span: 0 header, 1 cartoon, 2 load-more, 4
     * banner ad, 5 book header, 6 tab block, 7 rank block. content is the tag String for types 0
     * and 2, a LastUpdateCartoonListRecord.Result for type 1, and null for types 6 and 7.
     */
    static class FeedItem {
        public int type;
        public int subType;
        public Object content;

        public FeedItem(int type, int subType, Object content) {
            this.type = type;
            this.subType = subType;
            this.content = content;
        }

        /**
         * Leaves subType at its default 0; the cartoon and header rows use this form because only
         * onTagClick reads subType.
         */
        FeedItem(int type, Object content) {
            this.type = type;
            this.content = content;
        }
    }

    /**
     * Marks exactly one of the three rank tabs and its matching indicator as selected, and gives
     * the selected tab 18 sp text and the other two 17 sp. An index outside 0 to 2 leaves all
     * three unselected at 17 sp.
     */
    private void updateRankTabs(RankHolder mHolder,int index) {
        mHolder.tv_tab1.setSelected(index == 0);
        mHolder.tv_tab2.setSelected(1 == index);
        mHolder.tv_tab3.setSelected(2 == index);
        mHolder.view_hua_zhou.setSelected(index == 0);
        mHolder.view_hua_yue.setSelected(1 == index);
        mHolder.view_hua_zong.setSelected(2 == index);
        mHolder.tv_tab1.setTextSize( mHolder.tv_tab1.isSelected() ? 18: 17);
        mHolder.tv_tab2.setTextSize(  mHolder.tv_tab2.isSelected() ? 18: 17);
        mHolder.tv_tab3.setTextSize(  mHolder.tv_tab3.isSelected() ? 18: 17);
    }

    /**
     * The two-tab form of updateRankTabs. The text size follows tv_tab1's state, so an index other
     * than 0 or 1 deselects both tabs yet still gives tv_tab2 the larger 18 sp size.
     */
    private void updateTabs(TabHolder mHolder,int index) {
        mHolder.tv_tab1.setSelected(index == 0);
        mHolder.tv_tab2.setSelected(1 == index);
        mHolder.view_hua_lianzai.setSelected(index == 0);
        mHolder.view_hua_over.setSelected(1 == index);

        if (mHolder.tv_tab1.isSelected()) {
            mHolder.tv_tab1.setTextSize(18);
            mHolder.tv_tab2.setTextSize(17);
        } else {
            mHolder.tv_tab1.setTextSize(17);
            mHolder.tv_tab2.setTextSize(18);
        }
    }

    /**
     * Turns cartoonItems into the grid: onAttachedToRecyclerView sets the span per type,
     * onCreateViewHolder builds holders per type, and onBindViewHolder fills them and attaches
     * click handlers. Its tab indexes outlive individual holders, so a recycled tab or rank block
     * reopens on the page last chosen.
     */
    public class FeedAdapter extends RecyclerView.Adapter {

        /**
         * Screen width minus 80 dp, split three ways. For example, a 1080 px screen where 80 dp is
         * 240 px gives (1080 - 240) / 3 = 280 px per cell.
         */
        private int itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(80)) / 3;
        private int itemHeight ;
        private int tabIndex;
        private int rankTabIndex;

        public FeedAdapter() {

            // Cover height is 1.4 times the width, truncated to int; the 280 px width above gives
            // 392 px.
            itemHeight = (int)((double)itemWidth * 1.4);

            // tabIndex chooses the page of the type-6 pager (0 or 1) and rankTabIndex the page of
            // the type-7 pager (0 to 2). Both are written by page changes and tab clicks, and read
            // again on every bind.
            tabIndex = 0;
            rankTabIndex=0;
        }

        /**
         * Tap handler for the no-network row's retry text; it rebuilds the feed from the first
         * title exactly as a pull-to-refresh does.
         */
        private void onRefreshClick(View view) {
            resetFeed();
        }

        private void onCartoonItemClick(LastUpdateCartoonListRecord.Result result, View view) {
            CartoonNavigator.openCartoon(getActivity(), result, 0);
        }

        /**
         * The switch has only a default branch, so every subType behaves the same: the row's
         * content, the tag of its section, is cast to String and passed to BiaoQianActivity under
         * "biaoqian".
         */
        private void onTagClick(FeedItem item, int position, View v) {
            switch (item.subType) {
                default:
                    String title = (String) item.content;
                    Log.d("main", "positon=" + position + ",title=" + title);
                    CartoonNavigator.startActivity(getActivity(), BiaoQianActivity.class, "biaoqian", title);
                    break;
            }
        }

        /**
         * Whatever the title, BiaoQianActivity is always started with the genre under the
         * "biaoqian" key, because the preceding if has an empty body.
         */
        private void onGenreClick(String genre, View v) {
            if (genre.equals(
                    getActivity().getResources().getString(R.string.guochanjp))
                    || genre.equals(getActivity().getResources().getString(R.string.zuijingengxin))
                    || genre.equals(getActivity().getResources().getString(R.string.jingdianzp))
                    || genre.equals(getActivity().getResources().getString(R.string.xinzuotj))
                    ) {
            }
            CartoonNavigator.startActivity(getActivity(), BiaoQianActivity.class, "biaoqian", genre);
        }

        /**
         * Copies a fixed string to the clipboard and confirms with the copysuc toast; it is wired
         * to each header's iv_qq_num image.
         */
        private void onCopyQqClick(View v) {
            ClipboardUtil.copyToClipboard("100000000");
            ToastUtil.show(getResources().getString(R.string.copysuc));
        }

        /**
         * Reads the static cartoonItems list, not feedItems, so the adapter only sees a change
         * after notifyFeedChanged copies the data over.
         */
        @Override
        public int getItemCount() {
            return cartoonItems == null ? 0 : cartoonItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return cartoonItems.get(position).type;
        }

        /**
         * Every type except 1 spans the full row (3 spans), so cartoons alone share a row, three
         * per line. The cast needs a GridLayoutManager to be set before the adapter is attached,
         * which initViews does by calling setLayoutManager before setAdapter.
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = cartoonItems.get(position).type;
                    return (type == 0 || type == 2 || type == 3 ||type == 5 ||type == 6 ||type == 7 ||type == 4)
                            ? layoutManager.getSpanCount() : 1;
                }
            });
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The branches test the view type, except the ad case, which tests the holder class.
            // Listeners are created again on every bind, so a recycled holder always acts on the
            // item now at its position.
            FeedItem temp = cartoonItems.get(position);
            if (getItemViewType(position) == 5){
                final BookHeaderHolder mHolder = (BookHeaderHolder) holder;
                mHolder.ll_rank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CartoonNavigator.startActivity(getActivity(), RankActivity.class);
                    }
                });
                mHolder.ll_hot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CartoonNavigator.startActivity(getActivity(), BiaoQianActivity.class, "biaoqian"
                                , getActivity().getResources().getString(R.string.remen_cartoon));
                    }
                });
                mHolder.ll_over.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CartoonNavigator.startActivity(getActivity(), BiaoQianActivity.class, "biaoqian"
                                , getActivity().getResources().getString(R.string.over_cartoon));
                    }
                });

                // The chengren entry is shown only when the switch_18 preference is true; this is
                // checked on every bind, so a preference change appears the next time the row is
                // bound.
                if (PrefUtil.getBoolean("switch_18")) {
                    mHolder.chengren.setVisibility(View.VISIBLE);
                } else {
                    mHolder.chengren.setVisibility(View.GONE);
                }
                mHolder.chengren_iv.setImageBitmap(AppResUtils.loadAssetBitmap(getActivity(), "biaoqian.bat"));
                mHolder.chengren.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openChenRenPage();
                    }
                });
            } else  if (getItemViewType(position) == 6) {
                final TabHolder mHolder = (TabHolder) holder;

                // Setting the shared tabAdapter and then tabIndex restores the page the user last
                // chose when this row is rebound. updateTabs is called by hand because
                // setCurrentItem runs before the page listener is attached.
                mHolder.view_pager.setAdapter(tabAdapter);
                mHolder.view_pager.setCurrentItem(tabIndex);
                updateTabs(mHolder, tabIndex);
                mHolder.view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        tabIndex = position;
                        updateTabs(mHolder, position);
                    }

                });
                // The tab captions are read back from the views and passed through
                // AppResUtils.localizeText, so each bind localizes whatever text the view holds at
                // that moment.
                mHolder.tv_tab1.setText(AppResUtils.localizeText(getContext(),
                        mHolder.tv_tab1.getText().toString()));
                mHolder.tv_tab2.setText(AppResUtils.localizeText(getContext(),
                        mHolder.tv_tab2.getText().toString()));
                mHolder.tv_biaoqian1.setText(AppResUtils.localizeText(getContext(),
                        tagTitles[0]));
                mHolder.tv_biaoqian2.setText(AppResUtils.localizeText(getContext(),
                        tagTitles[1]));
                mHolder.tv_biaoqian3.setText(AppResUtils.localizeText(getContext(),
                        tagTitles[2]));
                mHolder.tv_biaoqian4.setText(AppResUtils.localizeText(getContext(),
                        tagTitles[3]));
                mHolder.tv_tab1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tabIndex = 0;
                        mHolder.view_pager.setCurrentItem(tabIndex);
                    }
                });
                mHolder.tv_tab2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tabIndex = 1;
                        mHolder.view_pager.setCurrentItem(tabIndex);
                    }
                });
                // The title bar and the more button act the same way: page 0 opens
                // UpdateListActivity with no extras, while page 1 opens BiaoQianActivity with the
                // over string as the tag.
                mHolder.rl_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tabIndex==0) {
                            String title = getString(R.string.lianzai);
                            CartoonNavigator.startActivity(getActivity(), UpdateListActivity.class);
                        } else{
                            String title = getString(R.string.over);
                            CartoonNavigator.startActivity(getActivity(), BiaoQianActivity.class, "biaoqian", title);
                        }
                    }
                });
                mHolder.tv_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tabIndex==0) {
                            String title = getString(R.string.lianzai);
                            CartoonNavigator.startActivity(getActivity(), UpdateListActivity.class);
                        } else{
                            String title = getString(R.string.over);
                            CartoonNavigator.startActivity(getActivity(), BiaoQianActivity.class, "biaoqian", title);
                        }
                    }
                });

                // Each of the four tag cells opens BiaoQianActivity with the matching tagTitles
                // entry, the same text its label shows before localization.
                mHolder.ll_biaoqian1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CartoonNavigator.startActivity(getActivity(), BiaoQianActivity.class, "biaoqian", tagTitles[0]);
                    }
                });
                mHolder.ll_biaoqian2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CartoonNavigator.startActivity(getActivity(), BiaoQianActivity.class, "biaoqian", tagTitles[1]);
                    }
                });
                mHolder.ll_biaoqian3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CartoonNavigator.startActivity(getActivity(), BiaoQianActivity.class, "biaoqian", tagTitles[2]);
                    }
                });
                mHolder.ll_biaoqian4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CartoonNavigator.startActivity(getActivity(), BiaoQianActivity.class, "biaoqian", tagTitles[3]);
                    }
                });
            } else if (getItemViewType(position) == 7) {
                final RankHolder mHolder = (RankHolder) holder;

                // Mirrors the tab block with three pages: rankAdapter and rankTabIndex restore the
                // chosen rank page, and the title bar and more button both open RankActivity.
                mHolder.view_pager.setAdapter(rankAdapter);
                mHolder.view_pager.setCurrentItem(rankTabIndex);
                updateRankTabs(mHolder, rankTabIndex);
                mHolder.view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        rankTabIndex = position;
                        updateRankTabs(mHolder, position);
                    }

                });
                mHolder.tv_tab1.setText(AppResUtils.localizeText(getContext(),
                        mHolder.tv_tab1.getText().toString()));
                mHolder.tv_tab2.setText(AppResUtils.localizeText(getContext(),
                        mHolder.tv_tab2.getText().toString()));
                mHolder.tv_tab3.setText(AppResUtils.localizeText(getContext(),
                        mHolder.tv_tab3.getText().toString()));
               mHolder.tv_tab1.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       rankTabIndex = 0;
                       mHolder.view_pager.setCurrentItem(rankTabIndex);
                   }
               });
                mHolder.tv_tab2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rankTabIndex = 1;
                        mHolder.view_pager.setCurrentItem(rankTabIndex);
                    }
                });
               mHolder.tv_tab3.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       rankTabIndex = 2;
                       mHolder.view_pager.setCurrentItem(rankTabIndex);
                   }
               });
                mHolder.rl_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CartoonNavigator.startActivity(getActivity(), RankActivity.class);
                    }
                });
                mHolder.tv_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CartoonNavigator.startActivity(getActivity(), RankActivity.class);
                    }
                });

            }
            else if (getItemViewType(position) == 0) {
                // The header's content is its section tag. Tapping the title opens that tag's list
                // through onGenreClick, and the qq image copies the fixed clipboard string.
                final HeaderHolder mHolder = (HeaderHolder) holder;
                String title = (String) temp.content;
                mHolder.tv_title.setText(AppResUtils.localizeText(getContext(), title));
                mHolder.rl_title.setOnClickListener(v -> onGenreClick(title, v));
                mHolder.iv_qq_num.setOnClickListener(v -> onCopyQqClick(v));
            } else if (getItemViewType(position) == 1) {
                // Layout params are set on every bind so each recycled cell gets the fixed width
                // and cover height computed in the constructor, whatever size its layout declares.
                final CartoonHolder mHolder = (CartoonHolder) holder;

                FrameLayout.LayoutParams relativeParams = (FrameLayout.LayoutParams) mHolder.ll_root.getLayoutParams();
                relativeParams.width = itemWidth;
                mHolder.ll_root.setLayoutParams(relativeParams);

                LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) mHolder.iv_cover.getLayoutParams();
                ivParams.height = itemHeight;
                mHolder.iv_cover.setLayoutParams(ivParams);

                LastUpdateCartoonListRecord.Result content = (LastUpdateCartoonListRecord.Result) temp.content;

                if (!TextUtils.isEmpty(content.name)) {
                    mHolder.tv_name.setText(AppResUtils.localizeText(getContext(), content.name));
                } else {
                    mHolder.tv_name.setText("");
                }

                if (!TextUtils.isEmpty(content.articleName)) {
                    String desc = content.articleName;
                    // String.replace removes every occurrence of the le string, not just the
                    // leading one, and the result is prefixed with the updateto string.
                    if (desc.startsWith(getActivity().getResources().getString(R.string.le))) {
                        desc = desc.replace(getActivity().getResources().getString(R.string.le), "");
                    }
                    mHolder.tv_num.setText(getActivity().getResources().getString(R.string.updateto)
                            + AppResUtils.localizeText(getContext(), desc));
                } else {
                    mHolder.tv_num.setText("");
                }

                // Only URLs containing "http" are handed to ImageLoader; an empty or other value
                // shows the ic_holder1 placeholder at once.
                if (!TextUtils.isEmpty(content.imgUrl) && content.imgUrl.contains("http")) {
                    ImageLoader.loadImage(getActivity(), content.imgUrl, R.drawable.ic_holder1, mHolder.iv_cover, 0);
                } else {
                    mHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
                }
                mHolder.ll_root.setOnClickListener(v -> onCartoonItemClick(content, v));
            } else if (getItemViewType(position) == 3) {
                    NoNetHolder mHolder = (NoNetHolder) holder;
                    FrameLayout.LayoutParams relativeParams = (FrameLayout.LayoutParams) mHolder.ll_holder.getLayoutParams();
                    // Devices with density above 2.8 use a 110 dp top margin and the rest 150 dp;
                    // for example, density 3.0 gives 110 dp.
                    int h = AppResUtils.getDensity() > 2.8f ? 110 : 150;
                    relativeParams.topMargin = AppResUtils.dpToPx(h);
                    mHolder.ll_holder.setLayoutParams(relativeParams);
                    mHolder.tv_fresh.setOnClickListener(v -> onRefreshClick(v));
            } else if (getItemViewType(position) == 2) {
                    LoadMoreHolder mHolder = (LoadMoreHolder) holder;
                    // temp and position are captured at bind time, so the tap opens the tag of the
                    // section this load-more row closes.
                    mHolder.tv_more.setOnClickListener(v -> onTagClick(temp, position, v));
            } else if(holder instanceof AdViewHolder) {
                    final AdViewHolder mHolder = (AdViewHolder) holder;
                    final ViewGroup.LayoutParams lp = mHolder.adContainer.getLayoutParams();
                    // The container is collapsed to 0 by 0 and hidden before any request, so a
                    // recycled holder never shows an earlier ad; it grows again only in
                    // onAdLoaded.
                    mHolder.adContainer.setVisibility(View.GONE);
                    lp.height = 0;
                    lp.width = 0;
                    mHolder.adContainer.setLayoutParams(lp);
                    // When the ad conditions do not hold, no request is made and the row stays
                    // collapsed, taking no space.
                    if (NoAdVipUtils.hasWatchAdTimeLimit() &&
                            !NoAdVipUtils.isNoAdActive()) {
                        mHolder.adView.loadAd(new AdRequest.Builder().build());
                        mHolder.adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                Log.d("test", "adView.onAdClosed");
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Log.d("test", "adView.onAdFailedToLoad.errorCode===" + errorCode);
                                mHolder.adContainer.setVisibility(View.GONE);
                                lp.height = 0;
                                lp.width = 0;
                                mHolder.adContainer.setLayoutParams(lp);
                            }

                            @Override
                            public void onAdLeftApplication() {
                                Log.d("test", "adView.onAdLeftApplication");
                            }

                            @Override
                            public void onAdLoaded() {
                                Log.d("test", "adView.onAdLoaded");
                                // On success the container becomes full width with wrapped height
                                // and is shown; a failure keeps or restores the collapsed 0 by 0
                                // state.
                                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                mHolder.adContainer.setVisibility(View.VISIBLE);
                                mHolder.adContainer.setLayoutParams(lp);
                            }

                            @Override
                            public void onAdOpened() {
                                Log.d("test", "adView.onAdOpened");
                            }
                        });
                    }
            }
        }

        // Creates the holder matching each view type
        @Override
        @SuppressLint("InflateParams")
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
           switch (viewType) {
                case 0:
                    return new HeaderHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.found_head_layout, parent, false));
                case 1:
                    return new CartoonHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cartoon_item, parent, false));
                case 3:
                    return new NoNetHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.no_net_item, parent, false));
                case 2:
                    return new LoadMoreHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.load_more, parent, false));
                case 4:
                    AdViewHolder adViewHolder = new AdViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_adview, parent, false));
                    // Storing the AdView here is what lets onDestroy destroy it; only newly
                    // created holders are added, not rebound ones.
                    adViews.add(adViewHolder.adView);
                    return adViewHolder;
                case 5:
                    return new BookHeaderHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.book_header_item, parent, false));
                case 6:
                    return new TabHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cartoon_viewpage_fragment, parent, false));
                case 7:
                    // Inflated with a null root, unlike the other types, so the layout's root
                    // params are not resolved against the parent. Any type outside 0 to 7 falls to
                    // the null return below.
                    return new RankHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cartoon_rank_viewpage_fragment, null));
                default:
                    return null;
            }
        }
    }

    /**
     * Fields are filled by ViewInjector from their ids. Binding uses tv_title, iv_qq_num and
     * rl_title; the other fields are looked up but not read in this class.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.tv_title)
        TextView tv_title;
        @ViewInject(id = R.id.iv_qq_num)
        ImageView iv_qq_num;
        @ViewInject(id = R.id.arl)
        AutoRollLayout autoRollLayout;
        @ViewInject(id = R.id.rl_title)
        RelativeLayout rl_title;
        @ViewInject(id = R.id.view_tab1)
        LinearLayout view_tab1;

        HeaderHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    /**
     * Holder for the type-6 block: a pager served by tabAdapter, two tab captions with indicator
     * views, a title bar, a more button and four tag cells labelled from tagTitles.
     */
    private static class TabHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.tv_title)
        TextView tv_title;
        @ViewInject(id = R.id.iv_qq_num)
        ImageView iv_qq_num;
        @ViewInject(id = R.id.arl)
        AutoRollLayout autoRollLayout;
        @ViewInject(id = R.id.tv_tab1)
        TextView tv_tab1;
        @ViewInject(id = R.id.view_tab1)
        LinearLayout view_tab1;
        @ViewInject(id = R.id.view_hua_lianzai)
        TextView view_hua_lianzai;
        @ViewInject(id = R.id.tv_tab2)
        TextView tv_tab2;
        @ViewInject(id = R.id.view_hua_over)
        TextView view_hua_over;
        @ViewInject(id = R.id.view_pager)
        WrapContentHeightViewPager view_pager;
        @ViewInject(id = R.id.tv_more)
        TextView tv_more;
        @ViewInject(id = R.id.rl_title)
        RelativeLayout rl_title;
        @ViewInject(id = R.id.tv_biaoqian1)
        TextView tv_biaoqian1;
        @ViewInject(id = R.id.ll_biaoqian1)
        LinearLayout ll_biaoqian1;
        @ViewInject(id = R.id.tv_biaoqian2)
        TextView tv_biaoqian2;
        @ViewInject(id = R.id.ll_biaoqian2)
        LinearLayout ll_biaoqian2;
        @ViewInject(id = R.id.tv_biaoqian3)
        TextView tv_biaoqian3;
        @ViewInject(id = R.id.ll_biaoqian3)
        LinearLayout ll_biaoqian3;
        @ViewInject(id = R.id.tv_biaoqian4)
        TextView tv_biaoqian4;
        @ViewInject(id = R.id.ll_biaoqian4)
        LinearLayout ll_biaoqian4;

        TabHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    /**
     * Holder for the type-7 block. Its pager has the view_pager_rank id and is served by
     * rankAdapter, with three tab captions and indicator views that updateRankTabs toggles.
     */
    private static class RankHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.tv_title)
        TextView tv_title;
        @ViewInject(id = R.id.iv_qq_num)
        ImageView iv_qq_num;
        @ViewInject(id = R.id.arl)
        AutoRollLayout autoRollLayout;
        @ViewInject(id = R.id.tv_tab1)
        TextView tv_tab1;
        @ViewInject(id = R.id.view_tab1)
        LinearLayout view_tab1;
        @ViewInject(id = R.id.view_hua_zhou)
        TextView view_hua_zhou;
        @ViewInject(id = R.id.tv_tab2)
        TextView tv_tab2;
        @ViewInject(id = R.id.view_hua_yue)
        TextView view_hua_yue;
        @ViewInject(id = R.id.tv_tab3)
        TextView tv_tab3;
        @ViewInject(id = R.id.view_hua_zong)
        TextView view_hua_zong;
        @ViewInject(id = R.id.view_pager_rank)
        WrapContentHeightViewPager view_pager;
        @ViewInject(id = R.id.tv_more)
        TextView tv_more;
        @ViewInject(id = R.id.rl_title)
        RelativeLayout rl_title;
        RankHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    /**
     * Holder for the type-5 row: the hot, over and rank shortcuts plus the chengren entry whose
     * visibility follows switch_18.
     */
    private static class BookHeaderHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.chengren)
        LinearLayout chengren;
        @ViewInject(id = R.id.chengren_iv)
        ImageView chengren_iv;
        @ViewInject(id = R.id.ll_hot)
        LinearLayout ll_hot;
        @ViewInject(id = R.id.ll_over)
        LinearLayout ll_over;
        @ViewInject(id = R.id.ll_rank)
        LinearLayout ll_rank;

        private BookHeaderHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    public static class CartoonHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;

        CartoonHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    public static class LoadMoreHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.tv_more)
        TextView tv_more;

        LoadMoreHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    public static class NoNetHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.ll_holder)
        LinearLayout ll_holder;
        @ViewInject(id = R.id.tv_fresh)
        TextView tv_fresh;

        NoNetHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    /**
     * Finds its two views with findViewById instead of ViewInject. It is an inner class, not
     * static, and holds a reference to the fragment.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        AdView adView;
        LinearLayout adContainer;

        AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);
            adContainer =  view.findViewById(R.id.framelayout_google);
        }
    }
    /**
     * The only place feedItems is cleared. reloadTabs then rebuilds the tab pages and requests the
     * first title, so the feed is replaced rather than appended to.
     */
    private void resetFeed() {
        feedItems.clear();
        reloadTabs();
    }

    /**
     * Both calls are made so that neither a pull-to-refresh nor a load-more gesture stays in its
     * loading state, whichever one started the request.
     */
    private void finishRefreshing() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Recomputes sectionStarts as the index after each header. For example, a header at 0 with 15
     * cartoons, then a load-more row, an ad row and a second header at 18 gives [1, 19]. The list
     * is then copied into cartoonItems and the adapter redraws in full.
     */
    public void notifyFeedChanged() {
        Log.d("main", "finishAndNotify");
        finishRefreshing();
        sectionStarts.clear();
        for(int i=0;i<feedItems.size();i++){
            if(feedItems.get(i).type==0) {
                sectionStarts.add(i+1);
            }
        }
        cartoonItems.clear();
        cartoonItems.addAll(feedItems);
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Both lists are static, so every instance of this fragment shares them; SpacingDecoration is
     * a static nested class and reads them directly.
     */
    private static List<FeedItem> cartoonItems = new ArrayList<>();
    private FeedAdapter feedAdapter;
    private static List<Integer> sectionStarts = new ArrayList<>();

    /**
     * Places the three cartoon cells of a row by their column, using sectionStarts to find where
     * the current section's first cartoon sits.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacingRight;
        private int spacingLeft;

        /**
         * initViews passes 12 dp as spacingRight and 10 dp as spacingLeft; these are mixed across
         * the three columns as traced below.
         */
        SpacingDecoration(int spacingRight, int spacingLeft) {
            this.spacingRight = spacingRight;
            this.spacingLeft = spacingLeft;
        }

        // Applies the spacing to the items of the list
        @Override
        public void getItemOffsets(Rect outRect,
                                   View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);

            // Position 0, and the -1 that getChildLayoutPosition returns for a view with no
            // position, keep the Rect as it came in.
            if (position <= 0)
                return;

            int type = cartoonItems.get(position).type;

            // Full-width rows get no horizontal inset, matching the span rule in
            // onAttachedToRecyclerView.
            if (type == 0 || type == 5 || type == 6  || type == 7  || type == 2  || type == 3  || type == 4) {
                outRect.left = 0;
                outRect.right = 0;
                return;
            }
            int left = 0;
            // The earlier sections are searched for the first start greater than position, and the
            // start before it is used. With sectionStarts [1, 19], position 5 stops at i = 1 and
            // counts from 1.
            if(position < sectionStarts.get(sectionStarts.size()-1)) {
                for(int i = 0; i < sectionStarts.size(); i++) {
                    if (position < sectionStarts.get(i)) {
                        // thisRow is the offset from the section's first cartoon; position 5 minus
                        // start 1 gives 4.
                        int thisRow = position - sectionStarts.get(i - 1);
                        if (thisRow < 0) {
                            return;
                        }
                        // The column is the offset mod 3. Column 0 gets left = spacingRight (12
                        // dp), column 1 gets left = spacingLeft (10 dp), and column 2 gets 10 dp
                        // left and 12 dp right. Offset 4 gives column 1.
                        int state1 = thisRow % 3;
                        if (state1 == 0) {
                            left = spacingRight;
                        } else if (state1 == 1) {
                            left = spacingLeft;
                        } else {
                            outRect.left = spacingLeft;
                            outRect.right = spacingRight;
                            return;
                        }
                        break;
                    }
                }
            } else {
                // Positions at or after the last start count from it. With [1, 19], position 21
                // gives offset 2, which is column 2, so the cell gets both insets.
                int thisRow = position - sectionStarts.get(sectionStarts.size()-1);
                if (thisRow < 0) {
                    return;
                }
                int state1 = thisRow % 3;
                if (state1 == 0) {
                    left = spacingRight;
                } else if (state1 == 1) {
                    left = spacingLeft;
                } else {
                    outRect.left = spacingLeft;
                    outRect.right = spacingRight;
                    return;
                }
            }
            // Columns 0 and 1 end here with only a left inset; column 2 returned earlier with both
            // insets.
            outRect.left = left;
            outRect.right = 0;

        }
    }

    /**
     * AdultVerifyUtil reports its outcome through the callback; only a true result turns the
     * switch on, in onAdultSwitchChanged.
     */
    private void verifyAdultThenEnable() {
        AdultVerifyUtil.verify(getActivity(), checked -> onAdultSwitchChanged(checked));
    }

    /**
     * Once isshow_18 is stored, the confirmation dialog is skipped and the page opens directly,
     * subject to the same "over_sea" redirect to LoginAndRegistActivity. Until then every entry
     * point goes through CheckDialog and handleConfirmClick.
     */
    private void openChenRenPage() {
        if (PrefUtil.getBoolean("isshow_18")) {
            if (!TextUtils.isEmpty(PrefUtil.getString("user_account_type")) && PrefUtil.getString("user_account_type").equals("over_sea")){
                CartoonNavigator.startActivity(getActivity(), LoginAndRegistActivity.class, "code", "0");
            } else {
                CartoonNavigator.startActivity(getActivity(), ChenRenMainActivity.class);
            }
        } else {
            CheckDialog.show(getActivity()
                    , getResources().getString(R.string.chenren_title)
                    , getResources().getString(R.string.chenren_sure)
                    , getResources().getString(R.string.chenren_cancel), view -> handleConfirmClick(view));
        }
    }

    /**
     * A false result changes nothing: the switch stays off and the feed is not reloaded. A true
     * result stores is_adult_local and rebuilds the feed.
     */
    private void onAdultSwitchChanged(boolean isChecked) {
        if (isChecked) {
            sb_switch.setChecked(true);
            PrefUtil.put("is_adult_local", true);
            resetFeed();
        }
    }

    /**
     * Changes the caller's list in place through its iterator, dropping null entries and entries
     * with an empty id, and returns that same list. An all-invalid list becomes empty, so
     * onCartoonListLoaded adds no cartoons.
     */
    private List<LastUpdateCartoonListRecord.Result> removeInvalidItems(List<LastUpdateCartoonListRecord.Result> list) {
        Iterator<LastUpdateCartoonListRecord.Result> it = list.iterator();
        while (it.hasNext()) {
            LastUpdateCartoonListRecord.Result temp = it.next();
            if (null == temp || TextUtils.isEmpty(temp.id)) {
                it.remove();
            }
        }
        return list;
    }

    /**
     * Hides only the container; sb_switch still holds a state, which syncAdultSwitch keeps equal
     * to the preference.
     */
    private void hideSwitchEntry() {
        fl_switch.setVisibility(View.GONE);
    }

    /**
     * setCheckedImmediately is used so the switch matches the saved is_adult_local value without
     * going through the setChecked path that onClick uses.
     */
    private void syncAdultSwitch() {
        boolean isChecked = PrefUtil.getBoolean("is_adult_local") ;
        sb_switch.setCheckedImmediately(isChecked);
    }

    @Override
    public void onRollPosition(int position) {

    }

    /**
     * Skipped until the view exists, because syncAdultSwitch touches sb_switch, which is only
     * injected once the view is built.
     */
    @Override
    public void onVisible() {
        if (getView() == null)
            return;
        syncAdultSwitch();
    }

    /**
     * Starts the first section of a new feed. It rebuilds the two tab pages and tabAdapter before
     * the request, so the type-6 row that onCartoonListLoaded or onCartoonLoadError appends for
     * tabTitles[0] always has an adapter to bind.
     */
    public void loadCategories() {
        tabFragments=Arrays.asList(
         LastUpdateFragment.newInstance(getString(R.string.lianzai)),
         TagFragment.newInstance(getString(R.string.over))
        );

        tabAdapter = new TabPagerAdapter(getChildFragmentManager());
        currentTag = tabTitles[0];
        loadCartoonList();
    }

    /**
     * Serves the current tabFragments list through the child fragment manager; the list is rebuilt
     * on each refresh while a new adapter is created each time.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }
    }

    private class RankPagerAdapter extends FragmentPagerAdapter {

        RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return rankFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return rankFragments.get(position);
        }
    }

    /**
     * Ends the feed. Clearing currentTag makes later load-more calls return early, and rankAdapter
     * is built before notifyFeedChanged so the new type-7 row can bind.
     * finishLoadMoreWithNoMoreData then stops further load-more gestures.
     */
    public void loadRankCategories() {
        Log.d("main","getRankData");
        currentTag="";
        feedItems.add(new FeedItem(7, 1, null));
        rankFragments=Arrays.asList(
                HotNewFragment.newInstance("5"),
                HotNewFragment.newInstance("6"),
                HotNewFragment.newInstance("2")
        );
        rankAdapter = new RankPagerAdapter(getChildFragmentManager());
        notifyFeedChanged();
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    /**
     * setNoMoreData(false) re-enables load-more, which loadRankCategories switches off, so a
     * refresh after reaching the end can page again. The request carries "20" and currentTag, and
     * the result or error is routed to onCartoonListLoaded or onCartoonLoadError.
     */
    public void loadCartoonList() {
        refreshLayout.setNoMoreData(false);
        RequestManager.request(new ApiRequest2<>(false,
                BiaoQianCartoonListRecord.Input.buildInput("20",
                                currentTag),
                result -> onCartoonListLoaded(result)
                , error -> onCartoonLoadError(error)));
    }

    private void reloadTabs() {
        loadCategories();
    }

    /**
     * Errors are ignored, so a failed request leaves the banner area unchanged; only
     * onBannerLoaded can show it.
     */
    private void loadBanners() {
        RequestManager.request(new ApiRequest2<>(false,
                BannerListRecord.Input.buildInput("393", "0", "0"),
                result -> onBannerLoaded(result)
                , error -> {

        }));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkVisibleState();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cartoon_rack_fragment, container, false);
    }
    /**
     * Banners are requested only when the is_adult preference is set, through the handler, so
     * loadBanners runs on a later loop pass. initViews must run before initAds because initAds
     * attaches listeners to views that the injection has already filled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MobileAds.initialize(getActivity(),
                getActivity().getString(R.string.google_appid1));
        if (PrefUtil.getBoolean("is_adult"))
            handler.sendEmptyMessage(msgLoadBanners);
        registerEventBus();
        initViews();
        if ( NoAdVipUtils.hasWatchAdTimeLimitFlag()) {
            initAds();
        }
        checkVisibleState();
    }

    /**
     * The interstitial loads at once and loads again after each close, so the next tap on the
     * floating image has a fresh ad ready. The first floating image is scheduled 60 seconds after
     * this runs.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.google_chaping_unit_id2));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("test", "onAdClosed");
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("test", "onAdFailedToLoad.errorCode===" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("test", "onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                Log.d("test", "onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                Log.d("test", "onAdOpened");
            }
        });
        // A tap asks the handler for the interstitial, hides the image and schedules it to return
        // after another 60 seconds, so at most one delayed show is pending per tap.
        img_float.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(msgShowInterstitial);
                img_float.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(msgShowFloatImage,60000);
            }
        });
        img_dingbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fling(0) stops any fling in progress so that smoothScrollTo can carry the view
                // back to the top without being overridden.
                nestedScrollview.fling(0);
                nestedScrollview.smoothScrollTo(0, 0);
            }
        });
       nestedScrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
           @Override
           public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
               // The top button appears once the scroll passes half the display height; on a 1920
               // px tall screen, scrollY above 960 shows it.
               if (scrollY > NetworkUtils.getDisplayMetrics(getActivity()).heightPixels/2) {
                     img_dingbu.setVisibility(View.VISIBLE);
               } else {
               img_dingbu.setVisibility(View.GONE);
               }
           }
       });
        handler.sendEmptyMessageDelayed(msgShowFloatImage,60000);
    }

    /**
     * Does nothing if initAds never ran or no ad has finished loading, so an early tap simply
     * shows nothing.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }



    /**
     * Sets up the arrays, switch, refresh listeners, grid and shortcut listeners in that order.
     * tabTitles must be assigned before autoRefresh, because the refresh path and the load-more
     * listener both index it.
     */
    private void initViews() {
        tabTitles = new String[] {
                getResources().getString(R.string.bianjituijian),
                getResources().getString(R.string.jingpinlijian),
                getResources().getString(R.string.rimanbang) ,
                getResources().getString(R.string.bianjiqiangtui),
                getResources().getString(R.string.guomanbang),
                getResources().getString(R.string.renqilianzai)
        };

        tagTitles = new String[] {
                getResources().getString(R.string.biaoqian1),
                getResources().getString(R.string.biaoqian2),
                getResources().getString(R.string.biaoqian3),
                getResources().getString(R.string.biaoqian4),
        };

        // is_adult_local is forced to true on every view creation and the switch entry is hidden,
        // so syncAdultSwitch shows the switch as on.
        PrefUtil.put("is_adult_local", true);
        hideSwitchEntry();
        syncAdultSwitch();

        mRecycleView.setNestedScrollingEnabled(false);

        refreshLayout.setHeaderHeight(70.0f);
        refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                                // Each load-more moves currentTag one title forward and requests
                                // that section. From tabTitles[5] it appends the rank block
                                // instead, and an empty or unknown tag returns without a request.
                                // For example, tag index 2 becomes 3 and loads the fourth section.
                                Log.e("main", "refreshLayout.onLoadMore.mCurrentBiaoQian=" + currentTag);
                                if(currentTag.equals(tabTitles[0])) {
                                    currentTag=tabTitles[1];
                                }else if(currentTag.equals(tabTitles[1])) {
                                    currentTag=tabTitles[2];
                                }else if(currentTag.equals(tabTitles[2])) {
                                    currentTag=tabTitles[3];
                                }else if(currentTag.equals(tabTitles[3])) {
                                    currentTag=tabTitles[4];
                                }else if(currentTag.equals(tabTitles[4])) {
                                    currentTag=tabTitles[5];
                                }else if(currentTag.equals(tabTitles[5])) {
                                    loadRankCategories();
                                    return;
                                } else {
                                    return;
                                }
                                loadCartoonList();

                            }
                        }
        );



        mRecycleView.setFadingEdgeLength(0);
        mRecycleView.addItemDecoration(
                new SpacingDecoration(AppResUtils.dpToPx(12), AppResUtils.dpToPx(10)));
        // The GridLayoutManager with three spans is set before the adapter so that
        // onAttachedToRecyclerView finds it when it casts the layout manager.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setFocusable(false);

        feedAdapter = new FeedAdapter();
        mRecycleView.setAdapter(feedAdapter);

        // Starts the first pull-to-refresh from code, which calls onRefresh and loads the first
        // section without any user gesture.
        refreshLayout.autoRefresh(200,100, 1.0f);

        // The same shortcut actions as the type-5 row in FeedAdapter, wired here to the fragment's
        // own copies of those views.
        ll_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CartoonNavigator.startActivity(getActivity(), RankActivity.class);
            }
        });
        ll_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CartoonNavigator.startActivity(getActivity(), BiaoQianActivity.class, "biaoqian"
                        , getActivity().getResources().getString(R.string.remen_cartoon));
            }
        });
        ll_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CartoonNavigator.startActivity(getActivity(), BiaoQianActivity.class, "biaoqian"
                        , getActivity().getResources().getString(R.string.over_cartoon));
            }
        });

        if (PrefUtil.getBoolean("switch_18")) {
            chengren.setVisibility(View.VISIBLE);
        } else {
            chengren.setVisibility(View.GONE);
        }
        chengren_iv.setImageBitmap(AppResUtils.loadAssetBitmap(getActivity(), "biaoqian.bat"));
        chengren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChenRenPage();
            }
        });

    }

    /**
     * Refresh listener: rebuilds the feed from the first title; the spinner stops when
     * notifyFeedChanged runs after the response.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        Log.e("main", "refreshLayout.initData");
        resetFeed();
    }

    /**
     * AdViews are destroyed before the base onDestroy runs, and all pending handler messages are
     * removed so that delayed float or interstitial messages cannot touch views afterwards.
     * Unregistering balances registerEventBus from onViewCreated.
     */
    @Override
    public void onDestroy() {
        for (AdView adView : adViews) adView.destroy();
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Redraws all three adapters without reloading data, so rows are bound again from the current
     * cartoonItems and fragment lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onXianLuEvent(EventMessages.ChannelEvent messageEvent) {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
        if (rankAdapter != null) {
            rankAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Sizes the carousel and attaches the adapter and a click dispatcher. The early return for a
     * missing activity happens after the indicator is set and the banner area is made visible.
     */
    private void setupBannerView(List<BannerListRecord.Result> banners) {
        viewflow.setFlowIndicator(circleFlowIndicator);
        banner_ll.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() == null) return;
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // The banner is 430/480 of the screen width with a 2:1 ratio; a 1080 px width gives 967 px
        // by 483 px.
        int w = (int)(dm.widthPixels  * 430 / 480F);
        int h = w / 2;
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab_rl.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        tab_rl.setLayoutParams(layoutParams);
        bannerAdapter = new BannerAdapter(getActivity(), banners, w, h
                , AppResUtils.loadAssetBitmap(getActivity(), "bachen.bat"));
        viewflow.setAdapter(bannerAdapter);
        viewflow.setTimeSpan(5000L);
        // The side buffer is set to the banner count; automatic flow every 5000 ms starts only
        // when more than one banner exists.
        viewflow.setmSideBuffer(banners.size());
        viewflow.setSelection(0);
        viewflow.setListView(nestedScrollview);
        if(banners.size()>1) {
            viewflow.startAutoFlow();
        }
        viewflow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dispatches on contentType: 111 opens the adult page, 101 does nothing, and 7
                // builds a cartoon record from the banner fields and opens it. Every other type is
                // treated as an app banner unless the package is already installed, in which case
                // the app is launched.
                BannerListRecord.Result ret = banners.get(i);
                if (ret.contentType == 111) {
                    openChenRenPage();
                } else if (ret.contentType == 101) {

                } else if (ret.contentType == 7) {
                    LastUpdateCartoonListRecord.Result result1 = new LastUpdateCartoonListRecord.Result();
                    result1.imgUrl = ret.captureImg;
                    result1.author = ret.author;
                    result1.longDesc = ret.bannerDesc;
                    result1.id = ret.contentId;
                    result1.updateTime = ret.updateTime;
                    result1.name = ret.bannerTitle;
                    result1.articleName = ret.bannerTitle;
                    result1.lzStatus = ret.lzStatus;
                    result1.label = ret.contentTag;
                    CartoonNavigator.openCartoon(getActivity(), result1, 0);
                } else if (!AppInstallUtil.isInstalled(getContext(), ret.contentPackage)){
                    if (ret.contentType == 3 || ret.contentType == 4) {
                        DataUtil.openUrl(getActivity(), banners.get(i).contentUrl);
                    } else {
                        if (!AppInstallUtil.fileExists(AppInstallUtil.getApkPath(getContext(), ret.contentPackage))) {
                            // Android 6.0+ needs the storage permission at runtime before downloading
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Whichever branch runs, pendingBanner ends up as ret, the banner
                                // that onRequestPermissionsResult downloads if the user grants the
                                // permission.
                                if (null != pendingBanner) {
                                    pendingBanner = null;
                                } else {
                                    pendingBanner = new BannerListRecord.Result();
                                }
                                pendingBanner = ret;
                                downloadWithPermission(ret);
                            } else {
                                startBannerDownload(ret);
                            }
                        } else {
                            if (AppInstallUtil.getDownloadState(getContext(), ret.contentPackage) == 1) {
                                Toast.makeText(getContext(), getActivity().getString(R.string.downing), Toast.LENGTH_SHORT).show();
                            } else {
                                AppInstallUtil.installApk(getContext(), AppInstallUtil.getApkPath(getContext(), ret.contentPackage));
                            }
                        }
                    }
                } else  {
                    AppInstallUtil.launchApp(getContext(), ret.contentPackage);
                }
            }
        });
    }


    /**
     * Tapping the switch row while it is on turns it off and reloads at once. Turning it on goes
     * through verification first and reloads only if verification succeeds.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                CartoonNavigator.startActivity(getActivity(), SearchActivity.class);
                break;
            case R.id.view_switch:
                if (sb_switch.isChecked()) {
                    sb_switch.setChecked(false);
                    PrefUtil.put("is_adult_local", false);
                    resetFeed();
                } else {
                    verifyAdultThenEnable();
                }
                break;
        }
    }

    private void registerEventBus() {
        EventBus.getDefault().register(CartoonRackFragment.this);
    }


    /**
     * Set when a banner download waits for the storage permission; onRequestPermissionsResult
     * passes it to startBannerDownload.
     */
    BannerListRecord.Result pendingBanner = null;
    /**
     * Used as the permission request code; it equals the literal 1 that downloadWithPermission
     * passes, and only that request is handled here.
     */
    private final int msgUnused = 1;

    /**
     * The map starts with the storage permission marked granted, and the entries from the result
     * arrays then replace it. The download starts only when the final value is PERMISSION_GRANTED;
     * a denial leaves pendingBanner in place without downloading.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (msgUnused == requestCode) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                startBannerDownload(pendingBanner);
            }
        }
    }

    /**
     * Downloads at once if the storage permission is already held. Otherwise PermissionUtil
     * requests it with request code 1 and a rationale string, and the download continues in
     * onRequestPermissionsResult.
     */
    private void downloadWithPermission(BannerListRecord.Result ret) {
        List<String> permissions = Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!PermissionUtil.hasAllPermissions(getActivity(), permissions)) {
            PermissionUtil.requestPermissionWithRationale(getActivity(), permissions, 1, getActivity().getString(R.string.shifouyunxuper));
        } else {
            startBannerDownload(ret);
        }
    }

}
