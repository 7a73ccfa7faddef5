/*
 * Shows one cartoon's detail page, built from the serializable Result passed in the intent's
 * "result" extra. A header is bound from that object, a vertical RecyclerView holds two sections
 * (a description section with a user avatar row and an ad, then three horizontal cartoon lists),
 * and two tab buttons follow the scroll position. onCreate reads the extras, stops when there is
 * no cartoon, builds the list, binds the header, then sends the catalog, users and auto-collect
 * requests; the three list requests go out when the second section is bound. Each response handler
 * filters its list, replaces a shared field and notifies the adapter that reads that field, and a
 * chenrenCode of 1 switches the catalog and list requests to their InputHW variants.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.tencent.tauth.Tencent;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.dialog.AppCleaner;
import com.solnevex.wccomic.db.bean.RackBean;
import com.solnevex.wccomic.db.bean.ReadPositionBean;
import com.solnevex.wccomic.db.dao.CollectDao;
import com.solnevex.wccomic.db.dao.RackDao;
import com.solnevex.wccomic.db.dao.ReadPositionDao;
import com.solnevex.wccomic.model.record.BiaoQianCartoonListRecord;
import com.solnevex.wccomic.model.record.CartoonUsersRecord;
import com.solnevex.wccomic.model.record.CatalogListRecord;
import com.solnevex.wccomic.model.record.CollectListRecord;
import com.solnevex.wccomic.model.record.CollectOnlyRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.ui.cartoonDetailFragment.DescListFragment;
import com.solnevex.wccomic.ui.cartoonDetailFragment.TuijianListFragment;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.CartoonSeeder;
import com.solnevex.wccomic.util.EventMessages.CartoonUpdateEvent;
import com.solnevex.wccomic.util.EventMessages.CollectChangedEvent;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ImageUrlHelper;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.NoAdVipUtils;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ProgressDialogHelper;
import com.solnevex.wccomic.util.QqListener;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.StatusBarUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.login.FacebookSharer;
import com.solnevex.wccomic.util.login.ShareUtils;
import com.solnevex.wccomic.util.login.TwitterShare;
import com.solnevex.wccomic.wedjet.ClickShowMoreLayout;
import com.solnevex.wccomic.wedjet.RoundImageView;
import com.solnevex.wccomic.wedjet.roundedimageview.CustomShapeImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for the header views; onClick routes each click by view id, and the
 * tab ids take a separate branch that scrolls the list.
 */
