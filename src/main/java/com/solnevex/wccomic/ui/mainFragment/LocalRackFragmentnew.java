/*
 * Shows the locally stored comic shelf as a grid built from the rack and read-position tables, and
 * lets the user open, select, delete or clear entries. onResume and onVisible call reloadRack,
 * which reads every rack row and pairs it with its reading position. The grid shows at most the
 * first five rows that have a position, plus a trailing add/more tile, while the full list is kept
 * aside for the more tile. A long press enters edit mode, where taps toggle selection by adapter
 * index; delete and detail actions arrive as EditModeEvent clicks on the EventBus, and clear or
 * reload requests arrive as RackChangeEvent. setupAdapter runs in onViewCreated, so the adapter
 * exists before onResume triggers the first reload.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.db.bean.RackBean;
import com.solnevex.wccomic.db.bean.ReadPositionBean;
import com.solnevex.wccomic.db.dao.RackDao;
import com.solnevex.wccomic.db.dao.ReadPositionDao;
import com.solnevex.wccomic.model.LocalItem;
import com.solnevex.wccomic.model.LocalRackBean;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord.Result;
import com.solnevex.wccomic.ui.CartoonInfoAndCatalogActivity;
import com.solnevex.wccomic.ui.CartoonReadActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.CartoonSeeder;
import com.solnevex.wccomic.util.DialogUtil;
import com.solnevex.wccomic.util.EventMessages.AddShelfEvent;
import com.solnevex.wccomic.util.EventMessages.CartoonUpdateEvent;
import com.solnevex.wccomic.util.EventMessages.CollectActionEvent;
import com.solnevex.wccomic.util.EventMessages.CollectCountEvent;
import com.solnevex.wccomic.util.EventMessages.EditModeEvent;
import com.solnevex.wccomic.util.EventMessages.RackChangeEvent;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.wedjet.NoScrollGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalRackFragmentnew extends BaseFragment2 implements View.OnClickListener {

    /**
     * Both DAOs are created in initViews; every reload, delete and clear goes through them.
     */
    private RackDao rackDao;
    private ReadPositionDao readPositionDao;
    /**
     * Grid of shelf tiles, injected by the base fragment's view injection; its adapter is set in
     * setupAdapter.
     */
    @ViewInject(id = R.id.recycler_view)
    private NoScrollGridView listview;
    /**
     * Select-all toggle, visible only while edit mode is on; its selected state means every
     * eligible row is picked.
     */
    @ViewInject(id = R.id.tv_quanxuan)
    private TextView tv_quanxuan;
    private RackAdapter adapter;
    /**
     * Rows the grid actually shows: up to five shelf entries that have a read position, optionally
     * followed by placeholderItem. showCacheItems can replace it with the full shelf.
     */
    private List<LocalItem> localItems = new ArrayList<>();
    /**
     * Every shelf entry, read position or not, in rack query order. It backs the more tile, and
     * its size picks the add or more icon.
     */
    private List<LocalItem> cacheItems = new ArrayList<>();
    /**
     * Optional callback for selection count and edit-mode exit; each call site checks it for null.
     */
    private SelectionListener listener;
    private boolean editMode = false;
    /**
     * Shared trailing tile built once from empty beans and appended by reloadRack when the shelf
     * is empty or holds more than five entries.
     */
    private LocalItem placeholderItem = null;
    /**
     * Count kept in step with taps and select-all, and broadcast through CollectCountEvent and the
     * listener.
     */
    private int selectedCount = 0;
    /**
     * Row type for every LocalItem built here; the adapter's switch handles only this type.
     */
    private static final int FLAG_SHOW_ITEM = 0;
    /**
     * Adapter indices of picked rows, stored as strings so that remove(Object) drops the value
     * rather than an index. They index localItems, so they stay valid only until that list
     * changes.
     */
    private List<String> selectedPositions = new ArrayList<>();
    /**
     * Read positions added and removed alongside selectedPositions; the detail action reads its
     * first element for the age-rating code.
     */
    private List<ReadPositionBean> selectedReadPositions = new ArrayList<ReadPositionBean>();
    /**
     * Number of leading rack rows reloadRack turns into visible items, capped at five.
     */
    int displayCount = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout params are not applied
        // against any parent.
        return inflater.inflate(R.layout.book_rack_fragment1, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because it creates the DAOs that setupAdapter may use for
        // seeding.
        initViews();
        setupAdapter();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Hides the select-all toggle, creates the DAOs and registers for bus events; onDestroy is the
     * matching unregister. The long-press hint popup is shown only on the first run, tracked by
     * the is_pop preference.
     */
    private void initViews() {
        tv_quanxuan.setVisibility(View.GONE);
        rackDao = new RackDao(getActivity());
        readPositionDao = new ReadPositionDao(getActivity());
        EventBus.getDefault().register(this);

        boolean isPop = PrefUtil.getBoolean("is_pop");
        if (!isPop) {
            PrefUtil.put("is_pop", true);
            showLongPressMenu(listview);
        }

    }

    private void setupAdapter() {
        // Seeds the shelf at most once: it runs only when both switch_18 and is_adult are set and
        // is_local is not. It then sets is_local before calling CartoonSeeder, so later views skip
        // it.
        if (PrefUtil.getBoolean("switch_18") && PrefUtil.getBoolean("is_adult") && !PrefUtil.getBoolean("is_local")) {
            // At this point reloadRack has not run yet, so localItems is still the empty list from
            // field initialisation.
            if (localItems != null && localItems.size() == 0) {
                PrefUtil.put("is_local", true);
                CartoonSeeder.seedRack(rackDao, readPositionDao);
            }
        }
        // The placeholder is built once and the same instance is re-appended on every reload.
        if (placeholderItem == null) {
            placeholderItem = (new LocalItem(FLAG_SHOW_ITEM, new LocalRackBean(new RackBean(), new ReadPositionBean())));
        }
        adapter = new RackAdapter();
        listview.setAdapter(adapter);
    }

    /**
     * Floats the long-press hint layout, centred horizontally, 110dp below the given view's
     * position in its window.
     */
    private void showLongPressMenu(View view) {
        View contentView = View.inflate(getActivity(), R.layout.longclick_pop_layout, null);

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        int[] location = new int[2];
        view.getLocationInWindow(location);

        popupWindow.setFocusable(true);
        // A non-null background lets a focusable PopupWindow be dismissed by touching outside it
        // on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, location[0] + 1, location[1] + AppResUtils.dpToPx(110));

    }

    /**
     * Rebuilds both lists from the database and resets all selection and edit state. Example with
     * 8 rack rows: displayCount is 5, the first 5 become candidates, all 8 go to cacheItems,
     * unread candidates are dropped and the placeholder is appended as the more tile. With 3 rows,
     * all 3 are candidates and no tile is added.
     */
    private void reloadRack() {
        // Leaving edit mode first makes sure stale selection indices cannot outlive the rebuilt
        // list.
        exitEditMode();
        localItems.clear();
        cacheItems.clear();
        selectedPositions.clear();

        List<RackBean> localItemList_rackBean = rackDao.queryAll();

        if (localItemList_rackBean != null && localItemList_rackBean.size() > 0) {
            Log.d("main", "localItemList_rackBeanList=" + localItemList_rackBean.size());
            // Only the first five rows in query order are considered for display, so an unread row
            // among them is dropped rather than replaced by a later row.
            if (localItemList_rackBean.size() > 5) {
                displayCount = 5;
            } else {
                displayCount = localItemList_rackBean.size();
            }
            for (int i = 0; i < displayCount; i++) {
                ReadPositionBean cartoonReadBean = readPositionDao.findByCartoonId(localItemList_rackBean.get(i).cartoonId);
                localItems.add(new LocalItem(FLAG_SHOW_ITEM, new LocalRackBean(localItemList_rackBean.get(i), cartoonReadBean)));
            }

            // A second pass adds every row, read or not, so the more tile can reveal the whole
            // shelf.
            for (RackBean rackBean : localItemList_rackBean) {

                ReadPositionBean cartoonReadBean = readPositionDao.findByCartoonId(rackBean.cartoonId);
                cacheItems.add(new LocalItem(FLAG_SHOW_ITEM, new LocalRackBean(rackBean, cartoonReadBean)));
            }
            // Drops candidates with no reading position, so the grid front shows only titles with
            // a read position.
            localItems = removeUnreadItems(localItems);

            if (localItems.size() <= 0) {
                onRackEmpty();
            }
        } else {

            ToastUtil.show(getResources().getString(R.string.shujiaweikong));
            onRackEmpty();
        }

        Log.d("main", "localItemList_cache=" + cacheItems.size());
        // The tile is added for an empty shelf, where it draws the add icon, or for more than five
        // entries, where it draws the more icon. With one to five entries there is no tile.
        if (cacheItems.size() == 0 || cacheItems.size() > 5) {

            localItems.add(localItems.size(), placeholderItem);
        }

        selectedCount = 0;
        // The adapter must already exist here, which is why reloadRack can only run after
        // setupAdapter.
        adapter.notifyDataSetChanged();

        tv_quanxuan.setSelected(false);
        // The listener is reattached on each reload; it closes over the fields, so it always sees
        // the current lists.
        tv_quanxuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling off clears both selection lists and broadcasts zero. Toggling on
                // rebuilds the selection from every row of localItems that parses to a Result and
                // has a read position, so the placeholder is never picked.
                if (tv_quanxuan.isSelected()) {
                    tv_quanxuan.setSelected(false);
                    selectedCount = 0;
                    clearSelection();

                    EventBus.getDefault().post(new CollectCountEvent(0));

                } else {
                    clearSelection();
                    collectReadPositions(localItems);
                    tv_quanxuan.setSelected(true);

                    // The count comes from the rebuilt list rather than an increment, so a partial
                    // manual selection is replaced, not added to.
                    selectedCount = selectedPositions.size();

                    EventBus.getDefault().post(new CollectCountEvent(selectedCount));
                }
                if (listener != null) listener.onSelectionCountChanged(selectedCount);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Filters the given list in place through its iterator and returns the same list instance.
     * Every item's object must be a LocalRackBean, or the cast throws.
     */
    private List<LocalItem> removeUnreadItems(List<LocalItem> localItems) {
        Iterator<LocalItem> iterator = localItems.iterator();
        while (iterator.hasNext()) {
            LocalRackBean localRackBean = (LocalRackBean) iterator.next().object;
            if (localRackBean.cartoonReadBean == null) {
                iterator.remove();
            }
        }
        return localItems;
    }

    private void clearSelection() {
        selectedPositions.clear();
        selectedReadPositions.clear();
    }

    /**
     * Each stored string is parsed back to an index into localItems, and the rows at those indices
     * have their rack and read-position data deleted by cartoonId. Deletion happens before the
     * reload, so the indices are resolved against the list the user picked from.
     */
    private void deleteSelected(List<String> selectedPositions) {
        for (int i = 0; i < selectedPositions.size(); i++) {
            LocalRackBean localRackBean = (LocalRackBean) localItems.get(Integer.parseInt(selectedPositions.get(i))).object;

            rackDao.deleteByCartoonId(localRackBean.rackBean.cartoonId);
            readPositionDao.deleteByCartoonId(localRackBean.rackBean.cartoonId);
        }

        // reloadRack also calls exitEditMode, but that call is then a no-op because editMode is
        // already false.
        exitEditMode();
        reloadRack();
    }

    private void onRackEmpty() {
    }

    /**
     * Checks the database rather than the on-screen list, so a shelf whose rows are all unread
     * still offers the clear dialog.
     */
    public void confirmClearRack() {
        List<RackBean> rackBeans = rackDao.queryAll();
        if (rackBeans != null && rackBeans.size() > 0) {
            showClearConfirmDialog();
        } else {
            ToastUtil.show(getActivity().getResources().getString(R.string.shujiaweikong));
        }
    }


    /**
     * Does nothing unless edit mode is on. Otherwise it notifies the listener and the bus, drops
     * selections and cacheItems, hides select-all and redraws the tiles without check marks or
     * wobble.
     */
    public void exitEditMode() {
        if (editMode) {
            if (listener != null) listener.onEditModeExit();
            EventBus.getDefault().post(new EditModeEvent(EditModeEvent.TYPE_EXIT));
            selectedPositions.clear();
            selectedReadPositions.clear();
            cacheItems.clear();

            selectedCount = 0;
            tv_quanxuan.setVisibility(View.GONE);

            editMode = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVisible() {
        // onVisible can arrive before the view exists; reloading then would touch views and an
        // adapter that are not yet set up.
        if (getView() != null) {
            reloadRack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        reloadRack();

    }

    private class RackAdapter extends BaseAdapter {
        /**
         * Three columns sharing the screen width minus 80dp, with covers at a 1.4 aspect. Example:
         * 1080px wide at density 3 gives (1080 - 240) / 3 = 280px wide and 392px tall.
         */
        private int itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(80)) / 3;
        private int itemHeight = (int) (itemWidth * 1.4);

        /**
         * Used as the long-click handler; returning true consumes the press, so the tile's click
         * does not also fire. Entering resets the count and shows select-all, then posts
         * TYPE_ENTER and redraws so every tile shows its state icon.
         */
        private boolean enterEditMode(View view) {
            if (editMode) return true;
            selectedCount = 0;
            if (listener != null) listener.onSelectionCountChanged(selectedCount);
            tv_quanxuan.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new EditModeEvent(EditModeEvent.TYPE_ENTER));
            // A long press while already editing returns early above, so this only turns it on.
            editMode = true;
            notifyDataSetChanged();
            return true;
        }

        public LocalItem getItemAt(int position) {
            return localItems.get(position);
        }

        @Override
        public int getCount() {
            return localItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, so no row identity is available to the grid.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemAt(position).type;
        }

        @Override
        public int getViewTypeCount() {
            // The grid requires each getItemViewType result to lie below this count;
            // FLAG_SHOW_ITEM is 0, so it does.
            return 3;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            RackItemViewHolder holder;
            switch (type) {
                case FLAG_SHOW_ITEM:
                    if (convertView == null) {
                        convertView = View.inflate(parent.getContext(), R.layout.local_cartoon_item, null);
                        holder = new RackItemViewHolder(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (RackItemViewHolder) convertView.getTag();
                    }
                    // Sizes are reapplied on every bind because recycled views may come from any
                    // position.
                    FrameLayout.LayoutParams ll_parame = (FrameLayout.LayoutParams) holder.ll_root.getLayoutParams();
                    ll_parame.width = itemWidth;
                    holder.ll_root.setLayoutParams(ll_parame);

                    FrameLayout.LayoutParams iv_parame = (FrameLayout.LayoutParams) holder.iv_cover.getLayoutParams();
                    iv_parame.height = itemHeight;
                    holder.iv_cover.setLayoutParams(iv_parame);

                    LinearLayout.LayoutParams iv_add_parame = (LinearLayout.LayoutParams) holder.iv_cover_add.getLayoutParams();
                    iv_add_parame.height = itemHeight;
                    holder.iv_cover_add.setLayoutParams(iv_add_parame);
                    LocalItem localItem = getItemAt(position);
                    LocalRackBean localRackBean = (LocalRackBean) localItem.object;
                    ReadPositionBean cartoonReadBean = localRackBean.cartoonReadBean;
                    final RackBean rackBean = localRackBean.rackBean;
                    String result1 = rackBean.cartoonContent;
                    // Each bind parses the stored JSON into a Result; a row whose content yields
                    // no Result is drawn as the add/more tile in the else branch, which is how the
                    // placeholder is shown.
                    Result result = GsonHolder.getGson().fromJson(result1, Result.class);

                    if (result != null) {
                        holder.iv_cover_add.setVisibility(View.GONE);
                        holder.iv_cover.setVisibility(View.VISIBLE);
                        holder.tv_update.setVisibility(View.VISIBLE);

                        // Only URLs containing http are loaded. The last argument carries the read
                        // position's chenRenCode, or 0 when the title has no read position yet.
                        if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {
                            if (cartoonReadBean == null) {
                                ImageLoader.loadImage(parent.getContext(), result.imgUrl, R.drawable.ic_holder1, holder.iv_cover, 0);
                            } else {
                                ImageLoader.loadImage(parent.getContext(), result.imgUrl, R.drawable.ic_holder1, holder.iv_cover, cartoonReadBean.chenRenCode);
                            }

                        } else {
                            holder.iv_cover.setImageResource(R.drawable.ic_holder1);
                        }
                        if (!TextUtils.isEmpty(result.name)) {
                            holder.tv_name.setVisibility(View.VISIBLE);
                            holder.tv_name.setText(AppResUtils.localizeText(LocalRackFragmentnew.this.getContext(), result.name));
                        } else {
                            holder.tv_name.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(result.articleName)) {
                            holder.tv_update.setText(getResources().getString(R.string.updateto) + " " + AppResUtils.localizeText(LocalRackFragmentnew.this.getContext(), result.articleName));
                        } else {
                            holder.tv_update.setText("");
                        }
                        //显示更新的话数数量
                        if (cartoonReadBean != null) {

                            // The pref local+id holds a newer chapter count to compare with
                            // totalCounts, which must be a decimal integer string or parseInt
                            // throws. Example: totalCounts 12 with pref 15 shows 3; with pref 30
                            // the gap of 18 shows 10+.
                            if (Integer.parseInt(cartoonReadBean.totalCounts) < PrefUtil.getInt("local" + result.id)) {
                                holder.tv_count.setVisibility(View.VISIBLE);
                                holder.tv_count.setText(PrefUtil.getInt("local" + result.id) - Integer.parseInt(cartoonReadBean.totalCounts) > 10 ? "10+" : "" + (PrefUtil.getInt("local" + result.id) - Integer.parseInt(cartoonReadBean.totalCounts)));
                            } else {
                                holder.tv_count.setVisibility(View.GONE);
                            }
                        } else {
                            holder.tv_count.setVisibility(View.GONE);

                        }

                        holder.iv_state.setVisibility(editMode ? View.VISIBLE : View.GONE);

                        // Each bind sets the check mark from selectedPositions, so a rebind keeps
                        // per-item choices.
                        holder.iv_state.setSelected(selectedPositions.contains(position + ""));

                        // Clearing first stops a recycled tile from keeping the wobble animation
                        // after edit mode ends.
                        holder.fl_root.clearAnimation();
                        if (editMode) {
                            holder.fl_root.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_item_anim));
                        }


                        // The handler captures position and cartoonReadBean of this bind, so a tap
                        // always refers to the row as last drawn.
                        holder.ll_root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (editMode) {

                                    // The icon's selected state is the source of truth for the
                                    // toggle, and both selection lists and the counter move
                                    // together.
                                    if (holder.iv_state.isSelected()) {
                                        holder.iv_state.setSelected(false);
                                        selectedCount = selectedCount - 1;
                                        selectedPositions.remove(position + "");
                                        selectedReadPositions.remove(cartoonReadBean);
                                        Log.e("main", "clickremove.deleteItemList.size=" + selectedPositions.size());
                                    } else {
                                        holder.iv_state.setSelected(true);
                                        selectedCount = selectedCount + 1;
                                        selectedPositions.add(position + "");
                                        selectedReadPositions.add(cartoonReadBean);
                                        Log.e("main", "click.deleteItemList.size=" + selectedPositions.size());
                                    }
                                    if (listener != null) listener.onSelectionCountChanged(selectedCount);

                                    EventBus.getDefault().post(new CollectCountEvent(selectedCount));


                                } else {
                                    // Rows without a read position do nothing when tapped outside
                                    // edit mode. Otherwise the rack row is written back through
                                    // rackDao.update before the reader opens.
                                    if (cartoonReadBean != null) {
                                        rackDao.update(rackBean);

                                        // The reader gets the larger chapter count: the stored
                                        // local+id value when it is ahead of totalCounts,
                                        // otherwise totalCounts.
                                        if (Integer.parseInt(cartoonReadBean.totalCounts) < PrefUtil.getInt("local" + result.id)) {
                                            openReadPage(result.id, result.name, PrefUtil.getInt("local" + result.id) + "", cartoonReadBean.chenRenCode, result);

                                        } else {
                                            openReadPage(result.id, result.name, cartoonReadBean.totalCounts, cartoonReadBean.chenRenCode, result);

                                        }


                                    }
                                }

                            }
                        });
                        holder.ll_root.setOnLongClickListener(RackAdapter.this::enterEditMode);

                    } else {
                        // Placeholder branch: hides cover, badge and state icons. It shows the add
                        // icon when the shelf is empty and the more icon otherwise.
                        holder.fl_root.clearAnimation();
                        holder.iv_cover_add.setVisibility(View.VISIBLE);
                        holder.iv_cover.setVisibility(View.GONE);
                        holder.iv_state.setVisibility(View.GONE);
                        holder.tv_count.setVisibility(View.GONE);
                        holder.iv_cover_add.setImageResource(cacheItems.size() == 0 ? R.drawable.shujia_add : R.drawable.shujia_more);

                        holder.tv_name.setVisibility(View.GONE);
                        holder.tv_update.setVisibility(View.GONE);
                        holder.ll_root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tile ignores taps in edit mode. On an empty shelf it posts
                                // events that close edit and add-shelf UI and request collect
                                // action 1; otherwise it expands to the full shelf.
                                if (!editMode) {
                                    if (cacheItems.size() == 0) {
                                        EventBus.getDefault().post(new AddShelfEvent(AddShelfEvent.TYPE_EXIT));
                                        EventBus.getDefault().post(new EditModeEvent(EditModeEvent.TYPE_EXIT));
                                        EventBus.getDefault().post(new CollectActionEvent(1));
                                    } else {
                                        showCacheItems();
                                    }
                                }
                            }
                        });
                    }
                    break;
            }
            return convertView;
        }
    }

    /**
     * Replaces the visible rows with every shelf entry, including ones with no read position, and
     * drops the placeholder. Selection indices taken afterwards refer to this longer list.
     */
    private void showCacheItems() {
        localItems.clear();
        localItems.addAll(cacheItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the reader by extras: type 1, the given id, name and chapter size, the age-rating code
     * and the parsed Result. The article and index fields are left empty.
     */
    private void openReadPage(String cartoonId, String cartoonName, String totalConunts, int chenrencode, Result result) {
        CartoonNavigator.startActivity(getActivity(), CartoonReadActivity.class,
                "type", "1",
                "cartoonId", cartoonId,
                "articleId", "",
                "currentIndex", "",
                "size", totalConunts + "",
                "name", cartoonName,
                "titleName", "",
                "chenren_code", chenrencode,
                result
        );
    }

    /**
     * Appends to the existing selection, so callers clear it first; rows that fail to parse or
     * have no read position are skipped.
     */
    private void collectReadPositions(List<LocalItem> localItems) {
        for (int i = 0; i < localItems.size(); i++) {
            LocalRackBean localRackBean = (LocalRackBean) localItems.get(i).object;
            ReadPositionBean cartoonReadBean = localRackBean.cartoonReadBean;
            String result1 = localRackBean.rackBean.cartoonContent;
            Result result = GsonHolder.getGson().fromJson(result1, Result.class);
            if (result != null && cartoonReadBean != null) {
                selectedPositions.add(i + "");
                selectedReadPositions.add(cartoonReadBean);
            }
        }
    }

    public interface SelectionListener {
        void onSelectionCountChanged(int count);

        void onEditModeExit();
    }

    /**
     * Holds the tile's child views, filled by annotation-driven injection from the inflated item
     * layout.
     */
    private static class RackItemViewHolder {
        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;
        @ViewInject(id = R.id.fl_root)
        FrameLayout fl_root;
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.iv_cover_add)
        ImageView iv_cover_add;
        @ViewInject(id = R.id.iv_state)
        ImageView iv_state;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        /**
         * The update text is bound to the layout's tv_num view.
         */
        @ViewInject(id = R.id.tv_num)
        TextView tv_update;
        @ViewInject(id = R.id.tv_count)
        TextView tv_count;

        RackItemViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, so the fragment stops receiving rack and edit
        // events once destroyed.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreshOrDeleteEvent(RackChangeEvent changeEvent) {
        // TYPE_REFRESH asks to clear the whole shelf after confirmation, while TYPE_RELOAD just
        // rebuilds from the database.
        if (RackChangeEvent.TYPE_REFRESH == changeEvent.type) {
            confirmClearRack();
        } else if (RackChangeEvent.TYPE_RELOAD == changeEvent.type) {
            reloadRack();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowOrHideEvent(EditModeEvent showOrHideEvent) {
        Log.e("main", "showOrHideEvent.type=" + showOrHideEvent.type + ",,showOrHideEvent.CLICK_POSITION=" + showOrHideEvent.clickPosition);

        // Only TYPE_CLICK acts here, so the ENTER and EXIT events this fragment posts itself are
        // ignored. clickPosition 0 deletes the selection; clickPosition 1 opens details for
        // exactly one selected row.
        if (showOrHideEvent.type == EditModeEvent.TYPE_CLICK) {
            if (showOrHideEvent.clickPosition == 0) {
                if (selectedPositions.size() == 0) {
                    Toast.makeText(getActivity(), R.string.delete_toast, Toast.LENGTH_SHORT).show();
                } else {
                    deleteSelected(selectedPositions);
                }

            } else if (showOrHideEvent.clickPosition == 1) {
                if (selectedPositions.size() == 0) {
                    Toast.makeText(getActivity(), R.string.xiangqing_toast, Toast.LENGTH_SHORT).show();
                } else if (selectedPositions.size() > 1) {
                    Toast.makeText(getActivity(), R.string.xiangqing_toast1, Toast.LENGTH_SHORT).show();
                } else {
                    // The stored index is resolved against localItems, so it must still match the
                    // list the row was picked from.
                    LocalRackBean localRackBean = (LocalRackBean) localItems.get(Integer.parseInt(selectedPositions.get(0))).object;
                    ReadPositionBean cartoonReadBean = localRackBean.cartoonReadBean;
                    String result1 = localRackBean.rackBean.cartoonContent;
                    Result result = GsonHolder.getGson().fromJson(result1, Result.class);
                    Intent intent = new Intent(getActivity(), CartoonInfoAndCatalogActivity.class);
                    intent.putExtra("result", result);
                    // The age-rating code is only passed when the selected row has a read
                    // position.
                    if (selectedReadPositions.get(0) != null) {
                        intent.putExtra("chenren_code", selectedReadPositions.get(0).chenRenCode);
                    }
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
                    // Edit mode is left after the launch, so returning to the shelf shows normal
                    // tiles.
                    exitEditMode();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(CartoonUpdateEvent updateEvent) {
        // The cartoon id is read, but the handler only logs and changes no shelf state.
        String cartoonId = updateEvent.cartoonId;
        Log.e("main", "cartoonid");

    }


    //显示确认弹窗
    private void showClearConfirmDialog() {
        // The confirm and cancel buttons share one click handler, which tells them apart by view
        // id.
        DialogUtil.showPermissionDialog(getActivity(), getActivity().getResources().getString(R.string.qingkongshujia),
                getActivity().getResources().getString(R.string.confirm),
                getActivity().getResources().getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDeleteConfirmed(v);
                    }
                });
    }


    //确定删除
    private void onDeleteConfirmed(View v) {
        // The dialog is dismissed for either button; only the bt_ok id wipes both tables and
        // reloads, so the empty-shelf toast and add tile appear.
        DialogUtil.dismissPermissionDialog();

        if (v.getId() == R.id.bt_ok) {
            rackDao.deleteAll();
            readPositionDao.deleteAll();
            reloadRack();
        }
    }

}
