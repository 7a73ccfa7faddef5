/*
 * Shows the signed-in user's favorited comics as a three-column grid, backed by a local collect
 * table that mirrors the server list. A pull-to-refresh fetches the server list, caches new
 * entries through CollectDao, and then rebuilds the grid from the local table; load-more pages
 * through that same table using pageIndex. The first local page also starts chapter update
 * lookups, whose counts and names are stored in PrefUtil and read back by the adapter to show
 * unread badges. A long press enters an edit mode whose selection (selectedPositions, which holds
 * indices into items) is acted on by delete, detail and share commands that arrive as EventBus
 * events.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.CartoonCallback;
import com.solnevex.wccomic.db.dao.CollectDao;
import com.solnevex.wccomic.db.dao.ReadPositionDao;
import com.solnevex.wccomic.model.record.CartoonUpdateInfoRecord;
import com.solnevex.wccomic.model.record.CollectListRecord;
import com.solnevex.wccomic.model.record.CollectSomeRecord;
import com.solnevex.wccomic.model.record.CollectUpdateRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.CartoonInfoAndCatalogActivity;
import com.solnevex.wccomic.ui.LocalCartoonActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonSeeder;
import com.solnevex.wccomic.util.EventMessages;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ProgressDialogHelper;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.login.FacebookSharer;
import com.solnevex.wccomic.util.login.ShareUtils;
import com.solnevex.wccomic.util.login.TwitterShare;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.wedjet.NoScrollGridView;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshController;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the close icon and the selection bar container, and both of them
 * leave edit mode.
 */
public class CollectInfoFragmentNew extends BaseFragment2 implements View.OnClickListener {

    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(id = R.id.xuanxiang_ll)
    private LinearLayout xuanxiang_ll;
    @ViewInject(id = R.id.tv_xuanxiang)
    private TextView tv_xuanxiang;
    @ViewInject(id = R.id.tv_quanxuan)
    private TextView tv_quanxuan;
    @ViewInject(id = R.id.tv_history)
    private TextView tv_history;
    @ViewInject(id = R.id.xuanxiang_ll11)
    private LinearLayout xuanxiang_ll11;
    @ViewInject(id = R.id.iv_close, needClick = true)
    private ImageView iv_close;
    @ViewInject(id = R.id.recycler_view)
    private NoScrollGridView listview;

    private CollectAdapter adapter;

