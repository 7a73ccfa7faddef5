/*
 * Shows the signed-in user's collected comics in a grid of up to five cells, plus a trailing cell
 * that either opens the full list or leads away to add comics. loadCollects is the single entry
 * point for a refresh. It reads the local CollectDao cache, falls back to a server request when
 * the cache is empty, and feeds the result through showCollectList into displayItems and allItems,
 * which the adapter renders. The first successful list triggers one update-info request, whose
 * chapter totals and chapter names are cached in PrefUtil and later read by bindView for badges
 * and captions. A long press enters edit mode, where taps record positions in selectedPositions,
 * and EventBus AddShelfEvent clicks act on those positions to delete, open details or share.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.CartoonCallback;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.db.bean.ReadPositionBean;
import com.solnevex.wccomic.db.dao.CollectDao;
import com.solnevex.wccomic.db.dao.ReadPositionDao;
import com.solnevex.wccomic.model.record.CartoonUpdateInfoRecord;
import com.solnevex.wccomic.model.record.CatalogListRecord;
import com.solnevex.wccomic.model.record.CollectListRecord;
import com.solnevex.wccomic.model.record.CollectSomeRecord;
import com.solnevex.wccomic.model.record.CollectUpdateRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.ui.CartoonInfoAndCatalogActivity;
import com.solnevex.wccomic.ui.CartoonReadActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.CartoonSeeder;
import com.solnevex.wccomic.util.EventMessages;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.login.ShareUtils;
import com.solnevex.wccomic.wedjet.NoScrollGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectInfoFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Grid whose adapter renders displayItems; it is filled by initAdapter.
     */
    @ViewInject(id = R.id.recycler_view)
    private NoScrollGridView listview;
    /**
     * Select-all toggle. initViews and exitEditMode hide it, and a long press that enters edit
     * mode shows it.
     */
    @ViewInject(id = R.id.tv_quanxuan)
    private TextView tv_quanxuan;
    private CollectAdapter adapter;
    /**
     * Cells the grid renders, in order. Indices into this list are what selectedPositions stores,
     * so changing its contents invalidates any current selection.
     */
    private List<CollectItem> displayItems = new ArrayList<>();
    /**
     * Every valid collected comic, not just the first five shown. Its size decides whether the
     * trailing cell shows the add image (0) or the more image.
     */
    private List<CollectItem> allItems = new ArrayList<>();
    private CollectDao collectDao;
    private ReadPositionDao readPositionDao;
    /**
     * Holds the list returned by filterValidResults, which is the same list object passed into
     * showCollectList, so clearResults empties that source list too.
     */
    private ArrayList<CollectListRecord.Result> collectResults;
    /**
     * True while cells show check marks and shake. Both the cell tap and the trailing-cell tap
     * branch on it.
     */
    private boolean editMode = false;
    /**
     * Sentinel cell whose data is null; bindView renders any null-data cell as the add or more
     * cell. It is created once and reused across loads.
     */
    private CollectItem moreItem = null;
    private SelectionListener selectionListener;
    /**
     * Count kept alongside selectedPositions. Single toggles adjust it by one, while select-all
     * sets it from the list size.
     */
    private int selectedCount = 0;
    /**
     * Selected displayItems indices stored as decimal strings, for example "0" and "3". contains
     * and remove compare them by string value.
     */
    private List<String> selectedPositions = new ArrayList<>();
    /**
     * Set to the number of selected cells when a delete starts.
     */
    private int deleteCount = 0;

    /**
     * Callback for the selection count. It is told the new count after a toggle, after select-all
     * and on entering edit mode, and told of clearing when edit mode exits.
     */
    public interface SelectionListener {
        void onSelectionCountChanged(int count);
        void onSelectionCleared();
    }


    /**
     * With a null root, the inflater does not apply the layout root's layout_ attributes from XML;
     * the lint warning for that is suppressed.
     */
    @Nullable
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.collect_info_fragment, null);
    }

    /**
     * initViews must run before initAdapter. initAdapter calls loadCollects, which uses collectDao
     * and tv_quanxuan, both set up in initViews.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        initAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    /**
     * needRefresh is set when a cell opens a comic, so returning from the reader reloads the shelf
     * with the updated read totals.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            loadCollects();
        }
    }

    /**
     * Pairs with the register call in initViews. Subscriptions stay live until the fragment itself
     * is destroyed, not just its view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers for EventBus events and builds both DAOs from the hosting Activity.
     */
    private void initViews() {

        tv_quanxuan.setVisibility(View.GONE);
        EventBus.getDefault().register(this);
        readPositionDao = new ReadPositionDao(getActivity());
        collectDao = new CollectDao(getActivity());

    }

    /**
     * Types 0 and 2 reload from cache or server. Type 1 only empties the visible grid; allItems
     * and the DAO are left untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCollect(EventMessages.CollectChangedEvent event) {
        switch (event.type) {
            case 0:
            case 2:
                loadCollects();
                break;
            case 1: {
                displayItems.clear();
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    private void initAdapter() {
        adapter = new CollectAdapter();
        listview.setAdapter(adapter);
        loadCollects();
    }


    boolean needRefresh = false;

    /**
     * Resets editMode directly, without the callbacks and events that exitEditMode sends. When no
     * user is signed in, only the add cell is shown. Otherwise all selection state is cleared
     * before the cache is read, so cells from a previous load do not stack up.
     */
    private void loadCollects() {
        editMode = false;
        if (moreItem == null) {
            moreItem = new CollectItem(0, null);
        }
        if (!UserAccountManager.isLoggedIn()) {
            showEmptyState();
            return;
        }
        displayItems.clear();
        selectedPositions.clear();
        allItems.clear();
        selectedCount = 0;
        tv_quanxuan.setSelected(false);
        // The listener is set again on each load. selectionListener has no setter, so it may be
        // null.
        tv_quanxuan.setOnClickListener(new View.OnClickListener() {
            // Toggles between no selection and every real comic cell. For example, with five
            // comics plus the more cell, it selects "0" through "4" and posts a count of 5.
            @Override
            public void onClick(View v) {
                if (tv_quanxuan.isSelected()) {
                    tv_quanxuan.setSelected(false);
                    selectedCount = 0;
                    clearSelectedPositions();
                    EventBus.getDefault().post(new EventMessages.CollectCountEvent(0));
                } else {
                    clearSelectedPositions();
                    selectAllItems(displayItems);
                    tv_quanxuan.setSelected(true);
                    selectedCount = selectedPositions.size();
                    EventBus.getDefault().post(new EventMessages.CollectCountEvent(selectedCount));
                }
                if (selectionListener != null) selectionListener.onSelectionCountChanged(selectedCount);
                adapter.notifyDataSetChanged();
            }
        });
        // A non-empty cache is shown without any network call. Only an empty cache goes to the
        // server, and that result is then persisted.
        ArrayList<CollectListRecord.Result> collectList = collectDao.getCollectList();
        if (collectList.size() == 0) {
            requestCollectList();
        } else {
            showCollectList(collectList, false);
        }
    }

    /**
     * Appends rather than replaces, so the caller clears first. Only cells with data are added,
     * which leaves out the trailing add or more cell.
     */
    private void selectAllItems(List<CollectItem> displayItems) {
        for (int i = 0; i < displayItems.size(); i++) {
            CollectListRecord.Result result = (CollectListRecord.Result) displayItems.get(i).data;
            if (result != null)
                selectedPositions.add("" + i);
        }
    }

    private void clearSelectedPositions() {
        selectedPositions.clear();
    }

    /**
     * Leaves just the sentinel cell. Because allItems is emptied here, that cell renders the add
     * image, and its click posts the events that leave the shelf.
     */
    private void showEmptyState() {
        clearResults();
        allItems.clear();
        if (displayItems.size() > 0)
            displayItems.clear();
        displayItems.add(moreItem);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the first-five view with every item. moreItem is not in allItems, so the trailing
     * cell disappears.
     */
    private void showAllItems() {
        displayItems.clear();
        displayItems.addAll(allItems);
        adapter.notifyDataSetChanged();
    }

    // network

    private void requestCollectList() {
        RequestManager.request(new ApiRequest2<>(false,
                CollectListRecord.Input.buildInput("20", ""),
                this::onCollectListLoaded,
                this::onCollectListError));
    }

    /**
     * Only code 1000 counts as success. Codes 3006 and 3007 also start a login with the stored
     * account, but the list is not re-requested here; the empty state is shown either way.
     */
    private void onCollectListLoaded(CollectListRecord record) {
        if (record == null || record.code != 1000) {
            if (record != null && (record.code == 3006 || record.code == 3007)) {
                UserAccountManager.loginWithStoredAccount();
            }
            showEmptyState();
            return;
        }
        // persist is true so server results are written into the local cache.
        showCollectList(record.result, true);
    }

    int showCount = 0;

    /**
     * Filters the list in place, then shows at most five cells and keeps all of them in allItems.
     * For example, 8 valid results give 5 cells plus moreItem, with allItems holding 8. With 3
     * results, 3 cells are shown and no trailing cell is added. When persist is true, each comic
     * not already collected is added to the DAO, so records already present are not added twice.
     */
    private void showCollectList(ArrayList<CollectListRecord.Result> collects, boolean persist) {
        if (collects == null || collects.size() <= 0) {
            showEmptyState();
            return;
        }
        ArrayList<CollectListRecord.Result> filtered = filterValidResults(collects);
        if (filtered.size() <= 0) {
            showEmptyState();
            return;
        }
        collectResults = filtered;
        // 最多显示5个。
        if (filtered.size() > 5) {
            showCount = 5;
        } else {
            showCount = filtered.size();
        }
        // Relies on loadCollects having cleared displayItems; this only appends.
        for (int i = 0; i < showCount; i++) {
            displayItems.add(new CollectItem(0, filtered.get(i)));
        }
        for (CollectListRecord.Result record : filtered) {
            allItems.add(new CollectItem(0, record));
            if (persist) {
                if (!collectDao.isCollected(record.cartoonId)) {
                    collectDao.addCollect(record);
                }
            }
        }
        if (allItems.size() == 0 || allItems.size() > 5) {
            displayItems.add(displayItems.size(), moreItem);
        }
        adapter.notifyDataSetChanged();

        // Runs once per fragment instance, since requestUpdateInfo clears firstLoad. cartoonIds is
        // sized from the first list shown, and its entries are filled from that list.
        if (firstLoad) {
            if (cartoonIds == null) {
                cartoonIds = new String[filtered.size()];
            }
            for (int i = 0; i < cartoonIds.length; i++) {
                cartoonIds[i] = filtered.get(i).cartoonId;
            }
            requestUpdateInfo();
        }

    }

    /**
     * Removes entries in place from the caller's list and returns that same list. Entries that are
     * null, nameless or without a cartoonId are dropped.
     */
    private ArrayList<CollectListRecord.Result> filterValidResults(ArrayList<CollectListRecord.Result> collects) {
        for (Iterator<CollectListRecord.Result> it = collects.iterator(); it.hasNext(); ) {
            CollectListRecord.Result record = it.next();
            if (record == null || TextUtils.isEmpty(record.name) || TextUtils.isEmpty(record.cartoonId)) {
                it.remove();
            }
        }
        return collects;
    }

    /**
     * A network failure looks the same as being signed out: only the add cell is shown.
     */
    private void onCollectListError(VolleyError err) {
        showEmptyState();
    }

    /**
     * IDs sent in the single update-info request. Its length is fixed by the first list shown.
     */
    String[] cartoonIds;
    boolean firstLoad = true;

    /**
     * firstLoad is cleared when the request is sent, not on success, so a failed update-info
     * request is not retried on later loads.
     */
    private void requestUpdateInfo() {
        firstLoad = false;
        RequestManager.request(new ApiRequest2<>(false,
                CartoonUpdateInfoRecord.Input.buildInput(cartoonIds),
                this::onUpdateInfoLoaded,
                this::onUpdateInfoError));
    }

    private void onUpdateInfoError(VolleyError err) {
        noop();
    }

    /**
     * For each comic, caches chapterTotalCount under "shujia" + cartoonId and lastChapterName
     * under "shujia_name" + cartoonId. bindView reads these keys for the new-chapter badge and as
     * a fallback caption, and then the grid is redrawn.
     */
    private void onUpdateInfoLoaded(CartoonUpdateInfoRecord record) {
        if (record == null || record.code != 1000)
            return;
        if (record == null || record.result == null || record.result.size() <= 0)
            return;

        for (int i = 0; i < record.result.size(); i++) {
            CartoonUpdateInfoRecord.Result result = record.result.get(i);
            PrefUtil.put("shujia" + result.cartoonId, result.chapterTotalCount);
            PrefUtil.put("shujia_name" + result.cartoonId, result.lastChapterName);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reached after a tapped comic's record is sent to the server. On code 1000 it shows a toast
     * and reloads the grid.
     */
    private void onCollectUpdated(CollectUpdateRecord record) {
        if (record == null || record.code != 1000) {
            return;
        }
        ToastUtil.show(getResources().getString(R.string.updatasuc) + "~");
        loadCollects();
    }

    private void noop() {
    }

    /**
     * Sends the tapped comic's favoriteId. A network failure shows the no-more-data toast.
     */
    private void requestCollectUpdate(String favorId) {
        RequestManager.request(new ApiRequest2<>(false,
                CollectUpdateRecord.Input.buildInput("" + favorId),
                this::onCollectUpdated,
                this::showNoMoreDataError));
    }

    // ---- adapter ----

    class CollectAdapter extends BaseAdapter {
        /**
         * Cell width splits the screen width, minus 80dp of spacing, into three columns; the cover
         * height is 1.4 times that width. For example, on a 1080px screen at 3x density, 80dp is
         * 240px, so the width is (1080 - 240) / 3 = 280 and the height is 392.
         */
        private int itemWidth;
        private int itemHeight;

        CollectAdapter() {
            itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(80)) / 3;
            itemHeight = (int) (itemWidth * 1.4);
        }

        public CollectItem getItemAt(int position) {
            return displayItems.get(position);
        }

        @Override
        public int getCount() {
            return displayItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Every CollectItem here is built with viewType 0, so each position goes through the
         * inflate-and-bind branch of getView.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemAt(position).viewType;
        }

        /**
         * Reuses the ViewHolder stored in the recycled view's tag, so findViewById-style injection
         * happens only when a view is inflated.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_cartoon_item, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                bindView(holder, position);
            }
            return convertView;
        }

        /**
         * Real comics and the trailing cell share one layout; a null data field selects the
         * trailing-cell branch. Sizes and listeners are reset on every bind because views are
         * recycled between both kinds of cell.
         */
        public void bindView(final ViewHolder holder, final int position) {

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.ll_root.getLayoutParams();
            params.width = itemWidth;
            holder.ll_root.setLayoutParams(params);


            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) holder.iv_cover.getLayoutParams();
            params1.height = itemHeight;
            holder.iv_cover.setLayoutParams(params1);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.iv_cover_add.getLayoutParams();
            params2.height = itemHeight;
            holder.iv_cover_add.setLayoutParams(params2);

            final CollectItem item = displayItems.get(position);
            final CollectListRecord.Result result = (CollectListRecord.Result) item.data;
            if (result != null) {

                Log.e("main", "result.cartoonId==" + result.cartoonId);
                holder.iv_cover_add.setVisibility(View.GONE);
                holder.iv_cover.setVisibility(View.VISIBLE);
                holder.tv_update.setVisibility(View.VISIBLE);

                // result.position picks which of two image base addresses prefixes the cover path,
                // and it is also passed on to the loader. A missing cover uses the placeholder
                // drawable.
                if (!TextUtils.isEmpty(result.cover)) {
                    if (result.position == 1) {
                        ImageLoader.loadImage(getActivity(), "http://img-alt.example/" + result.cover, R.drawable.ic_holder1, holder.iv_cover, result.position);
                    } else {
                        ImageLoader.loadImage(getActivity(), "http://img-main.example/" + result.cover, R.drawable.ic_holder1, holder.iv_cover, result.position);
                    }
                } else {
                    holder.iv_cover.setImageResource(R.drawable.ic_holder1);
                }

                if (!TextUtils.isEmpty(result.name)) {
                    Log.e("main", "result.name");
                    holder.tv_name.setVisibility(View.VISIBLE);
                    holder.tv_name.setText(AppResUtils.localizeText(getContext(),result.name));
                } else {
                    holder.tv_name.setVisibility(View.GONE);
                }
                // Caption priority: the record's own articleName, then the chapter name cached by
                // onUpdateInfoLoaded, then empty text.
                if (!TextUtils.isEmpty(result.articleName)) {
                    holder.tv_update.setText(getResources().getString(R.string.updateto) + " " + AppResUtils.localizeText(getContext(),result.articleName));
                } else {
                    if (!TextUtils.isEmpty(PrefUtil.getString("shujia_name" + result.cartoonId))) {
                        holder.tv_update.setText(getResources().getString(R.string.updateto) + " " + AppResUtils.localizeText(getContext(),PrefUtil.getString("shujia_name" + result.cartoonId)));
                    } else {
                        holder.tv_update.setText("");
                    }
                }
                holder.iv_state.setVisibility(editMode ? View.VISIBLE : View.GONE);

                // On every bind a cell's check mark is set from selectedPositions, so single
                // toggles survive a full refresh.
                if (selectedPositions.contains("" + position)) {
                    holder.iv_state.setSelected(true);
                } else {
                    holder.iv_state.setSelected(false);
                }

                // The badge needs a saved read position, a positive record total, and a cached
                // chapter total larger than that. The difference is capped as "10+". For example,
                // totals 12 and cached 25 show "10+", while totals 12 and cached 15 show "3".
                ReadPositionBean cartoonReadBean = readPositionDao.findByCartoonId(result.cartoonId);
                if (cartoonReadBean != null) {
                    Log.e("main", "result.totals=" + result.totals + ",," + "SPUtil.getInt(\"shujia\"+result.cartoonId)=" + PrefUtil.getInt("shujia" + result.cartoonId));
                    if (result.totals > 0 && result.totals < PrefUtil.getInt("shujia" + result.cartoonId)) {
                        holder.tv_count.setVisibility(View.VISIBLE);
                        holder.tv_count.setText(PrefUtil.getInt("shujia" + result.cartoonId) - result.totals > 10 ? "10+" : "" + (PrefUtil.getInt("shujia" + result.cartoonId) - result.totals));
                    }else{
                        holder.tv_count.setVisibility(View.GONE);
                    }
                }else{
                    holder.tv_count.setVisibility(View.GONE);
                }


                // The animation is cleared first so a recycled cell stops shaking once edit mode
                // ends; only edit mode sets the shake again.
                holder.fl_root.clearAnimation();
                if (editMode) {
                    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_item_anim);
                    holder.fl_root.setAnimation(shake);
                }

                // cartoonReadBean and result are captured when the cell is bound, so the click
                // uses the read state as it was at bind time.
                holder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cell's own check-mark state decides whether this tap adds or removes
                        // its position, and the new count is posted either way.
                        if (editMode) {
                            if (holder.iv_state.isSelected()) {
                                holder.iv_state.setSelected(false);
                                selectedCount--;
                                selectedPositions.remove("" + position);
                            } else {
                                holder.iv_state.setSelected(true);
                                selectedCount++;
                                selectedPositions.add("" + position);

                            }
                            EventBus.getDefault().post(new EventMessages.CollectCountEvent(selectedCount));
                            if (selectionListener != null) selectionListener.onSelectionCountChanged(selectedCount);
                        } else {
                            // Raising totals to the cached chapter total makes the badge condition
                            // false on the next bind. The record is then saved locally and sent to
                            // the server, and needRefresh makes onResume reload.
                            if (result.totals > 0 && result.totals < PrefUtil.getInt("shujia" + result.cartoonId)) {
                                result.totals = PrefUtil.getInt("shujia" + result.cartoonId);
                            }
                            collectDao.updateCollect(result);
                            requestCollectUpdate(result.favoriteId);
                            needRefresh = true;
                            LastUpdateCartoonListRecord.Result cartoon = new LastUpdateCartoonListRecord.Result();
                            cartoon.imgUrl = result.imgUrl;
                            cartoon.author = result.author;
                            cartoon.longDesc = result.longDesc;
                            cartoon.id = result.cartoonId;
                            cartoon.updateTime = result.updateTime;
                            cartoon.name = result.name;
                            cartoon.articleName = result.articleName;
                            cartoon.lzStatus = result.lzStatus;
                            cartoon.label = result.label;

                            // Without a saved read position there is no chapter count yet, so the
                            // catalog is fetched to size the reader; otherwise the saved
                            // totalCounts is used directly.
                            if (cartoonReadBean == null) {
                                Log.d("main", "CollectInfo.null == cartoonReadBean");
                                requestCatalogForRead(result.cartoonId, result.name, cartoon, result.position);
                            } else {
                                Log.d("main", "CollectInfo.null != cartoonReadBean");
                                openReader(result.cartoonId, result.name, cartoonReadBean.totalCounts, cartoon, result.position);
                            }
                        }
                    }
                });
                // Returning true from the long-press handler consumes the event, so the ordinary
                // click does not also fire.
                holder.ll_root.setOnLongClickListener(v -> onItemLongPress(v));

            } else {
                // Trailing cell: shows the add image when nothing is collected and the more image
                // otherwise. Its count badge and check mark stay hidden.
                holder.iv_cover_add.setVisibility(View.VISIBLE);
                holder.iv_cover.setVisibility(View.GONE);
                holder.iv_state.setVisibility(View.GONE);
                holder.tv_count.setVisibility(View.GONE);
                holder.iv_cover_add.setImageResource(allItems.size() == 0 ? R.drawable.shujia_add : R.drawable.shujia_more);
                holder.tv_name.setVisibility(View.GONE);
                holder.tv_update.setVisibility(View.GONE);
                holder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignored in edit mode. With no collections it posts three events that
                        // leave the shelf and request action 1; otherwise it expands the grid to
                        // every item.
                        if (!editMode) {
                            if (allItems.size() == 0) {
                                EventBus.getDefault().post(new EventMessages.AddShelfEvent(EventMessages.AddShelfEvent.TYPE_EXIT));
                                EventBus.getDefault().post(new EventMessages.EditModeEvent(EventMessages.EditModeEvent.TYPE_EXIT));
                                EventBus.getDefault().post(new EventMessages.CollectActionEvent(1));
                            } else {
                                showAllItems();
                            }
                        }
                    }
                });


            }
        }


        /**
         * A long press toggles edit mode. Leaving goes through exitEditMode. Entering resets the
         * count, shows select-all, posts TYPE_ENTER, and redraws so every cell shows its check
         * mark and shakes.
         */
        private boolean onItemLongPress(View v) {
            if (editMode) {
                tv_quanxuan.setSelected(false);
                exitEditMode();
                return true;
            }
            selectedCount = 0;
            if (selectionListener != null) selectionListener.onSelectionCountChanged(selectedCount);
            tv_quanxuan.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new EventMessages.AddShelfEvent(EventMessages.AddShelfEvent.TYPE_ENTER));
            editMode = !editMode;

            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Fields are filled by ViewInjector from the annotation ids; tv_update is bound to
     * R.id.tv_num.
     */
    static class ViewHolder {
        @ViewInject(id = R.id.fl_root)
        FrameLayout fl_root;
        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.iv_cover_add)
        ImageView iv_cover_add;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_num)
        TextView tv_update;
        @ViewInject(id = R.id.tv_count)
        TextView tv_count;
        @ViewInject(id = R.id.iv_state)
        ImageView iv_state;

        ViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }

    /**
     * One grid cell: viewType is 0 for every cell built here, and null data marks the trailing add
     * or more cell.
     */
    static class CollectItem {
        public int viewType;
        public Object data;

        CollectItem(int viewType, Object data) {
            this.viewType = viewType;
            this.data = data;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CollectShowOrHideEvent(EventMessages.AddShelfEvent event) {
        Log.e("main", "CollectShowOrHideEvent.type=" + event.type + ",," + "CollectShowOrHideEvent.CLICK_POSITION=" + event.clickPosition);
        // Button 0 deletes the selection. Buttons 1 (details) and 2 (share) need exactly one
        // selected item.
        if (event.type == EventMessages.AddShelfEvent.TYPE_CLICK && editMode) {// both shelf tabs hear the bar; the one being edited acts
            if (event.clickPosition == 0) {
                if (selectedPositions.size() == 0) {
                    Toast.makeText(getActivity(), R.string.delete_toast, Toast.LENGTH_SHORT).show();
                } else {
                    deleteSelected(selectedPositions);
                }
            } else if (event.clickPosition == 1) {
                if (selectedPositions.size() == 0) {
                    Toast.makeText(getActivity(), R.string.xiangqing_toast, Toast.LENGTH_SHORT).show();
                } else if (selectedPositions.size() > 1) {
                    Toast.makeText(getActivity(), R.string.xiangqing_toast1, Toast.LENGTH_SHORT).show();
                } else {
                    // The stored string position is parsed back into a displayItems index. The
                    // info screen is opened asynchronously, and openCartoonInfo exits edit mode
                    // after it launches.
                    CollectListRecord.Result result = (CollectListRecord.Result) displayItems.get(Integer.parseInt(selectedPositions.get(0))).data;
                    openCartoonInfo(result.cartoonId, result.position);
                }
            } else if (event.clickPosition == 2) {
                if (selectedPositions.size() == 0) {
                    Toast.makeText(getActivity(), R.string.fenxiang_toast, Toast.LENGTH_SHORT).show();
                } else if (selectedPositions.size() > 1) {
                    Toast.makeText(getActivity(), R.string.fenxiang_toast1, Toast.LENGTH_SHORT).show();
                } else {
                    // Share exits edit mode right away, which also clears the selection.
                    CollectListRecord.Result s = (CollectListRecord.Result) displayItems.get(Integer.parseInt(selectedPositions.get(0))).data;
                    ShareUtils.shareCartoon(getActivity(), AppResUtils.localizeTextQuiet(getActivity(), s.name),
                            AppResUtils.localizeTextQuiet(getActivity(), s.longDesc), s.cover, s.cartoonId, s.position);
                    exitEditMode();
                }
            }
        }
    }

    /**
     * Resolves positions to cartoonIds before anything else. exitEditMode clears the field list,
     * and that is the same object as this parameter, so reading it afterwards would find it empty.
     */
    private void deleteSelected(List<String> selectedPositions) {
        Log.d("main", "delete...dList=" + selectedPositions.size());
        deleteCount = selectedPositions.size();
        List<String> cartoonIdList = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            int index = Integer.parseInt(selectedPositions.get(i));
            CollectListRecord.Result result = (CollectListRecord.Result) displayItems.get(index).data;
            Log.d("main", "item.cartoonId==" + result.cartoonId);
            cartoonIdList.add(result.cartoonId);
        }
        exitEditMode();
        deleteCollects(cartoonIdList);

    }

    /**
     * Despite its name, the list holds cartoonIds, which are serialized to a JSON array of strings
     * for the request. The grid reloads from the local cache before the request is sent, so
     * deleted comics stay visible until onDeleteFinished removes them and reloads.
     */
    private void deleteCollects(final List<String> selectedPositions) {
        String json = GsonHolder.getGson().toJson(selectedPositions);
        ApiRequest2 request = new ApiRequest2<>(false,
                CollectSomeRecord.Input.buildInput(json),
                record -> onDeleteFinished(selectedPositions, record), this::showNoMoreDataToast);
        exitEditMode();
        loadCollects();
        RequestManager.request(request);
    }

    /**
     * On code 1000, removes each comic from the collect cache and its saved read position, then
     * reloads. On any other result, local data is left as it was.
     */
    private void onDeleteFinished(List<String> selectedPositions, CollectSomeRecord record) {
        if (record == null || record.code != 1000)
            return;
        for (int i = 0; i < selectedPositions.size(); i++) {
            collectDao.removeCollect(selectedPositions.get(i));
            readPositionDao.deleteByCartoonId(selectedPositions.get(i));
        }
        exitEditMode();
        loadCollects();
    }

    /**
     * Does nothing unless edit mode is on. Otherwise it notifies the listener, posts TYPE_EXIT,
     * clears the selection, hides select-all, and redraws so bindView clears the shake and check
     * marks.
     */
    public void exitEditMode() {
        if (editMode) {
            if (selectionListener != null) selectionListener.onSelectionCleared();
            EventBus.getDefault().post(new EventMessages.AddShelfEvent(EventMessages.AddShelfEvent.TYPE_EXIT));
            selectedPositions.clear();
            selectedCount = 0;
            tv_quanxuan.setVisibility(View.GONE);
            editMode = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the reader with the saved chapter count as "size"; the comic's position value travels
     * as "chenren_code".
     */
    private void openReader(String cartoonId, String name, String totalCounts, LastUpdateCartoonListRecord.Result result, int position) {
        CartoonNavigator.startActivity(getActivity(), CartoonReadActivity.class,
                "type", "1", "cartoonId", cartoonId, "articleId", "", "currentIndex", "",
                "size", "" + totalCounts, "name", name,
                "titleName", "", "chenren_code", position, result);
    }

    /**
     * position 1 uses the InputAllHW catalog input, and every other value uses InputAll. Both
     * handlers open the reader sized by the number of valid catalog entries.
     */
    private void requestCatalogForRead(String cartoonId, String name, LastUpdateCartoonListRecord.Result result, int position) {
        ApiRequest2 request;
        if (position == 1) {
            request = new ApiRequest2<>(false,
                    CatalogListRecord.InputAllHW.buildInput(cartoonId),
                    record -> onCatalogLoadedForRead(cartoonId, name, position, result, record), this::showCatalogFetchFailedToast);
        } else {
            request = new ApiRequest2<>(false,
                    CatalogListRecord.InputAll.buildInput(cartoonId),
                    record -> openReaderFromCatalog(cartoonId, name, position, result, record), this::showFetchFailedToast);
        }
        RequestManager.request(request);
    }

    private void showCatalogFetchFailedToast(VolleyError err) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    /**
     * Here a non-1000 code reuses the network-failure toast. If every catalog entry is filtered
     * out, nothing opens and no toast is shown.
     */
    private void openReaderFromCatalog(final String cartoonId, final String name, int position, LastUpdateCartoonListRecord.Result result, CatalogListRecord record) {
        if (record == null || 1000 != record.code) {
            showFetchFailedToast(null);
            return;
        }
        if (record.result == null || record.result.size() <= 0) {
            ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            return;
        }
        List<CatalogListRecord.Result> filtered = filterValidCatalog(record.result);
        if (filtered.size() > 0) {

            int size = filtered.size();
            CartoonNavigator.startActivity(getActivity(), CartoonReadActivity.class,
                    "type", "1", "cartoonId", cartoonId, "articleId", "", "currentIndex", "",
                    "size", "" + size, "name", name,
                    "titleName", "", "chenren_code", position, result);
        }
    }

    /**
     * Same flow as openReaderFromCatalog, used for the InputAllHW catalog. An empty catalog shows
     * its own toast, while a fully filtered one opens nothing.
     */
    private void onCatalogLoadedForRead(String cartoonId, String name, int position, LastUpdateCartoonListRecord.Result result, CatalogListRecord record) {
        if (record == null || 1000 != record.code) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            return;
        }
        if (record.result == null || record.result.size() <= 0) {
            ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            return;
        }
        List<CatalogListRecord.Result> filtered = filterValidCatalog(record.result);
        if (filtered.size() > 0) {
            int size = filtered.size();
            CartoonNavigator.startActivity(getActivity(), CartoonReadActivity.class,
                    "type", "1", "cartoonId", cartoonId, "articleId", "", "currentIndex", "",
                    "size", "" + size, "name", name,
                    "titleName", "", "chenren_code", position, result);
        }
    }

    private void showFetchFailedToast(VolleyError err) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    /**
     * Removes entries in place, dropping nulls and entries without an articleId; the returned list
     * is the argument itself.
     */
    private List<CatalogListRecord.Result> filterValidCatalog(List<CatalogListRecord.Result> result) {
        for (Iterator<CatalogListRecord.Result> it = result.iterator(); it.hasNext(); ) {
            CatalogListRecord.Result item = it.next();
            if (item == null || TextUtils.isEmpty(item.articleId)) {
                it.remove();
            }
        }
        return result;
    }

    private void showNoMoreDataToast(VolleyError volleyError) {
        ToastUtil.show(getResources().getString(R.string.nomoredata) + "~");
    }

    private void showNoMoreDataError(VolleyError volleyError) {
        ToastUtil.show(getResources().getString(R.string.nomoredata) + "~");
    }

    /**
     * Loads the comic's info through CartoonSeeder, then starts the info and catalog screen with
     * it and the position code. Edit mode exits only after that screen has started.
     */
    private void openCartoonInfo(final String cartoonId, final int chenrenCode) {
        CartoonSeeder.loadCartoonInfo(getActivity(), cartoonId, chenrenCode, new CartoonCallback() {

            @Override
            public void onResult(LastUpdateCartoonListRecord.Result info) {
                Intent intent = new Intent(getActivity(), CartoonInfoAndCatalogActivity.class);
                intent.putExtra("result", info);
                intent.putExtra("chenren_code", chenrenCode);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
                exitEditMode();
            }
        });
    }

    /**
     * Clears in place, which also empties the list that showCollectList received from the cache or
     * the server record.
     */
    public void clearResults() {
        if (collectResults != null&&collectResults.size()>0)
            collectResults.clear();
    }

}
