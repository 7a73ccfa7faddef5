/*
 * Shows the locally stored comic shelf as a paged grid. Rows are read from RackDao in pages of
 * pageSize, each is paired with its ReadPositionDao record, and rows with no read record are
 * dropped. The refresh listener rebuilds the list through reloadFirstPage, while load more calls
 * appendPage at an offset of pageIndex times pageSize. A long press puts the grid into edit mode,
 * where taps fill selectedPositions and selectedReadBeans; the tab host's delete, details and
 * share actions come back as ShowOrHideEvent over EventBus. Selection counts travel as
 * CollectCountEvent, which this activity both posts and receives.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.db.bean.RackBean;
import com.solnevex.wccomic.db.bean.ReadPositionBean;
import com.solnevex.wccomic.db.dao.RackDao;
import com.solnevex.wccomic.db.dao.ReadPositionDao;
import com.solnevex.wccomic.model.LocalItem;
import com.solnevex.wccomic.model.LocalRackBean;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.ui.base.BaseActivity.ThemeStyle;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.EventMessages.AddShelfEvent;
import com.solnevex.wccomic.util.EventMessages.CartoonUpdateEvent;
import com.solnevex.wccomic.util.EventMessages.CollectActionEvent;
import com.solnevex.wccomic.util.EventMessages.CollectCountEvent;
import com.solnevex.wccomic.util.EventMessages.EditModeEvent;
import com.solnevex.wccomic.util.EventMessages.ShowOrHideEvent;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.login.FacebookSharer;
import com.solnevex.wccomic.util.login.ShareUtils;
import com.solnevex.wccomic.util.login.TwitterShare;
import com.solnevex.wccomic.wedjet.LocalBottomTabHostNew;
import com.solnevex.wccomic.wedjet.NoScrollGridView;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 本地漫画信息
 *
 */
public class LocalCartoonActivity  extends BaseActivity implements View.OnClickListener{

    /**
     * Created in initRefresh; finishRefresh calls notifyDataSetChanged on it unconditionally, so
     * no page may load before initRefresh has run.
     */
    private CartoonAdapter adapter;
    @ViewInject(id = R.id.recycler_view)
    private NoScrollGridView listview;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(id = R.id.tv_quanxuan)
    private TextView tv_quanxuan;
    @ViewInject(id = R.id.xuanxiang_ll)
    private LinearLayout xuanxiang_ll;
    @ViewInject(id =  R.id.tv_xuanxiang)
    private TextView tv_xuanxiang;
    @ViewInject(id = R.id.xuanxiang_ll11)
    private LinearLayout xuanxiang_ll11;
    @ViewInject(id =  R.id.iv_close, needClick = true)
    private ImageView iv_close;

    /**
     * Grid source shared by the adapter and every selection index. Type 0 entries carry a
     * LocalRackBean, and type 1 is the empty placeholder with a null object. selectedPositions
     * holds indices into this list, so it must be cleared whenever the list is rebuilt.
     */
    private List<LocalItem> items = new ArrayList<>();
    private boolean editMode = false;
    /**
     * Shown in the selection label and posted in CollectCountEvent; kept by hand beside
     * selectedPositions rather than derived from its size.
     */
    private int selectedCount = 0;
    private RackDao rackDao;
    private ReadPositionDao readDao;
    /**
     * pageIndex counts pages already read and the next query offset is pageIndex * pageSize, so
     * after two full pages of 20 the offset is 40.
     */
    int pageSize = 20, pageIndex = 0;

    /**
     * Adapter positions stored as decimal strings, such as "3". selectedReadBeans is filled and
     * emptied together with it, so with one selected row index 0 of both lists refers to the same
     * row.
     */
    private List<String> selectedPositions = new ArrayList<>();
    private List<ReadPositionBean> selectedReadBeans = new ArrayList<>();
    int loadedCount=0;

    /**
     * Ignores the controller and rebuilds from the first page.
     */
    private void onRefresh(RefreshLayout refreshController) {
        reloadFirstPage();
    }