public class CartoonInfoAndCatalogActivity
    extends BaseActivity
    implements View.OnClickListener
{

  /**
   * Opens CartoonUsersActivity for this cartoon when clicked.
   */
  @ViewInject(id = R.id.fl_right2, needClick = true)
  private FrameLayout fl_right2;
  @ViewInject(id = R.id.iv_add)
  private ImageView iv_add;
  @ViewInject(id = R.id.iv_header)
  private ImageView iv_header;
  @ViewInject(id = R.id.iv_header1)
  private ImageView iv_header1;
  @ViewInject(id = R.id.iv_right, needClick = true)
  private ImageView iv_right;
  @ViewInject(id = R.id.iv_right1, needClick = true)
  private ImageView iv_right1;
  /**
   * Together with tv_add and iv_right1, this starts a collect or cancel request; all three are
   * made unclickable once the cartoon is known to be collected.
   */
  @ViewInject(id = R.id.ll_add, needClick = true)
  private LinearLayout ll_add;
  /**
   * Main vertical list; its positions are the entries of sections, so position 0 is the
   * description section and position 1 the recommend section.
   */
  @ViewInject(id = R.id.recycle_view_ll)
  private RecyclerView recycle_view_ll;
  @ViewInject(id = R.id.tv_add, needClick = true)
  private TextView tv_add;
  @ViewInject(id = R.id.tv_back_arrow, needClick = true)
  private TextView tv_back_arrow;
  @ViewInject(id = R.id.tv_mulu, needClick = true)
  private LinearLayout tv_mulu;  //点击进入目录
  @ViewInject(id = R.id.tv_read, needClick = true)
  private TextView tv_read;

  @ViewInject(id = R.id.tv_right2)
  private TextView tv_right2;
  @ViewInject(id = R.id.tv_sub_author, needClick = true)
  private TextView tv_sub_author;
  @ViewInject(id = R.id.tv_sub_tag, needClick = true)
  private TextView tv_sub_tag;
  @ViewInject(id = R.id.tv_sub_time)
  private TextView tv_sub_time;
  @ViewInject(id = R.id.tv_sub_title)
  private TextView tv_sub_title;


  /**
   * Tab for section 0; tv_tab3 is the tab for section 1, and view_hua1 and view_hua3 are their
   * underline bars, all coloured by selectTab.
   */
  @ViewInject(id = R.id.tv_tab1, needClick = true)
  private TextView tv_tab1;
  @ViewInject(id = R.id.tv_tab3, needClick = true)
  private TextView tv_tab3;
  @ViewInject(id = R.id.tv_title)
  private TextView tv_title;
  @ViewInject(id = R.id.tv_vip)
  private TextView tv_vip;


  @ViewInject(id = R.id.view_hua1)
  private TextView view_hua1;

  @ViewInject(id = R.id.view_hua3)
  private TextView view_hua3;

  /**
   * Gets a two-page FragmentPagerAdapter in onCreate; the page count is the length of tabTitles.
   */
  @ViewInject(id = R.id.view_pager)
  private ViewPager view_pager;
  private String[] tabTitles = {"评论","推荐"};
  private RackDao rackDao;
  public LastUpdateCartoonListRecord.Result cartoon; //显示漫画的全部信息
  /**
   * Stays 0 until a catalog response arrives, and both read entry points show a wait toast instead
   * of opening the reader while it is 0.
   */
  public int chapterCount; // 卡通章节总数
  /**
   * True while the main list's scroll state is anything but idle; onScrolled only re-selects a tab
   * while this is set.
   */
  private boolean scrolled = false;
  private int[] tabValues = {0, 1};
  /**
   * The three horizontal-list adapters are created on the first bind of the recommend section,
   * before that bind sends the requests whose handlers notify them.
   */
  private LastUpdateAdapter lastUpdateAdapter;
  UserAdapter userAdapter;
  private RecommendAdapter recommendAdapter;//底部推荐数据
  private TagListAdapter tagAdapter;//标签漫画
  public int chenrenCode = 0; //来自intent的chenren_code,值为1时使用HW接口
  CollectDao collectDao;

  /**
   * Tiles of the avatar row read by UserAdapter: kind 0 is the prompt tile, kind 1 a user, kind 2
   * the "more" tile. onUsersLoaded rebuilds it from scratch.
   */
  private List<DisplayItem> displayItems = new ArrayList<>();

  private ReadPositionDao readPositionDao;//阅读记录数据库操作类
  private ReadPositionBean readPosition; //阅读记录
  /**
   * Shared by the scroll listener, which reads the first visible position, and by the tab clicks,
   * which jump to a section.
   */
  LinearLayoutManager layoutManager;
  /**
   * Filled with the two section types in initRecyclerView; SectionAdapter uses each entry's type
   * as its view type.
   */
  private List<CartoonInfoAndCatalogActivity.SectionItem> sections = new ArrayList<>();
  /**
   * Collects every AdView created for a description section so onDestroy can destroy each one.
   */
  private final List<AdView> adViews = new ArrayList<>();


  SectionAdapter sectionAdapter;
  /**
   * Chooses the flag sent by a collect click: 2 when true, 1 when false. Set by onCollectResult
   * and restoreCollectState.
   */
  private boolean collected = false;
  /**
   * These three lists are replaced wholesale by the response handlers and read by position in the
   * adapters' bind and click code.
   */
  private List<LastUpdateCartoonListRecord.Result> lastUpdateList;
  private List<LastUpdateCartoonListRecord.Result> recommendList;
  private List<LastUpdateCartoonListRecord.Result> tagList;

  /*更新界面元素*/
  private void onCollectResult(int collectFlag, CollectOnlyRecord record) {
    // The progress dialog closed at the end was opened by requestCollect; a network error goes to
    // dismissLoading instead and never reaches this method.
    String tip;
    // collectFlag is 1 for collect and 2 for cancel, as sent by requestCollect. Only code 1000 counts
    // as success. On success, a row is written to the local collect table and the add controls are
    // disabled.
    if ((record != null) && (record.code == 1000)) {
      this.collectDao.addCollect(new CollectListRecord.Result(this.cartoon.id, this.cartoon.name, ImageUrlHelper.convert(this.cartoon.imgUrl), this.cartoon.articleName, this.chapterCount, this.chenrenCode));
      if (collectFlag == 1) {
        tip = getResources().getString(R.string.shoucangcg);
        this.collected = true;
      }
      else {
        this.collected = false;
        tip = getResources().getString(R.string.quxiaoshoucangcg);
      }
      // The top collect icon mirrors the collected state, so it shows selected only after a
      // successful collect.
      this.iv_right1.setSelected(this.collected);

      // Switches the add button to its "already on the shelf" look and makes all three collect
      // views unclickable, matching what restoreCollectState does on resume.
      this.tv_add.setText(getString(R.string.move_shujia));
      this.tv_add.setTextColor(getResources().getColor(R.color.cl_999999));
      this.iv_add.setVisibility(View.GONE);
      this.ll_add.setSelected(false);
      this.ll_add.setClickable(false);
      this.tv_add.setClickable(false);
      this.iv_right1.setClickable(false);

      // Tells subscribers elsewhere that the collection changed; this page does not subscribe to
      // it.
      EventBus.getDefault().post(new CollectChangedEvent(0));
    } else {
      // Codes 3006 and 3007 trigger a login with the stored account, but the failure toast is
      // still shown and the state is left as it was.
      if ((record != null) && ((record.code == 3006) || (record.code == 3007))) {
        UserAccountManager.loginWithStoredAccount();
      }
      tip = getResources().getString(R.string.caozuoshibagain);
    }
    ToastUtil.show(tip);
    ProgressDialogHelper.dismissProgressDialog();
  }

  /**
   * Must run before loadAll, since the catalog handlers notify sectionAdapter and the users
   * handler notifies userAdapter.
   */
  private void initRecyclerView(Bundle savedInstanceState)
  {
    layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recycle_view_ll.setLayoutManager(layoutManager);
    sectionAdapter = new CartoonInfoAndCatalogActivity.SectionAdapter();
    // Created here rather than only in the description bind, so onUsersLoaded has an adapter to
    // notify even if its response arrives before the section is bound.
    if (this.userAdapter == null) {
      this.userAdapter = new UserAdapter();
    }

    recycle_view_ll.setAdapter(sectionAdapter);

    // Keeps the tab highlight in step with what the user scrolls to.
    recycle_view_ll.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
      {
        super.onScrollStateChanged(recyclerView, newState);
        // Any state other than RecyclerView.SCROLL_STATE_IDLE counts as scrolling.
        CartoonInfoAndCatalogActivity.this.scrolled = newState != RecyclerView.SCROLL_STATE_IDLE;
        Log.e("isScrolled", "isScrolled" + CartoonInfoAndCatalogActivity.this.scrolled + "--newState=" + newState);
      }

      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
      {
        super.onScrolled(recyclerView, dx, dy);
        // The first visible position equals the section index. For example, once the description
        // section has scrolled off, the first visible position is 1 and tv_tab3 becomes selected.
        if (CartoonInfoAndCatalogActivity.this.scrolled)
        {
          selectTab(layoutManager.findFirstVisibleItemPosition());
        }
      }
    });

    // Type 0 becomes a DescHolder and type 1 a RecommendHolder; the order here is the on-screen
    // order and the index the tabs jump to.
    sections.add(new CartoonInfoAndCatalogActivity.SectionItem(0));
    sections.add(new CartoonInfoAndCatalogActivity.SectionItem(1));

    // Starts with the first tab highlighted, since the list opens at position 0.
    selectTab(0);
  }

  /**
   * Index 0 selects tv_tab1 and colours view_hua1 red, index 1 does the same for tv_tab3 and
   * view_hua3; any other index, such as the -1 that findFirstVisibleItemPosition returns for an
   * empty list, turns both tabs off and both bars white.
   */
  private void selectTab(int index)
  {
    tv_tab1.setSelected(index == 0);
    tv_tab3.setSelected(1 == index);
    //这个是评论/推荐的,上面的tab_button,这个只是控制切换tab_button的颜色，线
    view_hua1.setBackgroundColor(index == 0 ? getResources().getColor(R.color.red_main_bg) : getResources().getColor(R.color.cl_white));
    view_hua3.setBackgroundColor(1 == index ? getResources().getColor(R.color.red_main_bg) : getResources().getColor(R.color.cl_white));
  }

  /**
   * Auto-collects only cartoons whose id CartoonSeeder knows, and at most once per id: the
   * "collect_local_id" + id flag is stored after a successful response and blocks later attempts.
   * Any exception thrown while building or sending the request is swallowed.
   */
  private void checkAutoCollect() {
    if ((!CartoonSeeder.isKnownId(this.cartoon.id)) || (PrefUtil.getBoolean("collect_local_id" + this.cartoon.id))) {
      return;
    }
    try
    {
      autoCollect();
      return;
    }
    catch (Exception exception) {}
  }

  /**
   * Sends collect flag "1" silently: no progress dialog, no toast, no change to the local table or
   * the add controls, and errors go to the empty ignoreError3.
   */
  private void autoCollect() {
    RequestManager.request(new ApiRequest2<>(
                          false,
                          CollectOnlyRecord.Input.buildInput(this.cartoon.id, "1", ImageUrlHelper.convert(cartoon.imgUrl), this.chenrenCode == 1 ? 1 : 0, cartoon.name),
                          (CollectOnlyRecord record) -> onCollectChecked(record),
                          error -> ignoreError3(error)));
  }

  /**
   * Only code 1000 records the per-id flag, so a failed attempt is tried again the next time the
   * page opens.
   */
  private void onCollectChecked(CollectOnlyRecord record) {
    if ((record != null) && (record.code == 1000))
    {
      PrefUtil.put("collect_local_id" + this.cartoon.id, true);
    }
  }

    /**
     * Runs on every resume, so the label switches from "start reading" to "continue reading" once
     * the reader has stored a position for this cartoon. tv_read is selected in both branches.
     */
    private void refreshReadButton() {
        this.ll_add.setSelected(true);
        readPosition = readPositionDao.findByCartoonId(this.cartoon.id); //readPositionDao是读取阅读记录的数据库操作类
        // 有阅读记录显示继续阅读,否则显示开始阅读
        if (readPosition != null) {
            this.tv_read.setSelected(true);
            this.tv_read.setText(getResources().getString(R.string.jixuyuedu));
            String text = readPosition.articleName;
        } else {
            this.tv_read.setSelected(true);
            this.tv_read.setText(getResources().getString(R.string.kaishiyuedu));
        }
    }
    /**
     * Only moves toward the collected state: when the local collect table has no row for this id,
     * nothing is reset here. onResume calls it only while a user is logged in.
     */
    private void restoreCollectState() {
      if(this.collectDao.isCollected(this.cartoon.id)){
        this.collected = true;
        this.iv_right1.setSelected(true);
        this.tv_add.setText(getString(R.string.move_shujia));
        this.tv_add.setTextColor(getResources().getColor(R.color.cl_999999));
        this.iv_add.setVisibility(View.GONE);
        this.ll_add.setSelected(false);
        this.ll_add.setClickable(false);
        this.tv_add.setClickable(false);
        this.iv_right1.setClickable(false);
      }

    }

    /**
     * Fills the header from cartoon; when cartoon is null nothing is bound.
     */
    @SuppressLint({"SetTextI18n"})
    private void bindCartoonInfo() {
        if (this.cartoon == null)
        {

        } else {
            // Only URLs containing "http" are handed to ImageLoader; an empty or relative value
            // shows the placeholder.
            if((!TextUtils.isEmpty(this.cartoon.imgUrl)) && (this.cartoon.imgUrl.contains("http"))) {
                ImageLoader.loadImage(this, this.cartoon.imgUrl, R.drawable.ic_holder1, this.iv_header1, this.chenrenCode);
            } else {
                this.iv_header1.setImageResource(R.drawable.ic_holder1);
            }
            if (!TextUtils.isEmpty(this.cartoon.name)) {
                this.tv_title.setText(HtmlUtils.fromHtml(AppResUtils.localizeText(this, this.cartoon.name)));
            }
            String text;
            if (!TextUtils.isEmpty(this.cartoon.lzStatus)) {
                text = getResources().getString(R.string.status) + "：";
                String lzStatus;
                // lzStatus "2" reads as finished and any other non-empty value as ongoing; an
                // empty status also shows ongoing, but without passing through localizeText.
                if ("2".equals(this.cartoon.lzStatus)) {
                    lzStatus = getResources().getString(R.string.over);
                } else {
                    lzStatus = getResources().getString(R.string.lianzai);
                }
                text = text + AppResUtils.localizeText(this, lzStatus);

            } else {
                text = getResources().getString(R.string.status) + "：" + getResources().getString(R.string.lianzai);
            }
            this.tv_sub_title.setText(text);
            if (!TextUtils.isEmpty(this.cartoon.updateTime)) {
                this.tv_sub_time.setVisibility(View.VISIBLE);
                String text1 = this.cartoon.updateTime;
                // Keeps only the text before the first space, so a value of the form "day time"
                // shows as "day".
                if (this.cartoon.updateTime.contains(" ")) {
                    String[] strings = text1.split(" ");
                    text1 = strings[0];
                }

                this.tv_sub_time.setText(text1);
            } else {
                this.tv_sub_time.setVisibility(View.GONE);
            }

            this.tv_sub_author.setText(getResources().getText(R.string.author) + "：" + AppResUtils.localizeText(this, this.cartoon.author));
            // An empty label shows the literal "unknow".
            if (TextUtils.isEmpty(this.cartoon.label)) {
                this.tv_sub_tag.setText("unknow");
            } else {
                this.tv_sub_tag.setText(AppResUtils.localizeText(this, this.cartoon.label));
            }

            // Any non-zero vip value shows the VIP badge.
            if (this.cartoon.vip != 0) {
                this.tv_vip.setVisibility(View.VISIBLE);
            } else {
                this.tv_vip.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Handler for loadOver. On code 1000 with a non-empty list it filters out entries without an
     * id and, if any remain, replaces lastUpdateList for recyclerView4; an empty or failed
     * response leaves the old list on screen.
     */
    private void onLastUpdateLoaded(BiaoQianCartoonListRecord record) {
        if ((record != null) && (1000 == record.code) && (record.result != null) && (record.result.size() > 0)) {
            List<LastUpdateCartoonListRecord.Result> list = filterValidCartoons(record.result);
            if (list.size() > 0) {
                // The old list is emptied before the field points at the new one.
                if ((this.lastUpdateList != null) && (this.lastUpdateList.size() > 0)) {
                    this.lastUpdateList.clear();
                }
                this.lastUpdateList = list;
                this.lastUpdateAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Handler for loadCatalog when chenrenCode is not 1. chapterCount is taken from chapterCounts
     * even when the result list is empty; a null record or any code other than 1000 shows the
     * access-failed toast.
     */
    private void onCatalogLoaded(CatalogListRecord catalogListRecord) {
        if ((catalogListRecord != null) && (1000 == catalogListRecord.code))
        {
             this.chapterCount = catalogListRecord.chapterCounts;

            if ((catalogListRecord.result != null) && (catalogListRecord.result.size() > 0))
            {
                // Posted with the cartoon id before filtering, so it is sent whenever the response
                // has at least one entry, even if every entry is later filtered out.
                EventBus.getDefault().post(new CartoonUpdateEvent(this.cartoon.id));
                List<CatalogListRecord.Result> list = filterCatalog(catalogListRecord.result); //后台返回的catalog
                if (list.size() > 0)
                {
                    // Stores the chapter count under "local" + id, then keeps the first remaining
                    // chapter as the target of the latest-chapter row and the share text.
                    PrefUtil.put("local" + this.cartoon.id, this.chapterCount);
                    String articleName = list.get(0).articleName;
                    this.firstArticleId = list.get(0).articleId;
                    this.firstArticleName = articleName;
                    // Rebinds both sections so the description shows the new chapter name and
                    // count.
                    this.sectionAdapter.notifyDataSetChanged();
                }
            }
        }
        else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            return;
        }
    }
    /**
     * Handler for the InputHW catalog request; identical to onCatalogLoaded except that it posts
     * no CartoonUpdateEvent.
     */
    private void onCatalogLoadedAlt(CatalogListRecord catalogListRecord) {
        if ((catalogListRecord != null) && (1000 == catalogListRecord.code)) {
            this.chapterCount = catalogListRecord.chapterCounts;
            if ((catalogListRecord.result != null) && (catalogListRecord.result.size() > 0)) {
                List<CatalogListRecord.Result> list = filterCatalog(catalogListRecord.result);
                if (list.size() > 0) {
                    PrefUtil.put("local" + this.cartoon.id, this.chapterCount);
                    String articleName = list.get(0).articleName;
                    this.firstArticleId = list.get(0).articleId;
                    this.firstArticleName = articleName;
                    this.sectionAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }


    /**
     * Each of these four shows the same access-failed toast: showRequestError and
     * showRequestError2 serve loadLastUpdate, showRequestError3 and showRequestError4 serve
     * loadCatalog.
     */
    private void showRequestError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void showRequestError2(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void showRequestError3(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void showRequestError4(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    /**
     * Handler for loadTagList in both modes; fills recommendList, shown in recyclerView3. Failures
     * show nothing here.
     */
    private void onRecommendLoaded(BiaoQianCartoonListRecord record) {
        if ((record != null) && (1000 == record.code) && (record.result != null) && (record.result.size() > 0)) {
            List<LastUpdateCartoonListRecord.Result> list = filterValidCartoons(record.result);
            if (list.size() > 0) {
                if ((this.recommendList != null) && (this.recommendList.size() > 0)) {
                    this.recommendList.clear();
                }
                this.recommendList = list;
                this.recommendAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Handler for the InputHW request of loadLastUpdate; fills tagList, shown in recyclerView. A
     * null record or a code other than 1000 shows the access-failed toast.
     */
    private void onTagListLoadedAlt(BiaoQianCartoonListRecord record) {
        if ((record != null) && (1000 == record.code)) {
            if ((record.result != null) && (record.result.size() > 0)) {
                List<LastUpdateCartoonListRecord.Result> list = filterValidCartoons(record.result);
                if (list.size() > 0) {
                    if ((this.tagList != null) && (this.tagList.size() > 0)) {
                        this.tagList.clear();
                    }
                    this.tagList = list;
                    this.tagAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    /**
     * Same as onTagListLoadedAlt, used for loadLastUpdate when chenrenCode is not 1.
     */
    private void onTagListLoaded(BiaoQianCartoonListRecord record) {
        if ((record != null) && (1000 == record.code)) {
            if ((record.result != null) && (record.result.size() > 0)) {
                List<LastUpdateCartoonListRecord.Result> list = filterValidCartoons(record.result);
                if (list.size() > 0) {
                    if ((this.tagList != null) && (this.tagList.size() > 0)) {
                        this.tagList.clear();
                    }
                    this.tagList = list;
                    this.tagAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    /**
     * The row never exceeds 8 tiles, matching the 8-column grid. With the "switch_xiangqing_18"
     * flag on and 10 valid users it holds 1 prompt + 6 users + 1 more = 8; with the flag off, 7
     * users give 7 tiles and 8 users give 7 + more = 8.
     */
    private void onUsersLoaded(CartoonUsersRecord cartoonUsersRecord)
    {
        // Cleared first so a repeated response does not append a second set of tiles.
        this.displayItems.clear();
        if(PrefUtil.getBoolean("switch_xiangqing_18")){
            this.displayItems.add(new DisplayItem(0, null, 0));
        }

        // A null record or any code other than 1000 only logs; the row keeps just the optional
        // prompt tile.
        if ((cartoonUsersRecord == null) || (1000 != cartoonUsersRecord.code))
        {
            if ((cartoonUsersRecord != null) && (1001 == cartoonUsersRecord.code)) {
                Log.e("main","hotOrNewCartoonListRecord.result.size()2222");
            }else{
                Log.e("main","hotOrNewCartoonListRecord.result.size()3333");
            }
        }else{
            if ((cartoonUsersRecord.result == null) || (cartoonUsersRecord.result.size() <= 0))
            {
                Log.e("main","hotOrNewCartoonListRecord.result.size()11111");
            }else {
                Log.e("main","hotOrNewCartoonListRecord.result.size()==" + cartoonUsersRecord.result.size());
                //去掉信息不全的用户
                List<CartoonUsersRecord.Result> array = new ArrayList<>();
                // The response list itself is filtered in place and returned.
                array = removeInvalidUsers(cartoonUsersRecord.result);
                if((array != null) && (array.size() > 0)) {
                    int j = 0;
                    if(PrefUtil.getBoolean("switch_xiangqing_18")){
                        j = array.size() > 6? 6: array.size();
                    }else{
                        j = array.size() > 7? 7:array.size();
                    }
                    for(int l = 0;l < j;l++){
                        this.displayItems.add(new DisplayItem(0,array.get(l), 1));
                    }
                }
                //用户超过显示数量时追加"更多"项
                if(PrefUtil.getBoolean("switch_xiangqing_18")){
                    if (array.size() > 6) {
                        this.displayItems.add(new DisplayItem(0, null, 2));
                    }

                }else {
                    if (array.size() > 7) {
                        this.displayItems.add(new DisplayItem(0, null, 2));
                    }
                }
            }
        }
        this.userAdapter.notifyDataSetChanged();
    }

    /**
     * On a network error the row still gets the prompt tile when the switch flag is on, and
     * nothing else.
     */
    private void onUsersError(VolleyError error) {
        Log.e("main","hotOrNewCartoonListRecord.result.size()4444");
        if(PrefUtil.getBoolean("switch_xiangqing_18")){
            this.displayItems.add(new DisplayItem(0,null,0));
        }

        this.userAdapter.notifyDataSetChanged();
    }
    /**
     * Cover image and name tile used by the three horizontal lists.
     */
    private static class CommonItemHolder extends RecyclerView.ViewHolder
    {
        @ViewInject(id = R.id.iv_car)
        CustomShapeImageView iv_car;

        @ViewInject(id=R.id.tv_name)
        TextView tv_name;

        CommonItemHolder(View view)
        {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    /**
     * Views of the description section; the ad views are looked up with findViewById in the
     * constructor rather than through injection.
     */
    private class DescHolder extends RecyclerView.ViewHolder
    {
        @ViewInject(id=R.id.fenxiang_ll)
        private RelativeLayout fenxiang_ll;

        @ViewInject(id=R.id.mu_ll)
        private RelativeLayout mu_ll;

        @ViewInject(id=R.id.mu_ll_lastst)
        private RelativeLayout mu_ll_lastst;

        @ViewInject(id=R.id.recycle_view_user)
        private RecyclerView recycle_view_user;

        @ViewInject(id=R.id.tv_desc)        // 简介内容
        private ClickShowMoreLayout tv_desc;

        @ViewInject(id=R.id.tv_fenxiang)
        private TextView tv_fenxiang; //分享给好友

        @ViewInject(id=R.id.tv_last_mulu)
        private TextView tv_last_mulu;  //目录的显示

        @ViewInject(id=R.id.tv_last_mulu_lastst)
        private TextView tv_last_mulu_lastst;

        AdView adView;
        RelativeLayout googleLayout;
        View adDivider;
        DescHolder(View view)
        {
            super(view);
            ViewInjector.injectView(this, view);
            this.adView = view.findViewById(R.id.ad_view);
            this.googleLayout = view.findViewById(R.id.layout_google);
            this.adDivider = view.findViewById(R.id.view_adddd);
        }
    }

    /**
     * Backed by lastUpdateList, which only loadOver's handler fills.
     */
    private class LastUpdateAdapter extends RecyclerView.Adapter
    {
        /**
         * Opens the cartoon at index i of the current list, passing chenrenCode along.
         */
        private void openLastUpdate(int i, View view) {
            CartoonNavigator.openCartoon(CartoonInfoAndCatalogActivity.this, lastUpdateList.get(i), chenrenCode);
        }
        public int getItemCount()
        {
            return CartoonInfoAndCatalogActivity.this.lastUpdateList == null ? 0 : CartoonInfoAndCatalogActivity.this.lastUpdateList.size();
        }

        /**
         * The click listener captures the bind-time position; because every list swap is followed
         * by notifyDataSetChanged, items are rebound and the captured index follows the new list.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
        {
            CommonItemHolder commonItemHolder = (CommonItemHolder)viewHolder;
            LastUpdateCartoonListRecord.Result result = CartoonInfoAndCatalogActivity.this.lastUpdateList.get(position);
            if ((!TextUtils.isEmpty(result.imgUrl)) && (result.imgUrl.contains("http"))) {
                ImageLoader.loadImage(CartoonInfoAndCatalogActivity.this, result.imgUrl, R.drawable.ic_holder1, commonItemHolder.iv_car, CartoonInfoAndCatalogActivity.this.chenrenCode);
            } else {
                commonItemHolder.iv_car.setImageResource(R.drawable.ic_holder1);
            }
            commonItemHolder.iv_car.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    LastUpdateAdapter.this.openLastUpdate(position, view);
                }
            });
            commonItemHolder.tv_name.setText(AppResUtils.localizeText(CartoonInfoAndCatalogActivity.this, result.name));
        }

        @SuppressLint({"InflateParams"})
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new CommonItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item, null));
        }
    }


    /**
     * Backed by recommendList, which only loadTagList's handler fills; it binds the same way as
     * LastUpdateAdapter.
     */
    private class RecommendAdapter extends RecyclerView.Adapter {
        private void openRecommend(int i, View view) {
            CartoonNavigator.openCartoon(CartoonInfoAndCatalogActivity.this, recommendList.get(i), chenrenCode);
        }
        public int getItemCount() {
            return CartoonInfoAndCatalogActivity.this.recommendList == null ? 0 : CartoonInfoAndCatalogActivity.this.recommendList.size();
        }
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            CommonItemHolder commonItemHolder = (CommonItemHolder)viewHolder;
            LastUpdateCartoonListRecord.Result result = recommendList.get(position);
            if ((!TextUtils.isEmpty(result.imgUrl)) && (result.imgUrl.contains("http"))) {
                ImageLoader.loadImage(CartoonInfoAndCatalogActivity.this, result.imgUrl, R.drawable.ic_holder1, commonItemHolder.iv_car, chenrenCode);
            } else {
                commonItemHolder.iv_car.setImageResource(R.drawable.ic_holder1);
            }
            commonItemHolder.iv_car.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    RecommendAdapter.this.openRecommend(position, view);
                }
            });
            commonItemHolder.tv_name.setText(AppResUtils.localizeText(CartoonInfoAndCatalogActivity.this, result.name));
        }

        @SuppressLint({"InflateParams"})
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new CommonItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item, null));
        }
    }

    /**
     * The recommend section: three horizontal lists plus three title buttons, each of which
     * re-sends the request that fills its list.
     */
    private class RecommendHolder extends RecyclerView.ViewHolder
    {
        @ViewInject(id=R.id.recycle_view2)
        private RecyclerView recyclerView;
        @ViewInject(id=R.id.recycle_view3)
        private RecyclerView recyclerView3;
        @ViewInject(id=R.id.recycle_view4)
        private RecyclerView recyclerView4;
        @ViewInject(id=R.id.tv_title2_right)
        private TextView tv_title2_right;
        @ViewInject(id=R.id.tv_title3_right)
        private TextView tv_title3_right;
        @ViewInject(id=R.id.tv_title4_right)
        private TextView tv_title4_right;

        RecommendHolder(View view)
        {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }


    /**
     * One avatar tile: a round head image and a small badge image.
     */
    static class UserHolder extends RecyclerView.ViewHolder
    {
        @ViewInject(id = R.id.iv_head)
        RoundImageView iv_head;
        @ViewInject(id = R.id.iv_state)
        ImageView iv_state;

        public UserHolder(View view)
        {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    /**
     * The two-section adapter for the main list. getItemViewType returns the SectionItem type, and
     * onCreateViewHolder maps 0 to DescHolder and 1 to RecommendHolder.
     */
    private class SectionAdapter
            extends RecyclerView.Adapter
    {
        public int getItemCount()
        {
            return CartoonInfoAndCatalogActivity.this.sections == null ? 0 : CartoonInfoAndCatalogActivity.this.sections.size();
        }

        public int getItemViewType(int position)
        {
            return CartoonInfoAndCatalogActivity.this.sections.get(position).type;
        }

        /**
         * Both branches rebuild their content on every bind, so each notifyDataSetChanged on this
         * adapter rebinds text, click listeners, the ad and the nested adapters.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            if ((viewHolder instanceof DescHolder)) {
                final DescHolder descHolder = (DescHolder)viewHolder;
                descHolder.tv_desc.setText(HtmlUtils.fromHtml("" + AppResUtils.localizeText(CartoonInfoAndCatalogActivity.this, CartoonInfoAndCatalogActivity.this.cartoon.longDesc)));
                // firstArticleName is empty until a catalog response sets it and notifies this
                // adapter, which rebinds the line.
                descHolder.tv_last_mulu_lastst.setText(getResources().getString(R.string.zuixinzhangjie) + " " + AppResUtils.localizeText(CartoonInfoAndCatalogActivity.this,firstArticleName));
                descHolder.mu_ll_lastst.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        Log.d("main", "result.id11=" + CartoonInfoAndCatalogActivity.this.cartoon.id + ",code==" + CartoonInfoAndCatalogActivity.this.chenrenCode);
                        // Adds the cartoon to the rack table only if no row exists for its id,
                        // storing it as Gson JSON with the current time in milliseconds as text;
                        // this happens even when the reader is then refused.
                        if(rackDao.findByCartoonId(cartoon.id) == null){
                            rackDao.insert(new RackBean(CartoonInfoAndCatalogActivity.this.cartoon.id,GsonHolder.getGson().toJson(cartoon), "" + System.currentTimeMillis()));
                        }
                        if (chapterCount == 0) {
                            ToastUtil.show(getResources().getString(R.string.wait));
                            return;
                        }

                        // Opens the reader at the first catalog entry with type "0", putting
                        // chapterCount in both currentIndex and size; the header read button
                        // instead sends type "1" with empty articleId and currentIndex.
                        CartoonNavigator.startActivity(CartoonInfoAndCatalogActivity.this, CartoonReadActivity.class, new Object[] { "type", "0", "cartoonId", CartoonInfoAndCatalogActivity.this.cartoon.id, "articleId", firstArticleId, "currentIndex", "" + chapterCount, "size", "" + chapterCount, "name", CartoonInfoAndCatalogActivity.this.cartoon.name, "titleName", CartoonInfoAndCatalogActivity.this.cartoon.articleName, "chenren_code", CartoonInfoAndCatalogActivity.this.chenrenCode, CartoonInfoAndCatalogActivity.this.cartoon });
                    }
                });

                // Opens the catalog page with the same extras as the tv_mulu header click,
                // including isfinish false.
                descHolder.mu_ll.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        Log.d("main", "result.id11=" + CartoonInfoAndCatalogActivity.this.cartoon.id + ",code==" + CartoonInfoAndCatalogActivity.this.chenrenCode);
                        Intent intent = new Intent(CartoonInfoAndCatalogActivity.this, CatalogActivity.class);
                        intent.putExtra("cartoonId", CartoonInfoAndCatalogActivity.this.cartoon.id);
                        intent.putExtra("chenren_code", CartoonInfoAndCatalogActivity.this.chenrenCode);
                        intent.putExtra("isfinish", false);
                        intent.putExtra("name", CartoonInfoAndCatalogActivity.this.cartoon.name);
                        intent.putExtra("result", CartoonInfoAndCatalogActivity.this.cartoon);
                        CartoonInfoAndCatalogActivity.this.startActivity(intent);
                        CartoonNavigator.animateEnter(CartoonInfoAndCatalogActivity.this);
                    }
                });

                // 分享
                descHolder.fenxiang_ll.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view) {
                        shareCartoon();
                    }
                });
                descHolder.tv_fenxiang.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) { shareCartoon(); }
                });
                // The count label reads 0 until a catalog response sets chapterCount and triggers
                // a rebind.
                descHolder.tv_last_mulu.setText(AppResUtils.localizeText(CartoonInfoAndCatalogActivity.this,"共" + CartoonInfoAndCatalogActivity.this.chapterCount + "话"));

                // The banner is requested only when the watch-ad time limit applies, no ad-free
                // period is active and chenrenCode is not 1, the same condition under which
                // onCreate initialises MobileAds only when the first part holds. The layout stays
                // hidden until onAdLoaded shows it; onAdFailedToLoad hides it again.
                if (NoAdVipUtils.hasWatchAdTimeLimit() && (!NoAdVipUtils.isNoAdActive()) && (chenrenCode != 1))
                {
                    descHolder.googleLayout.setVisibility(View.GONE);
                    descHolder.adDivider.setVisibility(View.GONE);
                    AdRequest request = new AdRequest.Builder().build();
                    descHolder.adView.loadAd(request);
                    descHolder.adView.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            Log.d("test", "adView.onAdClosed");
                        }
                        public void onAdFailedToLoad(int errorCode) {
                            Log.d("test", "adView.onAdFailedToLoad.errorCode===" + errorCode);
                            descHolder.googleLayout.setVisibility(View.GONE);
                            descHolder.adDivider.setVisibility(View.GONE);
                        }
                        public void onAdLeftApplication() {
                            Log.d("test", "adView.onAdLeftApplication");
                        }
                        public void onAdLoaded() {
                            Log.d("test", "adView.onAdLoaded");
                            descHolder.googleLayout.setVisibility(View.VISIBLE);
                            descHolder.adDivider.setVisibility(View.VISIBLE);
                        }
                        public void onAdOpened() {
                            Log.d("test", "adView.onAdOpened");
                        }
                    });
                } else {
                    descHolder.googleLayout.setVisibility(View.GONE);
                    descHolder.adDivider.setVisibility(View.GONE);
                }

                // The 8 columns match UserAdapter.itemSize, which splits the width by 8, and the
                // at most 8 tiles onUsersLoaded produces, so the avatar row fits on one line.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(CartoonInfoAndCatalogActivity.this, 8, GridLayoutManager.VERTICAL, false);
                descHolder.recycle_view_user.setLayoutManager(gridLayoutManager);
                // Normally already created in initRecyclerView; this keeps the bind working if it
                // was not.
                if (CartoonInfoAndCatalogActivity.this.userAdapter == null) {
                    CartoonInfoAndCatalogActivity.this.userAdapter = new CartoonInfoAndCatalogActivity.UserAdapter();
                }
                descHolder.recycle_view_user.setAdapter(CartoonInfoAndCatalogActivity.this.userAdapter);
                return;
            }

            // Every bind of this section creates or reuses the three adapters and then sends all
            // three list requests.
            if ((viewHolder instanceof RecommendHolder)) {
                RecommendHolder recommendHolder = (RecommendHolder)viewHolder;
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CartoonInfoAndCatalogActivity.this, LinearLayoutManager.HORIZONTAL, false);
                recommendHolder.recyclerView.setLayoutManager(linearLayoutManager);
                if (CartoonInfoAndCatalogActivity.this.tagAdapter == null) {
                    CartoonInfoAndCatalogActivity.this.tagAdapter = new CartoonInfoAndCatalogActivity.TagListAdapter();
                }
                recommendHolder.recyclerView.setAdapter(CartoonInfoAndCatalogActivity.this.tagAdapter);
                linearLayoutManager = new LinearLayoutManager(CartoonInfoAndCatalogActivity.this, LinearLayoutManager.HORIZONTAL, false);
                recommendHolder.recyclerView3.setLayoutManager(linearLayoutManager);
                if (CartoonInfoAndCatalogActivity.this.recommendAdapter == null) {
                    CartoonInfoAndCatalogActivity.this.recommendAdapter = new CartoonInfoAndCatalogActivity.RecommendAdapter();
                }
                recommendHolder.recyclerView3.setAdapter(CartoonInfoAndCatalogActivity.this.recommendAdapter);

                linearLayoutManager = new LinearLayoutManager(CartoonInfoAndCatalogActivity.this, LinearLayoutManager.HORIZONTAL, false);
                recommendHolder.recyclerView4.setLayoutManager(linearLayoutManager);
                if (CartoonInfoAndCatalogActivity.this.lastUpdateAdapter == null) {
                    CartoonInfoAndCatalogActivity.this.lastUpdateAdapter = new CartoonInfoAndCatalogActivity.LastUpdateAdapter();
                }
                recommendHolder.recyclerView4.setAdapter(CartoonInfoAndCatalogActivity.this.lastUpdateAdapter);

                // Title buttons re-send the request behind their list: recyclerView is filled by
                // loadLastUpdate, recyclerView3 by loadTagList and recyclerView4 by loadOver.
                recommendHolder.tv_title2_right.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CartoonInfoAndCatalogActivity.this.loadLastUpdate();
                    }
                });
                recommendHolder.tv_title3_right.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CartoonInfoAndCatalogActivity.this.loadTagList();
                    }
                });
                recommendHolder.tv_title4_right.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CartoonInfoAndCatalogActivity.this.loadOver();
                    }
                });
                // The adapters were attached just above, so the handlers of these requests find a
                // non-null adapter to notify.
                CartoonInfoAndCatalogActivity.this.loadLastUpdate();
                CartoonInfoAndCatalogActivity.this.loadTagList();
                CartoonInfoAndCatalogActivity.this.loadOver();
            }
        }

        @SuppressLint({"InflateParams"})
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == 0) {
                CartoonInfoAndCatalogActivity.DescHolder descHolder = new CartoonInfoAndCatalogActivity.DescHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.desc_list_fragment, null));
                // Registered so onDestroy can destroy the banner of every description section
                // created.
                adViews.add(descHolder.adView);
                return descHolder;
            }
            if (viewType == 1) {
                return new CartoonInfoAndCatalogActivity.RecommendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tuijian_list_fragment, null));
            }

            return null;
        }
    }
    /**
     * Backed by tagList, which only loadLastUpdate's handlers fill; binds like the other cover
     * lists.
     */
    private class TagListAdapter extends RecyclerView.Adapter {
        private void openTag(int i, View view) {
            CartoonNavigator.openCartoon(CartoonInfoAndCatalogActivity.this, tagList.get(i), chenrenCode);
        }
        public int getItemCount()
        {
            return CartoonInfoAndCatalogActivity.this.tagList == null ? 0 : CartoonInfoAndCatalogActivity.this.tagList.size();
        }
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            CommonItemHolder commonItemHolder = (CommonItemHolder)viewHolder;
            LastUpdateCartoonListRecord.Result result = tagList.get(position);
            if ((!TextUtils.isEmpty(result.imgUrl)) && (result.imgUrl.contains("http"))) {
                ImageLoader.loadImage(CartoonInfoAndCatalogActivity.this, result.imgUrl, R.drawable.ic_holder1, commonItemHolder.iv_car, chenrenCode);
            } else {
                commonItemHolder.iv_car.setImageResource(R.drawable.ic_holder1);
            }

            commonItemHolder.iv_car.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    TagListAdapter.this.openTag(position, view);
                }
            });
            commonItemHolder.tv_name.setText(AppResUtils.localizeText(CartoonInfoAndCatalogActivity.this, result.name));
        }

        @SuppressLint({"InflateParams"})
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new CommonItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item, null));
        }
    }
    /**
     * Draws the avatar row from displayItems; the kind of each item decides both the image and
     * what a click opens.
     */
    private class UserAdapter extends RecyclerView.Adapter<CartoonInfoAndCatalogActivity.UserHolder>
    {
        /**
         * Square tile side: (screen width minus 110 dp in pixels) / 8 with integer division. For a
         * 1080 px screen where 110 dp is 330 px this is 750 / 8 = 93 px.
         */
        private int itemSize = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(110)) / 8;

        public int getItemCount()
        {
            return CartoonInfoAndCatalogActivity.this.displayItems == null ? 0 : CartoonInfoAndCatalogActivity.this.displayItems.size();
        }

        public void onBindViewHolder(CartoonInfoAndCatalogActivity.UserHolder userHolder, final int position)
        {
            // The cast assumes the head image sits in a FrameLayout in cartooninfo_user_item.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)userHolder.iv_head.getLayoutParams();
            layoutParams.height = this.itemSize;
            layoutParams.width = this.itemSize;
            userHolder.iv_head.setLayoutParams(layoutParams);
            // Made visible on every bind because the more tile hides it and holders are recycled
            // between kinds.
            userHolder.iv_state.setVisibility(View.VISIBLE);
            // data is null for the prompt and more tiles, so result is only dereferenced in the
            // kind 1 branches.
            final CartoonUsersRecord.Result result = (CartoonUsersRecord.Result)CartoonInfoAndCatalogActivity.this.displayItems.get(position).data;
            // The prompt tile shows the woman badge and a bitmap read from an asset file through
            // AppResUtils.loadAssetBitmap.
            if (CartoonInfoAndCatalogActivity.this.displayItems.get(position).kind == 0) {
                userHolder.iv_state.setBackgroundResource(R.drawable.ic_woman);
                Bitmap bitmap = AppResUtils.loadAssetBitmap(CartoonInfoAndCatalogActivity.this, "biaoqian.bat");
                userHolder.iv_head.setImageBitmap(bitmap);
            } else if (CartoonInfoAndCatalogActivity.this.displayItems.get(position).kind == 1) {
                int resId = 0;
                // sex 1 gets the man badge; any other value, including 0, gets the woman badge.
                if (result.sex == 1) {
                    resId = R.drawable.ic_man;
                } else {
                    resId = R.drawable.ic_woman;
                }
                userHolder.iv_state.setBackgroundResource(resId);
                // Avatars load with 0 as the last ImageLoader argument, while the cover lists pass
                // chenrenCode.
                if (!TextUtils.isEmpty(result.headImg)) {
                    ImageLoader.loadImage(CartoonInfoAndCatalogActivity.this, result.headImg, R.drawable.ic_defult_header, userHolder.iv_head, 0);
                } else {
                    userHolder.iv_head.setImageResource(R.drawable.ic_defult_header);
                }
            } else {
                userHolder.iv_head.setImageResource(R.drawable.xiangqing_shouchang_more);
                userHolder.iv_state.setVisibility(View.GONE);
            }
            userHolder.iv_head.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // The kind is read again at click time from the captured position.
                    if (CartoonInfoAndCatalogActivity.this.displayItems.get(position).kind == 0) {
                        // When the stored account type is "over_sea", the prompt tile opens the
                        // login page with code "0"; any other or empty type opens
                        // ChenRenViewPageActivity.
                        if ((!TextUtils.isEmpty(PrefUtil.getString("user_account_type"))) && (PrefUtil.getString("user_account_type").equals("over_sea"))) {
                            CartoonNavigator.startActivity(CartoonInfoAndCatalogActivity.this, LoginAndRegistActivity.class, new Object[] { "code", "0" });
                        } else {
                            CartoonNavigator.startActivity(CartoonInfoAndCatalogActivity.this, ChenRenViewPageActivity.class);
                        }
                    } else if (CartoonInfoAndCatalogActivity.this.displayItems.get(position).kind == 1) {
                        // A user tile applies the same "over_sea" check; only when it fails does
                        // it open the user's detail page.
                        if ((!TextUtils.isEmpty(PrefUtil.getString("user_account_type"))) && (PrefUtil.getString("user_account_type").equals("over_sea"))) {
                            CartoonNavigator.startActivity(CartoonInfoAndCatalogActivity.this, LoginAndRegistActivity.class, new Object[] { "code", "0" });
                        } else {
                            // CartoonNavigator.startActivity takes alternating key and value entries, so
                            // the array length must stay even.
                            Object[] extras = new Object[8];
                            extras[0] = "userId";
                            extras[1] = result.userId;
                            extras[2] = "name";
                            extras[3] = result.nickName;
                            extras[4] = "sex";
                            extras[5] = ("" + result.sex);
                            extras[6] = "headImg";
                            extras[7] = result.headImg;
                            CartoonNavigator.startActivity(CartoonInfoAndCatalogActivity.this, UserDetailActivity.class, extras);
                        }
                    } else {
                        // The more tile opens the full user list for this cartoon, with the same
                        // name and id pair as the fl_right2 header click.
                        Object[] extras = new Object[4];
                        extras[0] = "name";
                        extras[1] = CartoonInfoAndCatalogActivity.this.cartoon.name;
                        extras[2] = "id";
                        extras[3] = CartoonInfoAndCatalogActivity.this.cartoon.id;
                        CartoonNavigator.startActivity(CartoonInfoAndCatalogActivity.this, CartoonUsersActivity.class, extras);
                    }
                }
            });
        }


        @SuppressLint({"InflateParams"})
        public CartoonInfoAndCatalogActivity.UserHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new CartoonInfoAndCatalogActivity.UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cartooninfo_user_item, null));
        }
    }
    /**
     * An entry of the avatar row. Every instance made here has type 0 and UserAdapter never reads
     * type; kind picks the tile and data holds a CartoonUsersRecord.Result for kind 1.
     */
    public static class DisplayItem
    {
        public Object data;
        public int kind;
        public int type;

        public DisplayItem(int type, Object data, int kind)
        {
            this.type = type;
            this.data = data;
            this.kind = kind;
        }
    }

    /**
     * One section of the main list; type is used directly as the RecyclerView view type.
     */
    static class SectionItem {
        public int type;

        SectionItem(int type) {
            this.type = type;
        }
    }

  /**
   * Both stay empty until a catalog response yields a first entry; they feed the latest-chapter
   * row, the reader launch from that row and the share text.
   */
  String firstArticleId = "";
  String firstArticleName = "";

  /**
   * Created in initHelpers and handed to Tencent.onActivityResultData for the QQ result codes in
   * onActivityResult.
   */
  private QqListener qqListener;


  //去掉空的或没有articleId的章节
  private List<CatalogListRecord.Result> filterCatalog(List<CatalogListRecord.Result> chapters) {
        // Removes through the iterator, so the list passed in is changed in place and returned; it
        // must support remove.
        Iterator<CatalogListRecord.Result> iterator = chapters.iterator();
        while (iterator.hasNext()) {
            CatalogListRecord.Result item = iterator.next();
            if ((item == null) || (TextUtils.isEmpty(item.articleId))) {
                iterator.remove();
            }
        }
        return chapters;
    }
    /**
     * Drops null entries and entries with an empty id, in place, and returns the same list. For
     * example, 20 entries with 2 lacking an id leave 18.
     */
    private List<LastUpdateCartoonListRecord.Result> filterValidCartoons(List<LastUpdateCartoonListRecord.Result> cartoons) {
        Iterator<LastUpdateCartoonListRecord.Result> iterator = cartoons.iterator();
        while (iterator.hasNext()) {
            LastUpdateCartoonListRecord.Result item = iterator.next();
            if ((item == null) || (TextUtils.isEmpty(item.id))) {
                iterator.remove();
            }
        }
        return cartoons;
    }
    /**
     * Drops null entries and entries missing any of userId, nickName or favoriteId, in place. For
     * example, 10 users with 2 lacking a nickName leave 8.
     */
    private List<CartoonUsersRecord.Result> removeInvalidUsers(List<CartoonUsersRecord.Result> users) {
        Iterator<CartoonUsersRecord.Result> iterator = users.iterator();
        while (iterator.hasNext()) {
            CartoonUsersRecord.Result item = iterator.next();
            if ((item == null) || (TextUtils.isEmpty(item.userId)) || (TextUtils.isEmpty(item.nickName)) || (TextUtils.isEmpty(item.favoriteId))) {
                iterator.remove();
            }
        }
        return users;
    }

  private void requestCollect(int collectFlag)
  {
    // The HW flag is 1 only when chenrenCode is exactly 1; any other value sends 0.
    int hwFlag = this.chenrenCode == 1 ? 1 : 0;
    // Shown before sending; onCollectResult or dismissLoading closes it, whichever the response
    // reaches.
    ProgressDialogHelper.showProgressDialog(this, getString(R.string.srl_header_loading));
    // The flag is sent as text, so 1 becomes "1" and 2 becomes "2", and the same flag is handed on
    // to onCollectResult to choose the toast and state.
    RequestManager.request(new ApiRequest2<>(false, CollectOnlyRecord.Input.buildInput(this.cartoon.id, "" + collectFlag, ImageUrlHelper.convert(this.cartoon.imgUrl), hwFlag, this.cartoon.name),
        (CollectOnlyRecord record) -> CartoonInfoAndCatalogActivity.this.onCollectResult(collectFlag, record),
        error -> dismissLoading(error)));
  }





    /**
     * Network errors of a collect request only close the progress dialog; no toast is shown.
     */
    private static void dismissLoading(VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
    }


    /**
     * These three are empty: ignoreError and ignoreError2 serve loadTagList, ignoreError3 serves
     * autoCollect.
     */
    private static void ignoreError(VolleyError error) {
    }

    private static void ignoreError2(VolleyError error) {
    }

    private static void ignoreError3(VolleyError error) {
    }

    /**
     * The DAOs and the QQ listener are created before the extras are read, so they exist even when
     * the page finishes right away.
     */
    private void initHelpers() {
        StatusBarUtil.setStatusBarColor(this, R.color.red_main_head_bg);
        this.readPositionDao = new ReadPositionDao(this);
        this.rackDao = new RackDao(this);
        this.collectDao = new CollectDao(this);
        this.qqListener = new QqListener();
        readIntentExtras();
        // onCreate stops after this when the cartoon is null.
        if (this.cartoon == null) {
            finish();
        }
    }

    /**
     * Binds the header first, then sends the catalog request, which also sends the users request,
     * and last tries the auto-collect.
     */
    private void loadAll() {
        bindCartoonInfo();
        loadCatalog();
        checkAutoCollect();
    }

    /**
     * The share text is firstArticleName, a dot, then the long description; until the catalog
     * arrives the name is empty and the text begins with the dot.
     */
    private void shareCartoon()
    {
    String name = AppResUtils.localizeTextQuiet(this, this.cartoon.name);
    String shareText = AppResUtils.localizeTextQuiet(this, this.firstArticleName + "." + this.cartoon.longDesc);
    String coverUrl = this.cartoon.imgUrl;
    String cartoonId = this.cartoon.id;
    ShareUtils.shareCartoon(this, name, shareText, coverUrl, cartoonId, this.chenrenCode);
  }

    /**
     * With chenrenCode 1 the InputHW request goes to onCatalogLoadedAlt and showRequestError4;
     * otherwise Input goes to onCatalogLoaded and showRequestError3. Both use the same three
     * trailing arguments.
     */
    private void loadCatalog() {
        ApiRequest2 request;
        if (this.chenrenCode == 1) {
            request = new ApiRequest2<>(
                    false,
                    CatalogListRecord.InputHW.buildInput(this.cartoon.id, "0", "20", "1"),
                    (CatalogListRecord record) -> onCatalogLoadedAlt(record),
                    error -> CartoonInfoAndCatalogActivity.this.showRequestError4(error));
        } else {
            request = new ApiRequest2<>(
                    false,
                    CatalogListRecord.Input.buildInput(this.cartoon.id, "0", "20", "1"),
                    (CatalogListRecord record) -> onCatalogLoaded(record),
                    error -> CartoonInfoAndCatalogActivity.this.showRequestError3(error));
        }
        RequestManager.request(request);
        // The users request is sent right after, whatever the catalog outcome.
        loadUsers();
    }

    private void loadLastUpdate() {
        String status = this.cartoon.lzStatus;
        if ((!TextUtils.isEmpty(status)) && (!status.equals("1"))) {
            getResources().getString(R.string.over);
        } else {
            getResources().getString(R.string.lianzai);
        }

        // Whatever the method name, the response fills tagList for recyclerView; the HW mode asks
        // for list "s3", the other mode for the localized jingpinlijian label.
        ApiRequest2 request;
        if (this.chenrenCode == 1) {
            request = new ApiRequest2<>(
                    false,
                    BiaoQianCartoonListRecord.InputHW.buildInput("20", "s3"),
                    (BiaoQianCartoonListRecord record) -> onTagListLoadedAlt(record),
                    error -> CartoonInfoAndCatalogActivity.this.showRequestError2(error));
        } else {
            request = new ApiRequest2<>(
                    false,
                    BiaoQianCartoonListRecord.Input.buildInput("20", getString(R.string.jingpinlijian)),
                    (BiaoQianCartoonListRecord record) -> onTagListLoaded(record),
                    error -> CartoonInfoAndCatalogActivity.this.showRequestError(error));
        }
        RequestManager.request(request);
    }

    /**
     * Fills recommendList for recyclerView3: list "s4" in HW mode, otherwise the localized ongoing
     * label. Errors are ignored in both modes.
     */
    private void loadTagList() {
        ApiRequest2 request;
        if (this.chenrenCode == 1) {
            request = new ApiRequest2<>(
                    false,
                    BiaoQianCartoonListRecord.InputHW.buildInput("20", "s4"),
                    (BiaoQianCartoonListRecord record) -> onRecommendLoaded(record),
                    error -> ignoreError2(error));
        } else {
            request = new ApiRequest2<>(
                    false,
                    BiaoQianCartoonListRecord.Input.buildInput("20", getResources().getString(R.string.lianzai)),
                    (BiaoQianCartoonListRecord record) -> onRecommendLoaded(record),
                    error -> ignoreError(error));
        }
        RequestManager.request(request);
    }

    /**
     * Asks for users of this cartoon with the arguments "10" and ""; the response goes to
     * onUsersLoaded, a network error to onUsersError.
     */
    private void loadUsers() {
        RequestManager.request(new ApiRequest2<>(false, CartoonUsersRecord.Input.buildInput(this.cartoon.id, "10", ""),
            (CartoonUsersRecord record) -> CartoonInfoAndCatalogActivity.this.onUsersLoaded(record),
            error -> CartoonInfoAndCatalogActivity.this.onUsersError(error)));
    }
    //"over"代表是否连载
    private void loadOver()
    {
        // Fills lastUpdateList for recyclerView4: list "s5" in HW mode, otherwise the localized
        // finished label. Either error handler shows the no-more-data toast.
        ApiRequest2 request;
        if (this.chenrenCode == 1) {
            request = new ApiRequest2<>(
                    false,
                    BiaoQianCartoonListRecord.InputHW.buildInput("20", "s5"),
                    (BiaoQianCartoonListRecord record) -> onLastUpdateLoaded(record),
                    error -> CartoonInfoAndCatalogActivity.this.showMoreError(error));
            RequestManager.request(request);
            return;
        }
        request = new ApiRequest2<>(
                false,
                BiaoQianCartoonListRecord.Input.buildInput("20", getResources().getString(R.string.over)),
                (BiaoQianCartoonListRecord record) -> onLastUpdateLoaded(record),
                error -> CartoonInfoAndCatalogActivity.this.showNoMoreDataError(error));
        RequestManager.request(request);
    }

    /**
     * A missing "result" extra leaves cartoon null, which makes initHelpers finish the page; a
     * missing chenren_code reads as 0.
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        this.cartoon = ((LastUpdateCartoonListRecord.Result)intent.getSerializableExtra("result"));
        this.chenrenCode = intent.getIntExtra("chenren_code", 0);
    }

    /**
     * showMoreError serves the HW request of loadOver and showNoMoreDataError the other one; both
     * show the same toast.
     */
    private void showMoreError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.nomoredata) + "~");
    }

    private void showNoMoreDataError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.nomoredata) + "~");
    }

    //各分享的回调
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1007 goes only to TwitterShare and skips the superclass; every other code
        // is passed to FacebookSharer and the superclass, and 10103 or 10104 also reach Tencent
        // with qqListener.
        if (requestCode == 1007)
        {
          TwitterShare.onActivityResult(requestCode,resultCode,data);
        }
        else{
            FacebookSharer.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
            if ((requestCode == 10103)||(requestCode == 10104)) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            }
        }
    }

  public void onClick(View view) {

    int viewId = view.getId();
    // Any of the three tab ids skips this chain and goes to the tab branch at the end.
    if ((viewId != R.id.tv_tab1) && (view.getId() != R.id.tv_tab2) && (view.getId() != R.id.tv_tab3)) {
      // Opens the search filter with only the author set; the tag click below does the same with
      // only the label set. Both pass chenrenCode as "code".
      if (view.getId() == R.id.tv_sub_author) {
        Intent intent = new Intent(this, SearchFilterActivity.class);
        intent.putExtra("cartoonName", "");
        intent.putExtra("label", "");
        intent.putExtra("author", this.cartoon.author);
        intent.putExtra("code", this.chenrenCode);
        startActivity(intent);
        CartoonNavigator.animateEnter(this);
      }else if (view.getId() == R.id.tv_sub_tag) {
        Intent intent = new Intent(this, SearchFilterActivity.class);
        intent.putExtra("cartoonName", "");
        intent.putExtra("label", this.cartoon.label);
        intent.putExtra("author", "");
        intent.putExtra("code", this.chenrenCode);
        startActivity(intent);
        CartoonNavigator.animateEnter(this);
      } else if (viewId == R.id.tv_mulu) {//点击目录进入
        Intent intent = new Intent(this, CatalogActivity.class);
        intent.putExtra("cartoonId", cartoon.id);
        intent.putExtra("chenren_code", this.chenrenCode);
        intent.putExtra("isfinish",false);
        intent.putExtra("name",cartoon.name);
        intent.putExtra("result",this.cartoon);
        startActivity(intent);
        CartoonNavigator.animateEnter(this);
      } else if (viewId == R.id.tv_read) {
        // Same rack insert as the latest-chapter row: only when the cartoon is not yet in the rack
        // table, and before the chapter check.
        if(rackDao.findByCartoonId(cartoon.id) == null){
          rackDao.insert(new RackBean(this.cartoon.id, GsonHolder.getGson().toJson(this.cartoon), "" + System.currentTimeMillis()));
        }
        // Reader launch with type "1" and empty articleId and currentIndex; refused with the wait
        // toast until the catalog has set chapterCount.
        if (this.chapterCount != 0) {
          CartoonNavigator.startActivity(this, CartoonReadActivity.class, new Object[]{"type", "1", "cartoonId", this.cartoon.id, "articleId", "", "currentIndex", "", "size", "" + this.chapterCount, "name", "" + this.cartoon.name, "titleName", this.cartoon.articleName, "chenren_code", this.chenrenCode, this.cartoon});
        } else {
          ToastUtil.show(getResources().getString(R.string.wait));
        }
      }else if (viewId == R.id.tv_back_arrow) {
        finish();
      } else if (viewId == R.id.iv_right) {
        shareCartoon();
      } else if ((viewId == R.id.iv_right1)||(viewId == R.id.tv_add)||(viewId == R.id.ll_add)) {
        // A logged-in user sends flag 2 when the cartoon is collected and 1 otherwise; without a
        // login the click opens the login page and sends nothing.
        if (UserAccountManager.isLoggedIn()) {
          requestCollect(this.collected ? 2 : 1);
        }else {
            CartoonNavigator.startActivity(this, LoginAndRegistActivity.class);
        }
      } else if (viewId == R.id.fl_right2) {
        CartoonNavigator.startActivity(this, CartoonUsersActivity.class, "name", this.cartoon.name, "id", this.cartoon.id);
      }
    } else {
      // tv_tab1 maps to 0 and both tv_tab2 and tv_tab3 map to 1. The tab is set directly because a
      // jump does not change the list's scroll state, so the scroll listener leaves this choice in
      // place.
      int position = (view.getId() == R.id.tv_tab1) ? 0 : 1;
      selectTab(position);//改变tab样式
      layoutManager.scrollToPositionWithOffset(position, 0);//改变recyclerview
    }
  }

  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initContentView(BaseActivity.ThemeStyle.NONE_THEME, R.layout.cartoon_info_catalog_activitynew1);
    // Initialised under the same watch-ad condition that the description section's banner
    // requires.
    if (NoAdVipUtils.hasWatchAdTimeLimit()) {
         MobileAds.initialize(this, getString(R.string.google_appid1));
     }
    initHelpers();
    // initHelpers has already called finish for a null cartoon; returning here keeps every later
    // step, all of which dereference cartoon, from running.
    if (this.cartoon == null) return;
    // The list and its adapters must exist before loadAll sends the requests whose handlers notify
    // them.
    initRecyclerView(savedInstanceState);
    loadAll();
    // Two fragment pages, one per tab title; position 0 is DescListFragment and any other position
    // TuijianListFragment.
    view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      public Fragment getItem(int position) { return position == 0 ? new DescListFragment() : new TuijianListFragment(); }
      public int getCount() { return tabTitles.length; }
    });

  }

  protected void onDestroy() {
    // Each banner collected in onCreateViewHolder is destroyed before the superclass teardown.
    for (AdView adView : adViews) adView.destroy();
    super.onDestroy();
    AppCleaner.dismissShareDialog();
    this.collected = false;
  }

  protected void onResume() {
    super.onResume();
    // The collect state is restored only for a logged-in user, while the read button label is
    // refreshed on every resume.
    if (UserAccountManager.isLoggedIn()) restoreCollectState();
    refreshReadButton();
  }


}
