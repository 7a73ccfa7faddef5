/*
 * Shows the detail page for one cartoon handed over in the launching intent: a header with cover,
 * title, status, update date, author and tag, then a vertical list with a description row and a
 * row of three horizontal recommendation strips. onCreate reads the extras into the static
 * currentCartoon, builds the list, starts the three strip requests, fills the header and requests
 * the first catalog page. The catalog reply sets chapterCount and the latest chapter, and both
 * read actions depend on those. onResume reads the extras again, refreshes the collect state for
 * logged-in users and sets the read label from the stored read position. Clicks go through
 * onClick, and each server reply lands in an on... callback that updates fields and notifies an
 * adapter.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tencent.tauth.Tencent;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.base.BaseApplication;
import com.solnevex.wccomic.db.bean.RackBean;
import com.solnevex.wccomic.db.bean.ReadPositionBean;
import com.solnevex.wccomic.db.dao.ReadPositionDao;
import com.solnevex.wccomic.db.dao.RackDao;
import com.solnevex.wccomic.model.record.BiaoQianCartoonListRecord;
import com.solnevex.wccomic.model.record.CatalogListRecord;
import com.solnevex.wccomic.model.record.CollectIdsRecord;
import com.solnevex.wccomic.model.record.CollectOnlyRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.share.ShareMenu;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.EventMessages;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ImageUrlHelper;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.NetworkUtil;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.QqListener;
import com.solnevex.wccomic.util.ShareUtil;
import com.solnevex.wccomic.util.StatisticsUtil;
import com.solnevex.wccomic.util.StatusBarUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.wedjet.ClickShowMoreLayout;
import com.solnevex.wccomic.wedjet.roundedimageview.CustomShapeImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CartoonInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it holds the cartoon of whichever instance last ran readIntentExtras.
     * refreshHeader, reportCartoonInfo and share check it for null; the other methods dereference
     * it directly.
     */
    public static LastUpdateCartoonListRecord.Result currentCartoon;

    /**
     * Drives the two-row vertical list. It is notified when a catalog page arrives so the
     * description row rebinds with the latest chapter name.
     */
    DetailAdapter detailAdapter;
    /**
     * Each strip adapter reads its own list field at bind time. DetailAdapter replaces all three
     * whenever it binds the recommendation row.
     */
    private OngoingAdapter ongoingAdapter;
    private FinishedAdapter finishedAdapter;
    private SameStatusAdapter sameStatusAdapter;

    private QqListener shareListener;
    /**
     * Reloaded by refreshReadButton on every resume; null means no position is stored for this
     * cartoon.
     */
    private ReadPositionBean readPosition;

    private ReadPositionDao readPositionDao;
    @ViewInject(id = R.id.iv_header)
    private ImageView iv_header;
    @ViewInject(id = R.id.iv_header1)
    private CustomShapeImageView iv_header1;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_sub_title)
    private TextView tv_sub_title;
    @ViewInject(id = R.id.tv_sub_time)
    private TextView tv_sub_time;
    @ViewInject(id = R.id.tv_sub_author)
    private TextView tv_sub_author;
    @ViewInject(id = R.id.tv_sub_tag)
    private TextView tv_sub_tag;


    @ViewInject(id = R.id.tv_read, needClick = true)
    private TextView tv_read;
    @ViewInject(id = R.id.tv_add, needClick = true)
    private TextView tv_add;
    @ViewInject(id = R.id.tv_mulu, needClick = true)
    private View tv_mulu;

    /**
     * The server's chapter total. It stays 0 until a catalog page with at least one valid chapter
     * arrives, and both read actions refuse to open the reader while it is 0.
     */
    public int chapterCount;

    /**
     * When it is 1, loadCollectIds and toggleCollect send nothing, and loadCatalog builds the
     * InputHW request with the reload callbacks.
     */
    public int chenrenCode = 0;   //陈人禁止收藏的的标识符；

    @ViewInject(id = R.id.recycle_view_ll)
    private RecyclerView recycle_view_ll;

    /**
     * Row model for DetailAdapter: each entry's tabType is its view type. Type 0 inflates the
     * description row and any other value inflates the recommendation row.
     */
    private List<TabItem> tabs = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);

        initContentView(BaseActivity.ThemeStyle.NONE_THEME, R.layout.cartoon_info_catalog_activitynew1);


        // Must run before initRecyclerViews and refreshAll, because loadSameStatusList,
        // refreshHeader and loadCatalog all read currentCartoon.
        readIntentExtras();

        // Hides the share icon, so showShareMenu is not reachable by tapping it while it stays
        // gone.
        iv_right.setVisibility(View.GONE);
        // Creates the DAOs that refreshReadButton and the read handlers use. onResume runs after
        // onCreate, so they exist before its first refreshReadButton.
        initServices();

        initRecyclerViews(savedInstanceSate);

        refreshAll();

        onInitDone();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareMenu.release();
        // Clears the collect flag. Only a later onCollectIdsLoaded or a successful onCollectResult
        // sets it again.
        collected = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the extras again on each resume, so the static currentCartoon matches this
        // activity's intent even if another instance replaced it.
        readIntentExtras();
        if (UserAccountManager.isLoggedIn()) {
            // onCollectIdsLoaded only ever switches to the collected state. A missing id leaves
            // the current flag and label as they are.
            loadCollectIds();
        }
        // Queries the stored read position on every resume, so the start/continue label follows
        // whatever is stored at that moment.
        refreshReadButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Maps the selected tab to an index in the same way onClick maps tabs to pager pages: tab1
        // gives 0, tab2 gives 1, and tab3 or no selection gives 2.
        int index = 2;
        if (tv_tab1.isSelected())
            index = 0;
        else if (tv_tab2.isSelected())
            index = 1;
        savedInstanceState.putInt("index", index);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ 分享回调
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Each tab selects the pager page with the same index: tv_tab1 selects 0, tv_tab2 selects
        // 1 and tv_tab3 selects 2.
        if (v.getId() == R.id.tv_tab1 || v.getId() == R.id.tv_tab2 || v.getId() == R.id.tv_tab3) {
            int index = 2;
            if (v.getId() == R.id.tv_tab1)
                index = 0;
            else if (v.getId() == R.id.tv_tab2)
                index = 1;
            view_pager.setCurrentItem(index);
        } else if ( vid == R.id.tv_mulu) {
            // Opens the catalog with the cartoon id, the chenren code, isfinish false and the
            // name, then plays the enter animation.
            Intent intent = new Intent(this, CatalogActivity.class);
            intent.putExtra("cartoonId", currentCartoon.id);
            intent.putExtra("chenren_code", chenrenCode);
            intent.putExtra("isfinish", false);
            intent.putExtra("name", currentCartoon.name);
            startActivity(intent);
            CartoonNavigator.animateEnter(this);
        } else if ( vid == R.id.tv_read) {
            // On the first read, stores the cartoon in the rack table as Gson JSON with the
            // current time in milliseconds as text. A rack entry that already exists is left
            // unchanged.
            if (rackDao.findByCartoonId(currentCartoon.id) == null) {
                rackDao.insert(new RackBean(currentCartoon.id, GsonHolder.getGson().toJson(currentCartoon), System.currentTimeMillis() + ""));
            }

            // A count of 0 means no catalog page with valid chapters has arrived yet, so an
            // access-error toast is shown instead of opening the reader.
            if (chapterCount != 0) {
                String cartoonId = currentCartoon.id;
                String articleId = "";
                String currentIndex = "";
                String size = "" + chapterCount;
                // Opens the reader with type "1" and empty articleId and currentIndex. The
                // description row's latest-chapter action instead passes type "0", the latest
                // chapter id and chapterCount.
                CartoonNavigator.startActivity(this, CartoonReadActivity.class,
                        "type", "1", "cartoonId", cartoonId, "articleId",
                        articleId, "currentIndex", currentIndex, "size", size,
                        "name", currentCartoon.name + "",
                        "titleName", currentCartoon.articleName, "chenren_code", chenrenCode);
            } else
                ToastUtil.show(getResources().getString(R.string.fangwenyichang));

        } else if ( vid == R.id.tv_back_arrow) {
            finish();
        } else if ( vid == R.id.iv_right) {
            showShareMenu();
        } else if ( vid == R.id.iv_right1 || vid == R.id.tv_add) {
            if (UserAccountManager.isLoggedIn()) {
                // Sends flag 1 to collect when not yet collected and flag 2 to remove when
                // collected. Users who are not logged in are sent to the login screen instead.
                toggleCollect(collected ? 2 : 1);
            } else {
                CartoonNavigator.startActivity(this, LoginAndRegistActivity.class);
            }
        } else if (vid == R.id.fl_right2) {
            // Opens the users screen for this cartoon, passing its name and id.
            CartoonNavigator.startActivity(this, CartoonUsersActivity.class, "name", currentCartoon.name, "id",
                    currentCartoon.id);
        }
    }

    @ViewInject(id = R.id.tv_back_arrow, needClick = true)
    private TextView tv_back_arrow;

    @ViewInject(id = R.id.iv_right, needClick = true)
    private ImageView iv_right;

    @ViewInject(id = R.id.tv_right2)
    private TextView tv_right2;

    @ViewInject(id = R.id.iv_right1, needClick = true)
    private ImageView iv_right1;

    @ViewInject(id = R.id.fl_right2, needClick = true)
    private FrameLayout fl_right2;


    @ViewInject(id = R.id.tv_tab1, needClick = true)
    private TextView tv_tab1;

    @ViewInject(id = R.id.tv_tab2, needClick = true)
    private TextView tv_tab2;

    @ViewInject(id = R.id.tv_tab3, needClick = true)
    private TextView tv_tab3;

    @ViewInject(id = R.id.view_indicator)
    private View view_indicator;
    @ViewInject(id = R.id.view_pager)
    private ViewPager view_pager;

    /**
     * Set only from server replies. It drives the selected state of iv_right1 and the text of
     * tv_add (move_shujia when collected, add_shujia otherwise).
     */
    private boolean collected = false;

    /**
     * Taken from the first valid entry of the catalog page. Both stay empty until a catalog reply
     * is accepted, and the description row's latest-chapter action uses them.
     */
    String latestArticleId = "";
    String latestArticleName = "";


    private void loadCollectIds() {
        // Skipped when chenrenCode is 1. A network failure shows the retry toast through
        // onCollectError.
        if (chenrenCode != 1) {
            ApiRequest2 request = new ApiRequest2<>(false, CollectIdsRecord.Input.buildInput(),
                    tRecord -> onCollectIdsLoaded(tRecord), error -> onCollectError(error));
            RequestManager.request(request);
        }
    }

    private void onCollectIdsLoaded(CollectIdsRecord record) {
        // Only code 1000 counts as success. The cartoon is marked collected only if its id appears
        // in the returned list.
        if (record != null && record.code == 1000) {
            if (record != null && record.result != null && record.result.contains(currentCartoon.id)) {
                collected = true;
                iv_right1.setSelected(true);
                tv_add.setText(getString(R.string.move_shujia));
            }
        } else if (record != null && (record.code == 3006 || record.code == 3007)) {
            UserAccountManager.loginWithStoredAccount();
        } else if (record != null) {
            int code = record.code;
        }
    }

    private void loadCatalog() {
        ApiRequest2 request;
        // Both branches pass the same cartoon id and the same three arguments. They differ only in
        // the input class and in the callbacks that handle the reply.
        if (chenrenCode == 1) {
            request = new ApiRequest2<>(false,
                    CatalogListRecord.InputHW.buildInput(currentCartoon.id, "0", "20", "1"),
                    tRecord -> onCatalogReloaded(tRecord), error -> onCatalogReloadError(error));

        } else {

            request = new ApiRequest2<>(false,
                    CatalogListRecord.Input.buildInput(currentCartoon.id, "0", "20", "1"),
                    tRecord -> onCatalogLoaded(tRecord), error -> onCatalogRequestError(error));

        }

        RequestManager.request(request);
    }

    /**
     * Used by toggleCollect, so a network failure while collecting shows no toast and leaves the
     * collect state unchanged.
     */
    private static void ignoreRequestError(VolleyError error) {
    }

    private void onCatalogRequestError(VolleyError error) {

        ToastUtil.show(getResources().getString(R.string.fangwenshibai));

    }


    private void onInitDone() {
    }

    private void initServices() {
        // Constructs both DAOs with this activity as context, and the QqListener that
        // onActivityResult and share hand to the share helpers.
        StatusBarUtil.setStatusBarColor(this, R.color.cl_no_color);// 状态栏颜色
        readPositionDao = new ReadPositionDao(CartoonInfoActivity.this);
        rackDao = new RackDao(CartoonInfoActivity.this);
        shareListener = new QqListener();

    }




    private RackDao rackDao;

    private void refreshReadButton() {
        // Looks up the position by cartoon id. A stored position shows R.string.jixuyuedu with
        // selection cleared; no position shows R.string.kaishiyuedu with selection set.
        readPosition = readPositionDao.findByCartoonId(currentCartoon.id);
        if (readPosition != null) {
            tv_read.setSelected(false);
            tv_read.setText(getResources().getString(R.string.jixuyuedu));
            String artileName = readPosition.articleName;
        } else {
            tv_read.setSelected(true);
            tv_read.setText(getResources().getString(R.string.kaishiyuedu));
        }
    }


    private void initRecyclerViews(Bundle savedInstanceSate) {
        // One vertical list holds both detail rows. The recommendation strips are nested
        // horizontal lists inside the second row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycle_view_ll.setLayoutManager(layoutManager);
        detailAdapter = new DetailAdapter();
        recycle_view_ll.setAdapter(detailAdapter);

        // The two entries make the detail list two rows long; the TabItem type is the row's view
        // type.
        tabs.add(new TabItem(0));
        tabs.add(new TabItem(1));

        // The adapters exist before the requests; binding the recommendation row replaces them.
        sameStatusAdapter = new SameStatusAdapter();
        ongoingAdapter = new OngoingAdapter();
        finishedAdapter = new FinishedAdapter();
        // The requests can finish before or after the recommendation row binds. Either way each
        // reply stores its list in a field and notifies the current adapter, and all adapters read
        // those fields, so the data appears once the row is bound.
        loadSameStatusList();
        loadOngoingList();
        loadFinishedList();
    }


    private void refreshAll() {
        // The header is filled at once from the intent data. The catalog arrives asynchronously
        // and later fills chapterCount and the latest chapter.
        refreshHeader();
        loadCatalog();
    }

    public void readIntentExtras() {
        // A missing chenren_code defaults to 0, which allows collect requests and selects the
        // normal catalog input.
        currentCartoon = (LastUpdateCartoonListRecord.Result) getIntent().getSerializableExtra("result");
        chenrenCode = getIntent().getIntExtra("chenren_code", 0);
    }

    private void loadFinishedList() {
        // Requests 20 cartoons under the R.string.over tag. A network failure shows the nomoredata
        // toast.
        ApiRequest2 request = new ApiRequest2<>(false, BiaoQianCartoonListRecord.Input.buildInput("20", getResources().getString(R.string.over)),
                tRecord -> onFinishedLoaded(tRecord), error -> onNoMoreError(error));
        RequestManager.request(request);
    }

    private void loadOngoingList() {
        // Same request with the R.string.lianzai tag. Network failures are dropped without a
        // message.
        ApiRequest2 request = new ApiRequest2<>(false, BiaoQianCartoonListRecord.Input.buildInput("20", getResources().getString(R.string.lianzai)),
                tRecord -> onOngoingLoaded(tRecord), error -> ignoreLoadError(error));
        RequestManager.request(request);
    }

    private static void ignoreLoadError(VolleyError error) {
    }

    private void onNoMoreError(VolleyError error) {
        // Shows the nomoredata text with "~" appended.
        ToastUtil.show(getResources().getString(R.string.nomoredata) + "~");
    }

    private void loadSameStatusList() {
        String status;
        // Only "1" selects the ongoing tag. Any other value, including "2", selects the finished
        // tag. A null lzStatus also selects the finished tag.
        if ("1".equals(currentCartoon.lzStatus))
            status = getResources().getString(R.string.lianzai);
        else
            status = getResources().getString(R.string.over);

        // Same request shape as the other strips, with the tag chosen above. A network failure
        // shows the fangwenshibai toast.
        ApiRequest2 request = new ApiRequest2<>(false, BiaoQianCartoonListRecord.Input.buildInput("20", status),
                tRecord -> onSameStatusLoaded(tRecord), error -> onSameStatusError(error));
        RequestManager.request(request);
    }


    private void onFinishedLoaded(BiaoQianCartoonListRecord record) {
        // The stored list is replaced only on code 1000 with at least one valid entry after
        // filtering. Any other reply leaves the previous list on screen with no message.
        if (record != null && 1000 == record.code && record.result != null && record.result.size() > 0) {
            List<LastUpdateCartoonListRecord.Result> result = removeInvalidCartoon(record.result);
            if (result.size() > 0) {
                if (finishedList != null && finishedList.size() > 0) {
                    finishedList.clear();
                }
                finishedList = result;
                finishedAdapter.notifyDataSetChanged();
            }
        }
    }


    private void onOngoingLoaded(BiaoQianCartoonListRecord record) {
        // Same rule as onFinishedLoaded, applied to the ongoing strip.
        if (record != null && 1000 == record.code && record.result != null && record.result.size() > 0) {
            List<LastUpdateCartoonListRecord.Result> result = removeInvalidCartoon(record.result);
            if (result.size() > 0) {
                if (ongoingList != null && ongoingList.size() > 0) {
                    ongoingList.clear();
                }
                ongoingList = result;
                ongoingAdapter.notifyDataSetChanged();
            }
        }
    }


    private void onSameStatusError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }


    private void onSameStatusLoaded(BiaoQianCartoonListRecord record) {
        // Unlike the other two strips, a null record or a code other than 1000 shows a failure
        // toast. An empty or all-invalid result keeps the old list without a message.
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> result = removeInvalidCartoon(record.result);
                if (result.size() > 0) {
                    if (sameStatusList != null && sameStatusList.size() > 0) {
                        sameStatusList.clear();
                    }

                    sameStatusList = result;
                    sameStatusAdapter.notifyDataSetChanged();
                }
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }


    private List<LastUpdateCartoonListRecord.Result> sameStatusList;
    private List<LastUpdateCartoonListRecord.Result> finishedList;
    private List<LastUpdateCartoonListRecord.Result> ongoingList;


    /**
     * Filters in place and returns the same list object, so record.result itself is changed. For
     * example, [A, null, B with empty id] becomes [A].
     */
    private List<LastUpdateCartoonListRecord.Result> removeInvalidCartoon(List<LastUpdateCartoonListRecord.Result> result) {
        Iterator<LastUpdateCartoonListRecord.Result> it = result.iterator();
        while (it.hasNext()) {
            LastUpdateCartoonListRecord.Result r = it.next();
            if (r == null || TextUtils.isEmpty(r.id)) {
                it.remove();
            }
        }
        return result;
    }


    @SuppressLint("SetTextI18n")
    private void refreshHeader() {
        // Without a cartoon nothing in the header is touched, and the layout's default content
        // stays.
        if (currentCartoon == null)
            return;
        // The cover is fetched only when the URL contains "http". Empty or other values show the
        // ic_holder1 placeholder, the same rule the strip adapters use.
        if (TextUtils.isEmpty(currentCartoon.imgUrl) || !currentCartoon.imgUrl.contains("http")) {
            iv_header1.setImageResource(R.drawable.ic_holder1);
        } else {
            ImageLoader.loadImage(this, currentCartoon.imgUrl, R.drawable.ic_holder1, iv_header1, 0);
        }

        if (!TextUtils.isEmpty(currentCartoon.name)) {
            tv_title.setText(HtmlUtils.fromHtml(AppResUtils.localizeText(this, currentCartoon.name)));
        }

        if(!TextUtils.isEmpty(currentCartoon.lzStatus)){
            // Only "2" shows R.string.over here, and any other non-empty value shows lianzai.
            // loadSameStatusList uses "1" as its test instead, so a value of "3" shows lianzai
            // here but selects the over tag for the strip.
            String status = "2".equals(currentCartoon.lzStatus) ? getResources().getString(R.string.over) : getResources().getString(R.string.lianzai);
            tv_sub_title.setText(getResources().getString(R.string.status)+"："+AppResUtils.localizeText(this, status));
        }else{
            tv_sub_title.setText(getResources().getString(R.string.status)+"："+getResources().getString(R.string.lianzai));
        }
        if (!TextUtils.isEmpty(currentCartoon.updateTime)) {
            tv_sub_time.setVisibility(View.VISIBLE);
            String time = currentCartoon.updateTime;
            // Keeps only the text before the first space, so "x y" is shown as "x". A value
            // without a space is shown unchanged.
            if (currentCartoon.updateTime.contains(" ")) {
                String[] sp = time.split(" ");
                time = sp[0];
            }
            tv_sub_time.setText(time);
        } else {
            tv_sub_time.setVisibility(View.GONE);
        }
        // The author is passed to localizeText even when empty or null; no check is made here.
        tv_sub_author.setText(getResources().getText(R.string.author)+":"+AppResUtils.localizeText(this, currentCartoon.author));
        if (TextUtils.isEmpty(currentCartoon.label)) {
            // An empty label shows the literal text "unknow".
            tv_sub_tag.setText("unknow");
        } else {
            tv_sub_tag.setText(AppResUtils.localizeText(this, currentCartoon.label));
        }

    }


    private void toggleCollect(final int collectFlag) {
        if (chenrenCode != 1) {
            // Sends the flag as a string ("1" or "2"), the cover URL after ImageUrlHelper.convert,
            // and the name. The flag is carried into onCollectResult so the reply is applied in
            // the direction that was asked for.
            ApiRequest2 request = new ApiRequest2<>(false,
                    CollectOnlyRecord.Input.buildInput(currentCartoon.id, collectFlag + "", ImageUrlHelper.convert(currentCartoon.imgUrl), 0, currentCartoon.name),
                    tRecord -> onCollectResult(collectFlag, tRecord), error -> ignoreRequestError(error));
            RequestManager.request(request);
        }
    }

    private void onCollectError(VolleyError error) {
        // Used only for loadCollectIds network failures.
        ToastUtil.show(getResources().getString(R.string.caozuoshibagain));
    }


    /**
     * Called by share type 2. Every field is put as it is, including nulls, since HashMap accepts
     * null values.
     */
    private void reportCartoonInfo() {
        if (currentCartoon != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", currentCartoon.id);
            params.put("name", currentCartoon.name);
            params.put("imgUrl", currentCartoon.imgUrl);
            params.put("updateTime", currentCartoon.updateTime);
            params.put("articleName", currentCartoon.articleName);
            params.put("author", currentCartoon.author);
            params.put("lzStatus", currentCartoon.lzStatus);
            params.put("longDesc", currentCartoon.longDesc);
            StatisticsUtil.report(params);
        }
    }


    private List<CatalogListRecord.Result> removeInvalidCatalog(List<CatalogListRecord.Result> result) {
        // Same in-place filtering as removeInvalidCartoon, keyed on articleId.
        Iterator<CatalogListRecord.Result> it = result.iterator();
        while (it.hasNext()) {
            CatalogListRecord.Result r = it.next();
            if (r == null || TextUtils.isEmpty(r.articleId)) {
                it.remove();
            }
        }
        return result;
    }


    private void onCollectResult(int collectFlag, CollectOnlyRecord record) {
        String tip;
        // On code 1000 a CollectChangedEvent is posted, then the flag decides the new state: 1
        // sets collected and any other value clears it.
        if (record != null && record.code == 1000) {
            EventBus.getDefault().post(new EventMessages.CollectChangedEvent(0));
            if (collectFlag == 1) {
                tip = getResources().getString(R.string.shoucangcg);
                collected = true;
            } else {
                tip = getResources().getString(R.string.quxiaoshoucangcg);
                collected = false;
            }
            iv_right1.setSelected(collected);
            tv_add.setText(getString(collected ? R.string.move_shujia : R.string.add_shujia));
        } else {
            // On failure the collect state is unchanged. Codes 3006 and 3007 also trigger a
            // stored-account login, and a null record shows the same failure toast.
            if (record != null && (record.code == 3006 || record.code == 3007)) {
                UserAccountManager.loginWithStoredAccount();
            }
            tip = getResources().getString(R.string.caozuoshibagain);
        }
        ToastUtil.show(tip);
    }

    private void onCatalogReloadError(VolleyError error) {

        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void onCatalogLoaded(CatalogListRecord record) {
        if (record != null && 1000 == record.code) {
            // The update event is posted for any non-empty result, even one that filtering later
            // empties. chapterCount, the preference and the latest chapter change only if a valid
            // entry remains.
            if (record.result != null && record.result.size() > 0) {
                // The response holds one page of chapters; chapterCount below is the server's total.
                int count = record.chapterCounts;
                EventBus.getDefault().post(new EventMessages.CartoonUpdateEvent(currentCartoon.id));
                List<CatalogListRecord.Result> results = record.result;
                results = removeInvalidCatalog(results);
                if (results.size() > 0) {
                    // The count is read before filtering, so it is the server total and not the
                    // number of entries kept on this page.
                    chapterCount = count;
                    // The chapter count is cached per cartoon under "local" plus the id: for
                    // example, id "42" with 35 chapters stores 35 under "local42".
                    PrefUtil.put("local" + currentCartoon.id, chapterCount);
                    // The first valid entry of the page is taken as the latest chapter.
                    String name = results.get(0).articleName;
                    latestArticleId = results.get(0).articleId;
                    latestArticleName = name;
                    detailAdapter.notifyDataSetChanged();
                }
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }

    }

    private void onCatalogReloaded(CatalogListRecord tRecord) {
        // Same handling as onCatalogLoaded for the InputHW request, except that no
        // CartoonUpdateEvent is posted.
        if (tRecord != null && 1000 == tRecord.code) {
            if (tRecord.result != null && tRecord.result.size() > 0) {
                List<CatalogListRecord.Result> results = tRecord.result;
                results = removeInvalidCatalog(results);
                if (results.size() > 0) {
                    chapterCount = tRecord.chapterCounts;
                    PrefUtil.put("local" + currentCartoon.id, chapterCount);
                    String name = results.get(0).articleName;
                    latestArticleId = results.get(0).articleId;
                    latestArticleName = name;
                    detailAdapter.notifyDataSetChanged();
                }
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }

    }


    /**
     * Description row: the expandable description, the latest-chapter text and the row that opens
     * that chapter. ViewInjector fills the fields from the inflated view.
     */
    private class DescViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.tv_desc)
        private ClickShowMoreLayout tv_desc;

        @ViewInject(id = R.id.tv_last_mulu)
        private TextView tv_last_mulu;

        @ViewInject(id = R.id.mu_ll)
        private RelativeLayout mu_ll;


        DescViewHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    /**
     * Recommendation row: three horizontal lists and the three "more" actions that reload them.
     */
    private class RecommendViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(id = R.id.recycle_view)
        private RecyclerView recyclerView;

        @ViewInject(id = R.id.recycle_view3)
        private RecyclerView recyclerView3;

        @ViewInject(id = R.id.recycle_view4)
        private RecyclerView recyclerView4;

        @ViewInject(id = R.id.tv_title2_right)
        private TextView tv_title2_right;

        @ViewInject(id = R.id.tv_title3_right)
        private TextView tv_title3_right;

        @ViewInject(id = R.id.tv_title4_right)
        private TextView tv_title4_right;


        RecommendViewHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    /**
     * One strip item with a cover and a name. It is static because it touches nothing of the
     * activity.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(id = R.id.iv_car)
        CustomShapeImageView iv_car;

        @ViewInject(id = R.id.tv_name)
        TextView tv_name;

        ItemViewHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    private class DetailAdapter extends RecyclerView.Adapter {


        @Override
        public int getItemCount() {
            // One row per TabItem.
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With tabs holding types 0 then 1, position 0 is the description row and position 1
            // is the recommendation row.
            return tabs.get(position).tabType;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // This row rebinds on each detailAdapter notify, which picks up latestArticleName
            // after the catalog reply.
            if (holder instanceof DescViewHolder) {
                DescViewHolder descViewHolder = (DescViewHolder) holder;
                descViewHolder.tv_desc.setText(HtmlUtils.fromHtml("" + AppResUtils.localizeText(CartoonInfoActivity.this, currentCartoon.longDesc)));
                descViewHolder.tv_last_mulu.setText(getResources().getString(R.string.zuixinzhangjie) + " " + AppResUtils.localizeText(CartoonInfoActivity.this, latestArticleName));
                descViewHolder.mu_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adds the cartoon to the rack on first read, the same way the tv_read
                        // handler does.
                        if (rackDao.findByCartoonId(currentCartoon.id) == null) {
                            rackDao.insert(new RackBean(currentCartoon.id, GsonHolder.getGson().toJson(currentCartoon), System.currentTimeMillis() + ""));
                        }
                        if (chapterCount == 0) {
                            ToastUtil.show(getResources().getString(R.string.fangwenyichang));
                            return;
                        }
                        String cartoonId = currentCartoon.id;
                        String articleId = latestArticleId;
                        // currentIndex and size are both the chapter count: with 20 chapters both
                        // are "20". Before the catalog loads, reading is refused with a toast.
                        String currentIndex = chapterCount + "";
                        String size = chapterCount + "";
                        CartoonNavigator.startActivity(CartoonInfoActivity.this, CartoonReadActivity.class,
                                "type", "0", "cartoonId", cartoonId, "articleId", articleId,
                                "currentIndex", currentIndex, "size", size, "name", currentCartoon.name, "titleName",
                                currentCartoon.articleName, "chenren_code", chenrenCode);

                    }
                });
            } else if (holder instanceof RecommendViewHolder) {
                RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
                // Each bind creates fresh layout managers and adapters and assigns them to the
                // activity fields, so later replies notify the adapters now attached.
                LinearLayoutManager layoutManager = new LinearLayoutManager(CartoonInfoActivity.this, LinearLayoutManager.HORIZONTAL, false);
                recommendViewHolder.recyclerView.setLayoutManager(layoutManager);
                sameStatusAdapter = new SameStatusAdapter();
                recommendViewHolder.recyclerView.setAdapter(sameStatusAdapter);

                LinearLayoutManager layoutManager3 = new LinearLayoutManager(CartoonInfoActivity.this, LinearLayoutManager.HORIZONTAL, false);
                recommendViewHolder.recyclerView3.setLayoutManager(layoutManager3);
                ongoingAdapter = new OngoingAdapter();
                recommendViewHolder.recyclerView3.setAdapter(ongoingAdapter);

                LinearLayoutManager layoutManager4 = new LinearLayoutManager(CartoonInfoActivity.this, LinearLayoutManager.HORIZONTAL, false);
                recommendViewHolder.recyclerView4.setLayoutManager(layoutManager4);
                finishedAdapter = new FinishedAdapter();
                recommendViewHolder.recyclerView4.setAdapter(finishedAdapter);

                recommendViewHolder.tv_title2_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first "more" action reloads the same-status list.
                        loadSameStatusList();
                    }
                });

                recommendViewHolder.tv_title3_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reloads the ongoing strip; a failure is dropped without a message.
                        loadOngoingList();
                    }
                });

                recommendViewHolder.tv_title4_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reloads the finished strip; a failure shows the nomoredata toast.
                        loadFinishedList();
                    }
                });
            }
        }

        @Override
        @SuppressLint("InflateParams")
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates the description layout and any other type inflates the
            // recommendation layout. Both are inflated without a parent, hence the InflateParams
            // suppression.
            if (viewType == 0) {
                return new DescViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.desc_list_fragment, null));
            }
            return new RecommendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tuijian_list_fragment, null));
        }
    }

    /**
     * Reads sameStatusList at bind time and reports 0 items while it is null.
     */
    private class SameStatusAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return sameStatusList == null ? 0 : sameStatusList.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            final LastUpdateCartoonListRecord.Result result = sameStatusList.get(position);
            // Items without an "http" cover URL show the placeholder. Tapping the cover opens that
            // cartoon through CartoonNavigator.openCartoon with 0.
            if (TextUtils.isEmpty(result.imgUrl) || !result.imgUrl.contains("http")) {
                viewHolder.iv_car.setImageResource(R.drawable.ic_holder1);
            } else {
                ImageLoader.loadImage(CartoonInfoActivity.this, result.imgUrl, R.drawable.ic_holder1, viewHolder.iv_car, 0);
            }
            viewHolder.iv_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartoonNavigator.openCartoon(CartoonInfoActivity.this, result, 0);
                }
            });
            viewHolder.tv_name.setText(AppResUtils.localizeText(CartoonInfoActivity.this, result.name));
        }

        @Override
        @SuppressLint("InflateParams")
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item, null));
        }
    }

    /**
     * Same binding as SameStatusAdapter, reading ongoingList.
     */
    private class OngoingAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return ongoingList == null ? 0 : ongoingList.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            final LastUpdateCartoonListRecord.Result result = ongoingList.get(position);
            if (TextUtils.isEmpty(result.imgUrl) || !result.imgUrl.contains("http")) {
                viewHolder.iv_car.setImageResource(R.drawable.ic_holder1);
            } else {
                ImageLoader.loadImage(CartoonInfoActivity.this, result.imgUrl, R.drawable.ic_holder1, viewHolder.iv_car, 0);
            }
            viewHolder.iv_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartoonNavigator.openCartoon(CartoonInfoActivity.this, result, 0);
                }
            });
            viewHolder.tv_name.setText(AppResUtils.localizeText(CartoonInfoActivity.this, result.name));
        }

        @Override
        @SuppressLint("InflateParams")
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item, null));
        }
    }

    /**
     * Same binding as SameStatusAdapter, reading finishedList.
     */
    private class FinishedAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return finishedList == null ? 0 : finishedList.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            final LastUpdateCartoonListRecord.Result result = finishedList.get(position);
            if (TextUtils.isEmpty(result.imgUrl) || !result.imgUrl.contains("http")) {
                viewHolder.iv_car.setImageResource(R.drawable.ic_holder1);
            } else {
                ImageLoader.loadImage(CartoonInfoActivity.this, result.imgUrl, R.drawable.ic_holder1, viewHolder.iv_car, 0);
            }
            viewHolder.iv_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CartoonNavigator.openCartoon(CartoonInfoActivity.this, result, 0);


                }
            });
            viewHolder.tv_name.setText(AppResUtils.localizeText(CartoonInfoActivity.this, result.name));
        }

        @Override
        @SuppressLint("InflateParams")
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item, null));
        }
    }

    /**
     * Holds only the view type for one DetailAdapter row.
     */
    static class TabItem {
        public int tabType;

        TabItem(int type) {
            tabType = type;
        }
    }

    /**
     * Refuses with a toast when no cartoon is set or there is no network. Then it builds the title
     * and body from resource prefixes and suffixes around the cartoon name.
     */
    private void share(int type) {
        if (currentCartoon == null) {
            ToastUtil.show(getResources().getString(R.string.qingchongshi));
            return;
        }
        if (!NetworkUtil.isConnected(CartoonInfoActivity.this)) {
            ToastUtil.show(getResources().getString(R.string.lianjiewl));
            return;
        }
        //分享标题
        String shareTitle = getResources().getString(R.string.sharetitleqian) + currentCartoon.name + getResources().getString(R.string.sharetitlehou);
        //分享正文
        String shareContent = getResources().getString(R.string.sharecontentqian) + currentCartoon.name + getResources().getString(R.string.sharecontenthou);

        // Types 0 and 1 share through the Tencent SDK with a fixed image and page address. Type 2
        // only reports the cartoon to StatisticsUtil, type 3 uses shareToWeChat with the launcher
        // icon bitmap, and any other value does nothing.
        switch (type) {
            case 0:
                ShareUtil.shareToQq(2, BaseApplication.tencent, shareListener, this,
                        "https://mmbiz.qlogo.cn/mmbiz_png/RTMaDfovwlq1whwR5Tm1O5qbJWogsmnaNmbStotJvGVsSzqcJEynicITDLmUS52AEDAEeRofic7etdgn9icwB1vmA/0?wx_fmt=png",
                        "http://share.example/c/share.html", shareTitle, shareContent);
                break;
            case 1:
                ShareUtil.shareToQzone(2, BaseApplication.tencent, shareListener, this,
                        "https://mmbiz.qlogo.cn/mmbiz_png/RTMaDfovwlq1whwR5Tm1O5qbJWogsmnaNmbStotJvGVsSzqcJEynicITDLmUS52AEDAEeRofic7etdgn9icwB1vmA/0?wx_fmt=png",
                        "http://share.example/c/share.html", shareTitle, shareContent);
                break;
            case 2:
                reportCartoonInfo();
                break;
            case 3:
                ShareUtil.shareToWeChat(true, 2, BaseApplication.wxApi, 1, this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), "",
                        "http://share.example/c/share.html", shareTitle, shareContent);
                break;
        }
    }

    private void showShareMenu() {
        // ShareMenu passes the chosen type to share. onDestroy calls ShareMenu.release when the
        // activity goes away.
        ShareMenu.show(this, false, type -> share(type));
    }

}