    /**
     * Opens CartoonReadActivity with type "1". The currentIndex argument is sent under the "size"
     * key, the "currentIndex" key gets an empty string, and the parsed Result is passed last.
     */
    private void openCartoonRead(String cartoonId, String cartoonName, String currentIndex, int chenRenCode, LastUpdateCartoonListRecord.Result result  ) {
        CartoonNavigator.startActivity(LocalCartoonActivity.this, CartoonReadActivity.class,
                "type", "1",
                "cartoonId", cartoonId,
                "articleId", "",
                "currentIndex", "",
                "size", currentIndex + "",
                "name", cartoonName,
                "titleName", "",
                "chenren_code", chenRenCode,result);
    }


    /**
     * Deletes the rack and read-position records of each selected row, then leaves edit mode and
     * reloads. The loop must finish before exitEditMode, because the caller passes
     * selectedPositions itself, which exitEditMode clears. The indices also match items only until
     * reloadFirstPage rebuilds the list.
     */
    private void deleteSelected(List<String> positions) {
        for (int i = 0; i < positions.size(); i++) {
            int pos = Integer.parseInt(positions.get(i));
            LocalRackBean cartoon = (LocalRackBean) items.get(pos).object;
            rackDao.deleteByCartoonId(cartoon.rackBean.cartoonId);
            readDao.deleteByCartoonId(cartoon.rackBean.cartoonId);
        }
        exitEditMode();
        reloadFirstPage();
    }

    /**
     * Hides select-all until edit mode and creates the DAOs. onCreate runs it before initRefresh,
     * whose listeners query through rackDao and readDao.
     */
    private void initData() {
        tv_quanxuan.setVisibility(View.GONE);
        rackDao = new RackDao(this);
        readDao = new ReadPositionDao(this);
    }