    private ReadPositionDao cartoonDao;
    private CollectDao collectDao;
    /**
     * Rows bound by the adapter. Type 0 rows carry a CollectListRecord.Result, and a single type 1
     * row with null data is the empty-shelf placeholder. selectedPositions stores indices into
     * this list, so reordering it during edit mode would point selections at other rows.
     */
    private List<ListItem> items = new ArrayList<ListItem>();
    /**
     * Holds the same data rows as items, without the placeholder. Reloads clear it, but
     * showEmptyState does not.
     */
    private List<ListItem> allItems = new ArrayList<ListItem>();
    private boolean editMode = false;
    /**
     * Number of ticked rows, kept in step with selectedPositions and posted as a
     * CollectCountEvent. Select-all sets it to items.size().
     */
    private int selectedCount = 0;
    /**
     * Row indices stored as decimal strings, such as "3". Because they are strings, remove("" +
     * position) removes by value and not by index.
     */
    private List<String> selectedPositions = new ArrayList<>();
    private int deleteCount = 0;
    /**
     * Most recent non-empty filtered page. It is emptied by clearLastPage.
     */
    private ArrayList<CollectListRecord.Result> lastPage;
    /**
     * Set when a comic is opened from the grid, so that onResume reloads from the local table
     * after the user returns.
     */
    boolean needRefresh = false;
    /**
     * Stays true until the first update-info lookup. Once requestUpdateInfo sets it to false,
     * later local loads skip the lookup.
     */
    boolean firstLoad = true;
    int pageSize = 20;
    /**
     * Number of pages read so far. The next page offset is pageIndex * pageSize; for example,
     * after 2 pages the offset is 40.
     */
    int pageIndex = 0;
    /**
     * Cartoon ids from the first local page, split by Result.position. Position 0 goes into
     * zeroPositionIds and any other value into otherPositionIds, and each group is sent to its own
     * update endpoint.
     */
    String[] zeroPositionIds;
    String[] otherPositionIds;
    int spareCounter = 0;

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_shujia_fragment1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run before initViews, because initViews calls loadLocalCollectIfNeeded,
        // which uses collectDao and cartoonDao created in initData.
        initData();
        initViews(view);
        onCreateHook();
    }

    private void onCreateHook() {

    }

    private void initData() {
        tv_quanxuan.setVisibility(View.GONE);
        tv_history.setVisibility(View.VISIBLE);
        // This registration is paired with unregister in onDestroy, and it is what lets the
        // @Subscribe handlers below receive events.
        EventBus.getDefault().register(this);
        // The hint popup appears only while the flag is unset. The flag is written before the
        // popup is shown, so later views skip it.
        if (!PrefUtil.getBoolean("is_pop")) {
            PrefUtil.put("is_pop", true);
            showLongClickPopup(listview);
        }
        cartoonDao = new ReadPositionDao(getActivity());
        collectDao = new CollectDao(getActivity());
    }

    private void initViews(View view) {
        loadLocalCollectIfNeeded();

        adapter = new CollectAdapter();
        listview.setAdapter(adapter);
        // When select-all is already on, this clears every tick. Otherwise it rebuilds
        // selectedPositions from the rows that have data and sets the count to items.size().
        // Either way it posts the new count and redraws the rows, so iv_state follows
        // selectedPositions.
        tv_quanxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_quanxuan.isSelected()) {
                    tv_quanxuan.setSelected(false);
                    selectedCount = 0;
                    clearSelection();
                    EventBus.getDefault().post(new EventMessages.CollectCountEvent(0));
                } else {
                    clearSelection();
                    collectSelectedPositions(items);
                    tv_quanxuan.setSelected(true);
                    selectedCount = items.size();
                    EventBus.getDefault().post(new EventMessages.CollectCountEvent(selectedCount));
                }
                xuanxiang_ll.setVisibility(View.VISIBLE);
                tv_xuanxiang.setText(AppResUtils.localizeText(getActivity(), "已选择" + selectedCount + "项"));

                adapter.notifyDataSetChanged();
            }
        });
        tv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LocalCartoonActivity.class);
                // The screen is started from the host activity with request code 1234, so its
                // result goes to the activity's onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(intent, 1234);
                getActivity().overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);

            }
        });
        refreshLayout.setHeaderHeight(70.0F);
        // Both a refresh gesture and the autoRefresh call below run reloadFromNetwork.
        refreshLayout.setOnRefreshListener((OnRefreshListener) controller -> CollectInfoFragmentNew.this.onRefreshRequested(controller));
        // Load-more reads the next page from the local table only, never from the server, and it
        // does not write the rows back to the table.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout controller) {
                ArrayList<CollectListRecord.Result> page =
                        collectDao.getCollectPage(pageSize, pageIndex * pageSize);
                appendItems(page, false);
            }
        });
        // Starting a refresh here makes the first load go through onRefreshRequested, which is a
        // network reload.
        refreshLayout.autoRefresh(0,0,1.0f);
    }

    // --- Helpers ---

    private ArrayList<CollectListRecord.Result> filterValidResults(ArrayList<CollectListRecord.Result> items) {
        // Removes entries in place from the passed list and returns that same list. Callers that
        // count the size beforehand therefore keep the raw count; for example, 20 fetched rows
        // with 3 lacking a name or id leave 17.
        Iterator<CollectListRecord.Result> iter = items.iterator();
        while (iter.hasNext()) {
            CollectListRecord.Result r = iter.next();
            if (r == null || TextUtils.isEmpty(r.name) || TextUtils.isEmpty(r.cartoonId)) {
                iter.remove();
            }
        }
        return items;
    }

    /**
     * Ends both the refresh and the load-more indicators, since either one may be running, and
     * then redraws the grid from items.
     */
    private void finishRefresh() {
        refreshLayout.b(false);
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        adapter.notifyDataSetChanged();
    }

    private void clearSelection() {
        selectedPositions.clear();
    }

    /**
     * Replaces items with a single placeholder row (type 1, null data), which the adapter draws as
     * the add tile. pageIndex and allItems are left unchanged.
     */
    private void showEmptyState() {
        clearLastPage();
        if (items.size() > 0) {
            items.clear();
        }
        items.add(new ListItem(1, null));
        finishRefresh();
    }

    private void showLongClickPopup(View anchorView) {
        View waitingView = View.inflate(getActivity(), R.layout.longclick_pop_layout, null);
        // The -2 passed for width and height is ViewGroup.LayoutParams.WRAP_CONTENT.
        final PopupWindow pop = new PopupWindow(waitingView, -2, -2);
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        pop.setFocusable(true);
        // A non-null background drawable lets the focusable popup be dismissed by a touch outside
        // it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        // The offsets are the anchor's window x + 1 and window y + 10 dp, applied with top and
        // horizontal-centre gravity.
        pop.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                location[0] + 1, location[1] + AppResUtils.dpToPx(10));
    }

    // --- Shelf management ---

    private void requestFavoriteUpdate(String favoriteId) {
        // Reports the opened favorite to the server by favoriteId. On code 1000,
        // onFavoriteUpdateLoaded shows a toast and reloads from the local table; on error, it only
        // shows a toast.
        RequestManager.request(new ApiRequest2<>(
                false,
                CollectUpdateRecord.Input.buildInput("" + favoriteId),
                record -> CollectInfoFragmentNew.this.onFavoriteUpdateLoaded(record),
                error -> CollectInfoFragmentNew.this.onLoadError(error)));
    }

    /**
     * chenrenCode is the item's Result.position. It is passed both to the loader and to the detail
     * screen as "chenren_code".
     */
    private void openCartoonDetail(String cartoonId, int chenrenCode) {
        // The dialog is dismissed only in onResult.
        ProgressDialogHelper.showProgressDialog(getActivity(), getString(R.string.srl_header_loading));
        CartoonSeeder.loadCartoonInfo(getActivity(), cartoonId, chenrenCode, new CartoonCallback() {
            @Override
            public void onResult(LastUpdateCartoonListRecord.Result result) {
                ProgressDialogHelper.dismissProgressDialog();
                Intent intent = new Intent(getActivity(), CartoonInfoAndCatalogActivity.class);
                intent.putExtra("result", result);
                intent.putExtra("chenren_code", chenrenCode);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
                // Leaves edit mode once the detail screen has started, which matters when the
                // detail command came from the edit bar.
                exitEditMode();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCollect(EventMessages.CollectChangedEvent event) {
        // Types 0 and 2 rebuild the grid from the local table. Type 1 empties the grid without
        // adding the placeholder row.
        if (event.type == 0) {
            reloadFromLocal();
        } else if (event.type == 1) {
            items.clear();
            adapter.notifyDataSetChanged();
        } else if (event.type == 2) {
            reloadFromLocal();
        }
    }

    // --- Data loading ---

    private void loadLocalCollectIfNeeded() {
        // Seeds the local tables only when the "is_adult" flag is set, "is_local" is not yet set,
        // and no rows are loaded. "is_local" is written first, so any later call skips seeding.
        if (PrefUtil.getBoolean("is_adult") && !PrefUtil.getBoolean("is_local") && items != null && items.size() == 0) {
            PrefUtil.put("is_local", true);
            CartoonSeeder.seedCollectList(collectDao, cartoonDao);
        }
    }

    /**
     * Rebuilds the grid from the first local page. It is called from the network callbacks, the
     * delete and favorite-update results, onResume and change events. When the user is logged out,
     * only the placeholder is shown.
     */
    private void reloadFromLocal() {
        editMode = false;
        if (!UserAccountManager.isLoggedIn()) {
            showEmptyState();
            return;
        }
        // Reopens load-more, which an earlier short page or the network callback may have closed.
        refreshLayout.setNoMoreData(false);
        items.clear();
        selectedPositions.clear();
        allItems.clear();
        pageIndex = 0;
        selectedCount = 0;
        // Resets the select-all toggle, so a reload never starts with it shown as selected.
        tv_quanxuan.setSelected(false);
        ArrayList<CollectListRecord.Result> page =
                collectDao.getCollectPage(pageSize, pageIndex * pageSize);
        if (page.size() == 0) {
            showEmptyState();
        } else {
            loadItems(page, false);
        }
    }

    /**
     * Performs the same reset as reloadFromLocal but fetches the server list next.
     * loadLocalCollectIfNeeded runs first, so any seeding happens before the list is read.
     */
    private void reloadFromNetwork() {
        editMode = false;
        loadLocalCollectIfNeeded();
        if (!UserAccountManager.isLoggedIn()) {
            showEmptyState();
            return;
        }
        refreshLayout.setNoMoreData(false);
        items.clear();
        selectedPositions.clear();
        allItems.clear();
        pageIndex = 0;
        selectedCount = 0;
        tv_quanxuan.setSelected(false);
        requestCollectList();
    }

    /**
     * Requests one list of pageSize entries. Every outcome ends in reloadFromLocal, through either
     * onCollectListLoaded or onCollectListError.
     */
    private void requestCollectList() {
        RequestManager.request(new ApiRequest2<>(
                false,
                CollectListRecord.Input.buildInput("" + pageSize, ""),
                record -> onCollectListLoaded(record),
                error -> this.onCollectListError(error)));
    }

    /**
     * Runs at most once per fragment instance, because firstLoad is never set back to true. Each
     * group is sent only if it has ids, and both requests share onUpdateInfoLoaded.
     */
    private void requestUpdateInfo() {
        firstLoad = false;
        if (zeroPositionIds != null && zeroPositionIds.length > 0) {
            RequestManager.request(new ApiRequest2<>(
                    false,
                    CartoonUpdateInfoRecord.Input.buildInput(zeroPositionIds),
                    record -> onUpdateInfoLoaded(record),
                    error -> onUpdateInfoError(error)));
        }
        if (otherPositionIds != null && otherPositionIds.length > 0) {
            RequestManager.request(new ApiRequest2<>(
                    false,
                    CartoonUpdateInfoRecord.InputHW.buildInput(otherPositionIds),
                    record -> this.onUpdateInfoLoaded(record),
                    error -> onHwUpdateInfoError(error)));
        }
    }

    // --- Response callbacks ---

    private void onCollectListLoaded(CollectListRecord response) {
        // Closes load-more first. The reloadFromLocal call at the end reopens it with
        // setNoMoreData(false).
        refreshLayout.finishLoadMoreWithNoMoreData();
        // Code 1000 caches every new server entry into the local table through loadItems(...,
        // true). The rows this adds are then replaced by reloadFromLocal below, which rebuilds
        // items from the table.
        if (response != null && response.code == 1000) {
            loadItems(response.result, true);
        } else if (response != null && (response.code == 3006 || response.code == 3007)) {
            UserAccountManager.loginWithStoredAccount();
            showEmptyState();
        } else if (response != null && response.code == 1001) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            showEmptyState();
        }
        // Runs for every response, so the grid always ends up showing the local table.
        reloadFromLocal();
    }

    private void onCollectListError(VolleyError error) {
        reloadFromLocal();
    }

    /**
     * Stores each comic's chapter total under "shujia" + cartoonId and its last chapter name under
     * "shujia_name" + cartoonId. bindItem compares these values with the row's own totals and
     * articleName.
     */
    private void onUpdateInfoLoaded(CartoonUpdateInfoRecord response) {
        if (response != null && response.code == 1000 && response.result != null && response.result.size() > 0) {
            for (int i = 0; i < response.result.size(); i++) {
                CartoonUpdateInfoRecord.Result r = response.result.get(i);
                PrefUtil.put("shujia" + r.cartoonId, r.chapterTotalCount);
                PrefUtil.put("shujia_name" + r.cartoonId, r.lastChapterName);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Errors from either update lookup are ignored, so rows keep whatever values are already
     * stored in PrefUtil.
     */
    private void onUpdateInfoError(VolleyError error) {
        onRefreshNoop();
    }

    private void onHwUpdateInfoError(VolleyError error) {
        onRefreshNoop();
    }

    private void onRefreshNoop() {

    }

    /**
     * Called by the refresh listener; the controller argument is not used.
     */
    private void onRefreshRequested(RefreshController controller) {
        reloadFromNetwork();
    }

    private void onFavoriteUpdateLoaded(CollectUpdateRecord response) {
        if (response != null && response.code == 1000) {
            ToastUtil.show(getResources().getString(R.string.updatasuc) + "~");
            reloadFromLocal();
        }
    }

    // --- Advanced operations ---

    private void requestDeleteCollect(List<String> cartoonIds) {
        // The ids are sent to the server as one JSON array string, such as ["a","b"].
        String idsJson = GsonHolder.getGson().toJson(cartoonIds);
        RequestManager.request(new ApiRequest2<>(
                false,
                CollectSomeRecord.Input.buildInput(idsJson),
                record -> CollectInfoFragmentNew.this.onDeleteResult(cartoonIds, record),
                error -> onNoMoreDataError(error)));
    }

    /**
     * selectedIndices is the selectedPositions list itself, so the ids must be read before
     * exitEditMode clears it. Each entry is parsed back into an index in items.
     */
    private void deleteSelected(List<String> selectedIndices) {
        Log.d("main", "delete...dList=" + selectedIndices.size());
        deleteCount = selectedIndices.size();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < selectedIndices.size(); i++) {
            CollectListRecord.Result r = ((CollectListRecord.Result) items
                    .get(Integer.parseInt(selectedIndices.get(i))).data);
            Log.d("main", "item.cartoonId==" + r.cartoonId);
            ids.add(r.cartoonId);
        }
        exitEditMode();
        // Local rows are removed only after the server confirms the delete, in onDeleteResult.
        requestDeleteCollect(ids);
    }

    /**
     * On code 1000, removes each id from the collect table and removes its read position, then
     * reloads. Any other code leaves the local data untouched.
     */
    private void onDeleteResult(List<String> ids, CollectSomeRecord response) {
        if (response != null && response.code == 1000) {
            for (int i = 0; i < ids.size(); i++) {
                collectDao.removeCollect(ids.get(i));
                cartoonDao.deleteByCartoonId(ids.get(i));
            }
            exitEditMode();
            reloadFromLocal();
        }
    }

    /**
     * Adds the index of every row that carries data, so the placeholder row is never selected. It
     * appends to the list, so callers clear it first.
     */
    private void collectSelectedPositions(List<ListItem> source) {
        for (int i = 0; i < source.size(); i++) {
            if (source.get(i).data != null) {
                selectedPositions.add("" + i);
            }
        }
    }

    // --- Load items into list ---

    private void appendItems(ArrayList<CollectListRecord.Result> payload, boolean cacheToDb) {
        // Empty or fully invalid pages leave pageIndex unchanged, so the same offset is read again
        // next time. A short page, such as 13 of 20, also goes to finishLoadMoreWithNoMoreData().
        if (payload == null || payload.size() <= 0) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            // fetched is taken before filtering, so the short-page test uses the raw count. For
            // example, 20 rows with 2 invalid still leave load-more open.
            int fetched = payload.size();
            ArrayList<CollectListRecord.Result> valid = filterValidResults(payload);
            if (valid.size() > 0) {
                pageIndex++;
                lastPage = valid;
                for (CollectListRecord.Result r : valid) {
                    items.add(new ListItem(0, r));
                    allItems.add(new ListItem(0, r));
                    // Load-more passes false here, so rows read from the table are not written
                    // back.
                    if (cacheToDb && !collectDao.isCollected(r.cartoonId)) {
                        collectDao.addCollect(r);
                    }
                }
                if (fetched < pageSize) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        // Runs on every path, so the load-more indicator always stops.
        finishRefresh();
    }

    /**
     * First-page counterpart of appendItems. An empty or fully invalid page shows the placeholder
     * instead of only closing load-more.
     */
    private void loadItems(ArrayList<CollectListRecord.Result> payload, boolean cacheToDb) {
        if (payload == null || payload.size() <= 0) {
            showEmptyState();
            return;
        }
        int fetched = payload.size();
        ArrayList<CollectListRecord.Result> valid = filterValidResults(payload);
        if (valid.size() <= 0) {
            showEmptyState();
            return;
        }
        pageIndex++;
        lastPage = valid;
        for (CollectListRecord.Result r : valid) {
            items.add(new ListItem(0, r));
            allItems.add(new ListItem(0, r));
            if (cacheToDb && !collectDao.isCollected(r.cartoonId)) {
                collectDao.addCollect(r);
            }
        }
        // A short page, such as 13 of 20, is treated as the last page, so load-more is closed.
        if (fetched < pageSize) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        finishRefresh();
        // The update lookup runs only on the first local load. Network loads pass cacheToDb true
        // and are skipped, and requestUpdateInfo sets firstLoad to false.
        if (firstLoad && !cacheToDb) {
            ArrayList<CollectListRecord.Result> zeroGroup = new ArrayList<CollectListRecord.Result>();
            ArrayList<CollectListRecord.Result> otherGroup = new ArrayList<CollectListRecord.Result>();
            for (int i = 0; i < valid.size(); i++) {
                if (valid.get(i).position == 0) {
                    zeroGroup.add(valid.get(i));
                } else {
                    otherGroup.add(valid.get(i));
                }
            }
            // The arrays are sized from the groups only while they are still null, and are then
            // filled to their own length. For example, 5 position-0 comics and 15 others give
            // arrays of 5 and 15.
            if (zeroPositionIds == null) {
                zeroPositionIds = new String[zeroGroup.size()];
            }
            if (otherPositionIds == null) {
                otherPositionIds = new String[otherGroup.size()];
            }
            for (int i = 0; i < zeroPositionIds.length; i++) {
                zeroPositionIds[i] = zeroGroup.get(i).cartoonId;
            }
            for (int i = 0; i < otherPositionIds.length; i++) {
                otherPositionIds[i] = otherGroup.get(i).cartoonId;
            }
            requestUpdateInfo();
        }
    }

    // --- End data loading ---

    /**
     * 收藏
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CollectShowOrHideEvent(EventMessages.AddShelfEvent event) {
        Log.e("main", "CollectShowOrHideEvent.type=" + event.type
                + ",,CollectShowOrHideEvent.CLICK_POSITION=" + event.clickPosition);
        if (event.type != EventMessages.AddShelfEvent.TYPE_CLICK || !editMode) {// both shelf tabs hear the bar; the one being edited acts
            return;
        }
        // clickPosition selects the command: 0 deletes every selected row, 1 opens details and 2
        // shares. Details and share need exactly one selected row and show a toast otherwise.
        if (event.clickPosition == 0) {// 删除
            if (selectedPositions.size() == 0) {
                Toast.makeText(getActivity(), R.string.delete_toast, Toast.LENGTH_SHORT).show();
            } else {
                deleteSelected(selectedPositions);
            }
        } else if (event.clickPosition == 1) {// 详情
            if (selectedPositions.size() == 0) {
                Toast.makeText(getActivity(), R.string.xiangqing_toast, Toast.LENGTH_SHORT).show();
            } else if (selectedPositions.size() > 1) {
                Toast.makeText(getActivity(), R.string.xiangqing_toast1, Toast.LENGTH_SHORT).show();
            } else {
                // The selected index string is parsed back to a row in items, and that row's
                // position value is passed as the chenren code.
                CollectListRecord.Result d = ((CollectListRecord.Result) items
                        .get(Integer.parseInt(selectedPositions.get(0))).data);
                openCartoonDetail(d.cartoonId, d.position);
            }
        } else if (event.clickPosition == 2) {// 分享
            if (selectedPositions.size() == 0) {
                Toast.makeText(getActivity(), R.string.fenxiang_toast, Toast.LENGTH_SHORT).show();
            } else if (selectedPositions.size() > 1) {
                Toast.makeText(getActivity(), R.string.fenxiang_toast1, Toast.LENGTH_SHORT).show();
            } else {
                CollectListRecord.Result s = ((CollectListRecord.Result) items
                        .get(Integer.parseInt(selectedPositions.get(0))).data);
                ShareUtils.shareCartoon(getActivity(),
                        AppResUtils.localizeTextQuiet(getActivity(), s.name),
                        AppResUtils.localizeTextQuiet(getActivity(), s.longDesc), s.cover, s.cartoonId, s.position);
                // Share leaves edit mode right away. Delete does so in deleteSelected, and detail
                // does so after the loader's callback.
                exitEditMode();
            }
        }
    }

    /**
     * Does nothing outside edit mode. Otherwise it posts TYPE_EXIT so the subscribers that show
     * shelf actions hide them.
     */
    public void exitEditMode() {
        if (editMode) {
            xuanxiang_ll.setVisibility(View.GONE);
            EventBus.getDefault().post(new EventMessages.AddShelfEvent(EventMessages.AddShelfEvent.TYPE_EXIT));
            selectedPositions.clear();
            selectedCount = 0;
            tv_quanxuan.setVisibility(View.GONE);
            tv_history.setVisibility(View.VISIBLE);
            editMode = false;
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Empties the list object held in lastPage rather than dropping the reference.
     */
    public void clearLastPage() {
        if (lastPage != null && lastPage.size() > 0)
            lastPage.clear();

    }

    /**
     * Failure path of the delete request: it shows a toast, leaves edit mode and reloads, so the
     * grid matches the unchanged local table.
     */
    private void onNoMoreDataError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.nomoredata) + "~");
        exitEditMode();
        reloadFromLocal();
    }

    /**
     * A failed favorite update only shows a toast. The updateCollect write made before the request
     * stays in place.
     */
    private void onLoadError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.nomoredata) + "~");
    }

    /**
     * Holds the views of local_cartoon_item, filled in by ViewInjector. tv_update is bound to
     * R.id.tv_num.
     */
    static class CollectItemViewHolder {
        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;
        @ViewInject(id = R.id.fl_root)
        FrameLayout fl_root;
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_num)
        TextView tv_update;
        @ViewInject(id = R.id.iv_state)
        ImageView iv_state;
        @ViewInject(id = R.id.iv_cover_add)
        ImageView iv_cover_add;
        @ViewInject(id = R.id.tv_count)
        TextView tv_count;

        CollectItemViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }

    /**
     * type 0 is a comic row with a CollectListRecord.Result in data; type 1 is the placeholder row
     * with null data.
     */
    static class ListItem {
        public int type;
        public Object data;

        ListItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    class CollectAdapter extends BaseAdapter {

        private int itemWidth;
        private int itemHeight;

        CollectAdapter() {
            // Three columns share the screen width minus 80 dp, and covers are 1.4 times as tall
            // as they are wide. For example, a 1080 px screen at 3 px per dp gives (1080 - 240) /
            // 3 = 280 px wide and 392 px tall.
            itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(80)) / 3;
            itemHeight = (int) ((itemWidth) * 1.4);
        }

        public ListItem getItemAt(int index) {
            return items.get(index);
        }

        @Override
        public int getViewTypeCount() {
            // Three view types are declared, but items only ever hold types 0 and 1, which share
            // one layout.
            return 3;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            ListItem item = getItemAt(position);
            return item.type;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CollectItemViewHolder holder = null;
            View view = convertView;
            // Types 0 and 1 inflate the same layout and differ only in what bindItem does.
            switch (getItemViewType(position)) {
                case 0:
                case 1: {
                    if (view == null) {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_cartoon_item, null);
                        holder = new CollectItemViewHolder(view);
                        view.setTag(holder);
                    } else {
                        holder = (CollectItemViewHolder) view.getTag();
                    }
                    bindItem(holder, position, getItemViewType(position));
                    break;
                }
            }
            return view;
        }

        public void bindItem(CollectItemViewHolder holder, int position, int itemViewType) {
            // Sizes are reapplied on every bind because views are recycled between both row types.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.ll_root.getLayoutParams();
            layoutParams.width = itemWidth;
            holder.ll_root.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.iv_cover.getLayoutParams();
            params.height = itemHeight;
            holder.iv_cover.setLayoutParams(params);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.iv_cover_add.getLayoutParams();
            layoutParams1.height = itemHeight;
            holder.iv_cover_add.setLayoutParams(layoutParams1);

            if (itemViewType == 0) {
                CollectListRecord.Result item = (CollectListRecord.Result) items.get(position).data;

                if (item != null) {
                    Log.e("main", "result.cartoonId==" + item.cartoonId);
                    holder.iv_cover_add.setVisibility(View.GONE);
                    holder.iv_cover.setVisibility(View.VISIBLE);
                    holder.tv_update.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.cover)) {
                        // A Result.position of 1 loads the cover from the first host and any other
                        // position from the second. Both fall back to ic_holder1, which is also
                        // used when there is no cover.
                        if(item.position == 1) {
                            ImageLoader.loadImage(getActivity(),"http://covers-one.example/" + item.cover, R.drawable.ic_holder1, holder.iv_cover,item.position);
                        } else {
                            ImageLoader.loadImage(getActivity(),"http://covers-two.example/" + item.cover, R.drawable.ic_holder1, holder.iv_cover,item.position);
                        }

                    } else {
                        holder.iv_cover.setImageResource(R.drawable.ic_holder1);
                    }
                    if (!TextUtils.isEmpty(item.name)) {
                        Log.e("main", "result.name");
                        holder.tv_name.setVisibility(View.VISIBLE);
                        holder.tv_name.setText(AppResUtils.localizeText(getContext(), item.name));
                    } else {
                        holder.tv_name.setVisibility(View.GONE);
                    }
                    // The update line prefers the chapter name stored by onUpdateInfoLoaded over
                    // the row's own articleName. When neither is present, the line is left blank.
                    if (!TextUtils.isEmpty(item.articleName)) {
                        if (TextUtils.isEmpty(PrefUtil.getString("shujia_name" + item.cartoonId))) {
                            holder.tv_update.setText(getResources().getString(R.string.updateto)
                                    + " " + AppResUtils.localizeText(getContext(), item.articleName));
                        } else {
                            holder.tv_update.setText(getResources().getString(R.string.updateto)
                                    + " " + AppResUtils.localizeText(getContext(),
                                    PrefUtil.getString("shujia_name" + item.cartoonId)));

                        }
                    } else {
                        if (TextUtils.isEmpty(PrefUtil.getString("shujia_name" + item.cartoonId))) {
                            holder.tv_update.setText("");
                        } else {
                            holder.tv_update.setText(getResources().getString(R.string.updateto)
                                    + " " + AppResUtils.localizeText(getContext(),
                                    PrefUtil.getString("shujia_name" + item.cartoonId)));

                        }
                    }

                    holder.iv_state.setVisibility(editMode ? View.VISIBLE : View.GONE);
                    // The tick state comes from selectedPositions and not from the recycled view,
                    // so it survives scrolling.
                    if (selectedPositions.contains("" + position)) {
                        holder.iv_state.setSelected(true);
                    } else {
                        holder.iv_state.setSelected(false);
                    }

                    // The unread badge appears only for comics that have a saved read position and
                    // a positive totals lower than the stored count. For example, totals 40 with a
                    // stored 47 shows "7", and a stored 55 shows "10+".
                    if (cartoonDao.findByCartoonId(item.cartoonId) != null) {
                        Log.e("main", "result.totals=" + (item.totals) + ",,SPUtil.getInt(\"shujia\"+result.cartoonId)=" + (PrefUtil.getInt("shujia" + item.cartoonId)));
                        if (item.totals > 0 && item.totals < PrefUtil.getInt("shujia" + item.cartoonId)) {//跟更新接口返回的全本总数
                            holder.tv_count.setVisibility(View.VISIBLE);
                            holder.tv_count.setText((PrefUtil.getInt("shujia" + item.cartoonId) - item.totals) > 10 ? "10+" : ((PrefUtil.getInt("shujia" + item.cartoonId) - item.totals)) + "");
                        } else {
                            holder.tv_count.setVisibility(View.GONE);
                        }
                    } else {
                        holder.tv_count.setVisibility(View.GONE);
                    }

                    // Clearing the animation first stops the wobble on a recycled view when edit
                    // mode is off.
                    holder.fl_root.clearAnimation();
                    if (editMode) {
                        holder.fl_root.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_item_anim));
                    }
                    holder.ll_root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In edit mode, a tap toggles the tick and updates selectedCount and
                            // selectedPositions together, then posts the new count.
                            if (editMode) {
                                if (holder.iv_state.isSelected()) {
                                    holder.iv_state.setSelected(false);
                                    --selectedCount;
                                    selectedPositions.remove("" + position);
                                } else {
                                    holder.iv_state.setSelected(true);
                                    ++selectedCount;
                                    selectedPositions.add("" + position);
                                }
                                EventBus.getDefault().post(new EventMessages.CollectCountEvent(selectedCount));
                                xuanxiang_ll.setVisibility(View.VISIBLE);
                                tv_xuanxiang.setText(AppResUtils.localizeText(getActivity(), "已选择" + selectedCount + "项"));
                            } else {
                                // Before the comic opens, the row is brought up to the stored
                                // chapter total and name and saved with updateCollect. The badge
                                // condition then no longer holds on the reload that onResume runs
                                // through needRefresh.
                                if (item.totals >= 0 && item.totals < PrefUtil.getInt("shujia" + item.cartoonId)) {
                                    item.totals = PrefUtil.getInt("shujia" + item.cartoonId);
                                }

                                if (!TextUtils.isEmpty(PrefUtil.getString("shujia_name" + item.cartoonId))) {
                                    item.articleName = PrefUtil.getString("shujia_name" + item.cartoonId);
                                }

                                collectDao.updateCollect(item);
                                requestFavoriteUpdate(item.favoriteId);
                                needRefresh = true;
                                openCartoonDetail(item.cartoonId, item.position);
                            }
                        }
                    });
                    // The long-press handler returns true and so consumes the event, which means
                    // the click listener does not also fire.
                    holder.ll_root.setOnLongClickListener(view -> enterEditMode(view));
                }
            } else {
                holder.iv_cover_add.setVisibility(View.VISIBLE);
                holder.iv_cover.setVisibility(View.GONE);
                holder.iv_state.setVisibility(View.GONE);
                holder.tv_count.setVisibility(View.GONE);
                holder.iv_cover_add.setImageResource(R.drawable.shujia_add);
                holder.tv_name.setVisibility(View.GONE);
                holder.tv_update.setVisibility(View.GONE);

                // The placeholder tile posts exit events for both the shelf actions and edit mode,
                // then posts CollectActionEvent(1) for whichever subscriber handles adding comics.
                holder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new EventMessages.AddShelfEvent(EventMessages.AddShelfEvent.TYPE_EXIT));
                        EventBus.getDefault().post(new EventMessages.EditModeEvent(EventMessages.EditModeEvent.TYPE_EXIT));
                        EventBus.getDefault().post(new EventMessages.CollectActionEvent(1));
                    }
                });

            }
        }

        /**
         * A long press while already editing does nothing more. Otherwise it posts TYPE_ENTER,
         * shows the selection bar at zero and redraws, so every row shows its tick box and wobble.
         */
        private boolean enterEditMode(View view) {
            if (editMode) {
                return true;
            }
            EventMessages.AddShelfEvent event = new EventMessages.AddShelfEvent(EventMessages.AddShelfEvent.TYPE_ENTER);
            selectedCount = 0;
            xuanxiang_ll.setVisibility(View.VISIBLE);
            tv_xuanxiang.setText(AppResUtils.localizeText(getActivity(), "已选择" + selectedCount + "项"));

            tv_quanxuan.setVisibility(View.VISIBLE);
            tv_history.setVisibility(View.GONE);

            EventBus.getDefault().post(event);
            editMode = true;
            notifyDataSetChanged();

            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // Both the close icon and the bar container leave edit mode. The bar is hidden again even
        // if edit mode was already off.
        switch (v.getId()) {
            case R.id.xuanxiang_ll11:
            case R.id.iv_close:
                exitEditMode();
                xuanxiang_ll.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // needRefresh is set when a comic is opened, so returning from the detail screen rebuilds
        // the grid once.
        if (needRefresh) {
            needRefresh = false;
            reloadFromLocal();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowOrHideEvent(EventMessages.EditModeEvent event) {
        // Only TYPE_EXIT is handled; the placeholder tile also posts this event, which ends
        // editing here.
        if (event.type == EventMessages.EditModeEvent.TYPE_EXIT) {
            exitEditMode();
            xuanxiang_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkVisibleState();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareResultEvent(EventMessages.ShareResultEvent event) {
        // Code 1007 is routed to the Twitter handler and any other code to the Facebook one.
        if (event.code == 1007) {
            TwitterShare.onActivityResult(event.code, event.message, event.extra);
        } else {
            FacebookSharer.onActivityResult(event.code, event.message, event.extra);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The Facebook handler gets the result before the superclass handler does.
        FacebookSharer.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