    /**
     * Attaches the adapter, wires refresh to reloadFirstPage and load more to appendPage, then
     * starts a refresh programmatically so the first page loads without a pull.
     */
    private void initRefresh() {
        adapter = new CartoonAdapter();
        listview.setAdapter(adapter);

        refreshLayout.setHeaderHeight(70f);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshController) {
                //load more
                List<RackBean> pageResult = rackDao.queryPage(pageSize,
                        pageIndex * pageSize);
                // pageIndex was advanced by the previous page, so with pageIndex 1 the query above
                // reads rows 20 to 39. appendPage advances it again only when rows came back.
                appendPage(pageResult);
            }
        });
        refreshLayout.autoRefresh(0, 0, 1f);
    }

    /**
     * Each RackBean is paired with its ReadPositionBean, then rows with no read record are
     * removed. For example, 20 rows of which 5 lack a read record leave 15 tiles and set pageIndex
     * to 1. An empty query shows a toast and the placeholder, and a page filtered down to nothing
     * shows only the placeholder.
     */
    private void showFirstPage(List<RackBean> pageResult) {
        if (pageResult != null && pageResult.size() > 0) {
            pageIndex++;
            for (RackBean bean : pageResult) {
                ReadPositionBean readBean = readDao.findByCartoonId(bean.cartoonId);
                LocalRackBean rackBean = new LocalRackBean(bean, readBean);
                items.add(new LocalItem(0, rackBean));
            }
            // filterReadable edits the list in place and returns it, so this assignment keeps the
            // same list object.
            items = filterReadable(items);
            if(items.size() <= 0){
                addEmptyPlaceholder();
            }

        } else {
            ToastUtil.show(getResources().getString(R.string.shujiaweikong));
            addEmptyPlaceholder();
        }
        // The rows this page returned are compared with the page size, so entries dropped by
        // filterReadable do not end loading. Only a page shorter than pageSize takes this branch.
        if (pageResult == null || pageResult.size() < pageSize)
            refreshLayout.finishLoadMoreWithNoMoreData();

        finishRefresh();
    }

    /**
     * Used by select-all. Records the index and read record of every row whose content parses and
     * that has a read record, and skips the rest. The caller clears both lists first, so a second
     * select-all adds no duplicates.
     */
    private void selectAllIndices(List<LocalItem> list) {
        for (int i = 0; i < list.size(); i++) {
            LocalItem item = list.get(i);
            LocalRackBean localRackBean = (LocalRackBean) item.object;
            ReadPositionBean readBean = localRackBean.cartoonReadBean;
            RackBean rackBean = localRackBean.rackBean;
            String content = rackBean.cartoonContent;
            LastUpdateCartoonListRecord.Result result =
                    GsonHolder.getGson().fromJson(content, LastUpdateCartoonListRecord.Result.class);
            if (result == null || readBean == null) {
                continue;
            }
            selectedPositions.add(i + "");
            selectedReadBeans.add(readBean);
        }
    }

    /**
     * Iterator.remove is used because removing from the list inside a for-each loop would throw
     * ConcurrentModificationException.
     */
    private List<LocalItem> filterReadable(List<LocalItem> items) {
        Iterator<LocalItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            LocalItem item = iterator.next();
            LocalRackBean localRackBean = (LocalRackBean) item.object;
            ReadPositionBean readBean = localRackBean.cartoonReadBean;
            if (readBean == null) {
                iterator.remove();
            }
        }
        return items;
    }


    /**
     * Restarts from offset 0: it leaves edit mode, drops all items and selections, lets load more
     * run again, shows the first page and reinstalls the select-all handler. pageIndex must be
     * zero before the query, since the offset is pageIndex * pageSize.
     */
    private void reloadFirstPage() {
        pageIndex = 0;
        exitEditMode();
        items.clear();
        selectedPositions.clear();

        refreshLayout.setNoMoreData(false);//恢复没有更多数据的原始状态
        showFirstPage(rackDao.queryPage(pageSize,
                pageIndex * pageSize));
        // exitEditMode above zeroes selectedCount only when edit mode was on, so the count is
        // reset here as well.
        selectedCount = 0;
        tv_quanxuan.setSelected(false);
        // Selecting clears both lists and fills them from selectAllIndices, while deselecting
        // empties them. Either way the count is posted as CollectCountEvent for onSelectSizeEvent,
        // and the grid is redrawn so the check marks follow selectedPositions.
        tv_quanxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_quanxuan.isSelected()) {
                    //取消
                    tv_quanxuan.setSelected(false);
                    selectedCount = 0;
                    clearSelection();

                    EventBus.getDefault().post(new CollectCountEvent(0));
                } else {
                    clearSelection();
                    selectAllIndices(items);

                    tv_quanxuan.setSelected(true);
                    selectedCount = items.size();

                    EventBus.getDefault().post(new CollectCountEvent(selectedCount));
                }
                xuanxiang_ll.setVisibility(View.VISIBLE);
                tv_xuanxiang.setText(AppResUtils.localizeText(LocalCartoonActivity.this, "已选择" + selectedCount + "项"));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Both page loaders end here, so the grid shows newly added items only after this call redraws
     * it.
     */
    private void finishRefresh() {
        refreshLayout.b(false);
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties both selection lists together so their entries stay paired; resetting selectedCount
     * is left to the caller.
     */
    private void clearSelection() {
        selectedPositions.clear();
        selectedReadBeans.clear();
    }

    /**
     * Load-more counterpart of showFirstPage, with no toast or placeholder. With pageIndex 1, a
     * query returning 7 rows adds up to 7 tiles, sets pageIndex to 2 and turns off load more,
     * since 7 is under pageSize 20. filterReadable runs over the whole list, but earlier rows
     * already passed it.
     */
    private void appendPage(List<RackBean> pageResult) {
        if (pageResult != null && pageResult.size() > 0) {
            pageIndex++;
            for (RackBean bean : pageResult) {
                ReadPositionBean readBean = readDao.findByCartoonId(bean.cartoonId);
                LocalRackBean rackBean = new LocalRackBean(bean, readBean);
                items.add(new LocalItem(0, rackBean));
            }
            items = filterReadable(items);
        }
        if (pageResult == null || pageResult.size() < pageSize)
            refreshLayout.finishLoadMoreWithNoMoreData();
        finishRefresh();
    }


    /**
     * The type 1 tile is drawn by the adapter as the add tile. Load more is turned off so no
     * further page is queried behind it.
     */
    private void addEmptyPlaceholder() {
        items.add(new LocalItem(1, null));
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    /**
     * Acts only while editMode is set, so a second call does nothing. It hides the selection bar
     * and tab host, posts EditModeEvent TYPE_EXIT, resets all selection state and redraws so the
     * tiles lose their check marks and animation.
     */
    public void exitEditMode() {
        if (editMode) {
            xuanxiang_ll.setVisibility(View.GONE);
            local_tabhost.setVisibility(View.GONE);
            EventBus.getDefault().post(new EditModeEvent(EditModeEvent.TYPE_EXIT));
            selectedPositions.clear();
            selectedReadBeans.clear();
            selectedCount=0;
            tv_quanxuan.setVisibility(View.GONE);
            editMode = false;
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1007 goes only to TwitterShare and never reaches super; every other code
        // goes to FacebookSharer and then to super.
        if (requestCode == 1007) {//推特分享回调
            TwitterShare.onActivityResult(requestCode, resultCode, data);
        } else {
            FacebookSharer.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before initData and initRefresh touch any view, and EventBus
        // registration here is paired with the unregister in onDestroy.
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.WHITE_THEME, R.layout.local_cartoon_info);
        String strs = getString(R.string.yuedujilu);
        setTitleText(AppResUtils.localizeText(this, strs));
        tabTitles = Arrays.asList(getResources().getStringArray(R.array.tvlist_local));
        //注册eventbus
        EventBus.getDefault().register(this);
        initData();
        initRefresh();
        // tabTitles is assigned above, so setData must stay after that assignment.
        local_tabhost.setData(savedInstanceState, R.id.flContainer, tabTitles, tabIcons, -1, -1);
    }

    /**
     * Both close controls leave edit mode. The explicit hide of xuanxiang_ll also runs when
     * editMode is already false, where exitEditMode does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xuanxiang_ll11:
            case R.id.iv_close:
                exitEditMode();
                xuanxiang_ll.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Static, so it is shared by every instance and reassigned from resources on each onCreate.
     */
    private static List<String> tabTitles ;
    /**
     * Three icons handed to local_tabhost.setData together with tabTitles.
     */
    private static final List<Integer> tabIcons = Arrays.asList(
            R.drawable.tab_local1,
            R.drawable.tab_local2,
            R.drawable.tab_local3);

    @ViewInject(id = R.id.local_tabhost)
    private com.solnevex.wccomic.wedjet.LocalBottomTabHostNew local_tabhost;


    /**
     * Without this unregister, the bus would keep a reference to the activity and keep delivering
     * events to it after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 反注册eventbus
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back first leaves edit mode and finishes only on a press outside edit mode; returning true
     * consumes the key in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (editMode) {
                exitEditMode();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Grid adapter over items that reads and writes the activity's selection fields directly. Both
     * item types share the local_cartoon_item layout: type 0 binds a cartoon tile with selection
     * and tap handling, and type 1 binds the add tile.
     */
    private class CartoonAdapter extends BaseAdapter {

        private int itemWidth;
        private int itemHeight;

        @Override
        public int getViewTypeCount() {
            // Android requires getItemViewType to return a value below this count; this adapter
            // uses types 0 and 1.
            return 3;
        }

        private CartoonAdapter() {
            // The tile is a third of the screen width after 80dp is taken off. With a 1080 px
            // screen and 240 px for 80dp that is 280 px, and the cover height is 1.4 times that,
            // 392 px.
            itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(80)) / 3;
            itemHeight = (int) (itemWidth * 1.4);

        }

        /**
         * Sets editMode to true. Returning true consumes the long press, so no
         * click follows.
         */
        private boolean enterEditMode(View view) {
            // A long press while already editing is still consumed, and the count is not reset.
            if (editMode) return true;
            selectedCount = 0;

            xuanxiang_ll.setVisibility(View.VISIBLE);
            tv_xuanxiang.setText(AppResUtils.localizeText(LocalCartoonActivity.this, "已选择" + selectedCount + "项"));

            tv_quanxuan.setVisibility(View.VISIBLE);
            xuanxiang_ll.setVisibility(View.VISIBLE);
            local_tabhost.setVisibility(View.VISIBLE);
            editMode = true;
            notifyDataSetChanged();
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemAt(position).type;
        }


        public LocalItem getItemAt(int position) {
            return items.get(position);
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
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any type other than 0 or 1 falls through and returns convertView as given.
            switch (getItemViewType(position)) {
                case 0:
                case 1:
                    final CartoonViewHolder holder;
                    // Both types inflate the same layout, so a recycled view of either type is
                    // reused through its CartoonViewHolder tag. Each branch below must therefore
                    // reset every child it changes.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_cartoon_item, null);
                        holder = new CartoonViewHolder(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (CartoonViewHolder) convertView.getTag();
                    }

                    // These casts require ll_root and iv_cover to sit in a FrameLayout, and
                    // iv_cover_add in a LinearLayout, inside local_cartoon_item; any other parent
                    // type throws ClassCastException.
                    FrameLayout.LayoutParams rootLayoutParams = (FrameLayout.LayoutParams) holder.ll_root.getLayoutParams();
                    rootLayoutParams.width = itemWidth;
                    holder.ll_root.setLayoutParams(rootLayoutParams);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.iv_cover.getLayoutParams();
                    layoutParams.height = itemHeight;
                    holder.iv_cover.setLayoutParams(layoutParams);
                    LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) holder.iv_cover_add.getLayoutParams();
                    Params.height = itemHeight;
                    holder.iv_cover_add.setLayoutParams(Params);
                    if (getItemViewType(position) == 0) {

                        LocalRackBean item = (LocalRackBean) getItemAt(position).object;
                        final ReadPositionBean readBean = item.cartoonReadBean;
                        RackBean rackBean = item.rackBean;
                        String content = rackBean.cartoonContent;
                        final LastUpdateCartoonListRecord.Result result
                                = GsonHolder.getGson().fromJson(content, LastUpdateCartoonListRecord.Result.class);

                        // The stored content is parsed from JSON on every bind. A row whose
                        // content does not parse to a Result is returned without binding.
                        if (result == null) {
                            return convertView;
                        }
                        holder.iv_cover_add.setVisibility(View.GONE);
                        holder.iv_cover.setVisibility(View.VISIBLE);
                        holder.tv_update.setVisibility(View.VISIBLE);
                        // Only an imgUrl containing "http" is loaded; otherwise the holder image
                        // replaces any cover left by a recycled view. Without a read record the
                        // last ImageLoader argument is 0, otherwise it is the row's chenRenCode.
                        if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {

                            if (readBean == null) {
                                ImageLoader.loadImage(parent.getContext(), result.imgUrl,
                                        R.drawable.ic_holder1, holder.iv_cover, 0);

                            } else {
                                ImageLoader.loadImage(parent.getContext(), result.imgUrl,
                                        R.drawable.ic_holder1, holder.iv_cover, readBean.chenRenCode);
                            }
                        } else {
                            holder.iv_cover.setImageResource(R.drawable.ic_holder1);
                        }

                        String cartoonName = "";
                        if (!TextUtils.isEmpty(result.name)) {
                            cartoonName = result.name;
                            holder.tv_name.setVisibility(View.VISIBLE);
                            holder.tv_name.setText(AppResUtils.localizeText(LocalCartoonActivity.this, cartoonName));
                        } else {
                            holder.tv_name.setVisibility(View.GONE);
                        }

                        String cartoonContent = "";
                        if (!TextUtils.isEmpty(result.articleName)) {
                            cartoonContent = getResources().getString(R.string.updateto) + " " + AppResUtils.localizeText(LocalCartoonActivity.this, result.articleName);
                            holder.tv_update.setText(cartoonContent);
                        } else {

                            // The empty text clears an update line left by a recycled view.
                            holder.tv_update.setText(cartoonContent);
                        }

                        // The badge shows how far the stored "local" + id count is ahead of
                        // totalCounts: totalCounts "12" with a stored 20 shows "8", and with 25
                        // shows "10+". totalCounts must be a decimal integer string, or
                        // Integer.parseInt throws NumberFormatException.
                        if (readBean != null && Integer.parseInt(readBean.totalCounts) < PrefUtil.getInt("local" + result.id)) {
                            holder.tv_count.setVisibility(View.VISIBLE);
                            holder.tv_count.setText(PrefUtil.getInt("local" + result.id) - Integer.parseInt(readBean.totalCounts) > 10 ?
                                            "10+" : (PrefUtil.getInt("local" + result.id) - Integer.parseInt(readBean.totalCounts)) + "");
                        } else {
                            holder.tv_count.setVisibility(View.GONE);
                        }

                        holder.iv_state.setVisibility(editMode ? View.VISIBLE : View.GONE);
                        // On bind, the check mark follows the selected positions.
                        if (selectedPositions.contains(position + "")) {
                            holder.iv_state.setSelected(true);
                        } else {
                            holder.iv_state.setSelected(false);
                        }

                        // The animation is cleared first so a recycled tile does not keep rotating
                        // once edit mode ends.
                        holder.fl_root.clearAnimation();
                        if (editMode) {
                            holder.fl_root.setAnimation(AnimationUtils.loadAnimation(LocalCartoonActivity.this, R.anim.rotate_item_anim));
                        }
                        // The listener captures this bind's position, readBean and result. It is
                        // replaced on every bind, so it matches the row the view currently shows.
                        holder.ll_root.setOnClickListener(new View.OnClickListener() {
                            // 点击事件
                            @Override
                            public void onClick(View v) {
                                if (editMode) {
                                    // A tap in edit mode toggles the selection. position + "" is a
                                    // String, so remove picks the by-value overload instead of
                                    // removing at an index. The new count updates the label and is
                                    // posted as CollectCountEvent.
                                    if (holder.iv_state.isSelected()) {

                                        holder.iv_state.setSelected(false);
                                        selectedCount--;
                                        selectedPositions.remove(position + "");
                                        selectedReadBeans.remove(readBean);

                                        Log.e("main", "clickremove" + ".deleteItemList.size=" + selectedPositions.size());
                                    } else {

                                        holder.iv_state.setSelected(true);
                                        selectedCount++;
                                        selectedPositions.add(position + "");
                                        selectedReadBeans.add(readBean);
                                        Log.e("main", "click" + ".deleteItemList.size=" + selectedPositions.size());
                                    }
                                    xuanxiang_ll.setVisibility(View.VISIBLE);

                                    tv_xuanxiang.setText(AppResUtils.localizeText(LocalCartoonActivity.this, "已选择" + selectedCount + "项"));

                                    EventBus.getDefault().post(new CollectCountEvent(selectedCount));

                                } else {
                                    // Outside edit mode, a tap updates the rack record and then
                                    // opens the reader. It passes the stored "local" + id count
                                    // when that exceeds totalCounts, otherwise totalCounts itself;
                                    // totalCounts "12" with a stored 20 opens with "20". Rows
                                    // without a read record ignore the tap.
                                    if (readBean != null) {
                                        rackDao.update(rackBean);
                                        if(Integer.parseInt(readBean.totalCounts) < PrefUtil.getInt("local" + result.id)){

                                            openCartoonRead(result.id, result.name,
                                                    "" + PrefUtil.getInt("local"+result.id),
                                                    readBean.chenRenCode, result);
                                        }else {
                                            openCartoonRead(result.id, result.name,
                                                    readBean.totalCounts,
                                                    readBean.chenRenCode, result);
                                        }
                                    }
                                }
                            }
                        });
                        holder.ll_root.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                return enterEditMode(view);
                            }
                        });
                    } else {
                        // The add tile resets every child a cartoon tile may have left visible,
                        // since this view can be recycled from one.
                        holder.fl_root.clearAnimation();
                        holder.iv_cover_add.setVisibility(View.VISIBLE);
                        holder.iv_cover.setVisibility(View.GONE);
                        holder.iv_state.setVisibility(View.GONE);
                        holder.tv_count.setVisibility(View.GONE);
                        holder.iv_cover_add.setImageResource(R.drawable.shujia_add);
                        holder.tv_name.setVisibility(View.GONE);
                        holder.tv_update.setVisibility(View.GONE);
                        holder.ll_root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Posts AddShelfEvent, EditModeEvent and CollectActionEvent, then
                                // sets result code 1234 and closes this screen.
                                EventBus.getDefault().post(new AddShelfEvent(AddShelfEvent.TYPE_EXIT));
                                EventBus.getDefault().post(new EditModeEvent(EditModeEvent.TYPE_EXIT));
                                EventBus.getDefault().post(new CollectActionEvent(1));
                                setResult(1234);
                                finish();
                            }
                        });

                    }
                    break;
            }

            return convertView;
        }
    }

    /**
     * Holder
     */
    private static class CartoonViewHolder {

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

        /**
         * Bound to R.id.tv_num and used for the update line.
         */
        @ViewInject(id = R.id.tv_num)
        TextView tv_update;

        @ViewInject(id = R.id.iv_state)
        ImageView iv_state;

        @ViewInject(id = R.id.tv_count)
        TextView tv_count;

        /**
         * Fills the annotated fields from the given view, so the holder must be built from a
         * local_cartoon_item view.
         */
        CartoonViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }


    /**
     * ThreadMode.MAIN delivers on the main thread, so views can be touched and activities started
     * here. Only TYPE_CLICK is handled: clickPosition 0 deletes, 1 opens details and 2 shares.
     * Details and share need exactly one selected row and show a toast otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalShowOrHideEvent(ShowOrHideEvent showOrHideEvent) {
        Log.e("main","showOrHideEvent.type=" + showOrHideEvent.type + ",,showOrHideEvent.CLICK_POSITION=" + showOrHideEvent.clickPosition);
        if (showOrHideEvent.type == EditModeEvent.TYPE_CLICK) {
            if (showOrHideEvent.clickPosition == 0) {
                if (selectedPositions.size() != 0) {
                    // Passes selectedPositions itself; deleteSelected finishes its loop before
                    // exitEditMode clears the list.
                    deleteSelected(selectedPositions);
                } else {
                    Toast.makeText(LocalCartoonActivity.this, R.string.delete_toast, Toast.LENGTH_SHORT).show();
                }
            } else if (showOrHideEvent.clickPosition == 1) {  //详情
                if (selectedPositions.size() == 0) {
                    Toast.makeText(LocalCartoonActivity.this, R.string.xiangqing_toast, Toast.LENGTH_SHORT).show();
                } else if (selectedPositions.size() > 1) {
                    Toast.makeText(LocalCartoonActivity.this, R.string.xiangqing_toast1, Toast.LENGTH_SHORT).show();
                } else {
                    // The single selected index is parsed back to an int to reach the row. The
                    // Result goes to CartoonInfoAndCatalogActivity with the chenRenCode of the
                    // paired entry in selectedReadBeans.
                    LocalRackBean item = (LocalRackBean) items.get(Integer.parseInt(selectedPositions.get(0))).object;
                    final ReadPositionBean readBean = item.cartoonReadBean;
                    String content = item.rackBean.cartoonContent;
                    LastUpdateCartoonListRecord.Result result
                            = GsonHolder.getGson().fromJson(content, LastUpdateCartoonListRecord.Result.class);
                    Intent intent = new Intent(LocalCartoonActivity.this, CartoonInfoAndCatalogActivity.class);
                    intent.putExtra("result", result);
                    intent.putExtra("chenren_code", selectedReadBeans.get(0).chenRenCode);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_pre_in,
                            R.anim.trans_pre_out);
                    // Edit mode ends after the new screen starts, which also clears the selection.
                    exitEditMode();
                }
            } else if (showOrHideEvent.clickPosition == 2) {//分享
                if (selectedPositions.size() == 0) {
                    Toast.makeText(LocalCartoonActivity.this, R.string.fenxiang_toast, Toast.LENGTH_SHORT).show();
                } else if (selectedPositions.size() > 1) {
                    Toast.makeText(LocalCartoonActivity.this, R.string.fenxiang_toast1, Toast.LENGTH_SHORT).show();
                } else {
                    // Share takes chenRenCode from the row's own read record and localizes name
                    // and longDesc with localizeTextQuiet.
                    LocalRackBean item = (LocalRackBean) items.get(Integer.parseInt(selectedPositions.get(0))).object;
                    final ReadPositionBean readBean = item.cartoonReadBean;
                    String content = item.rackBean.cartoonContent;
                    LastUpdateCartoonListRecord.Result result
                            = GsonHolder.getGson().fromJson(content, LastUpdateCartoonListRecord.Result.class);

                    ShareUtils.shareCartoon(LocalCartoonActivity.this,
                            AppResUtils.localizeTextQuiet(LocalCartoonActivity.this, result.name),
                            AppResUtils.localizeTextQuiet(LocalCartoonActivity.this, result.longDesc),
                            result.imgUrl, result.id, readBean.chenRenCode);
                    exitEditMode();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(CartoonUpdateEvent messageEvent) {
        // Reads the event's cartoonId and only logs; the list is left unchanged.
        String Cartoonid = messageEvent.cartoonId;
        Log.e("main","cartoonid");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectSizeEvent(CollectCountEvent selectedCountEvent) {
        // Receives the CollectCountEvent posted by this activity's own selection code and passes
        // the count to the tab host.
        local_tabhost.setTabsEnabledState(selectedCountEvent.count);
    }
}
