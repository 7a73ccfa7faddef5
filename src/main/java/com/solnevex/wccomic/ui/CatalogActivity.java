/*
 * Lists a cartoon's chapters in pages of 20 and lets the title-bar menu flip their order.
 * Refreshes and load-more both go through requestPage. Its reply reaches onPageLoaded tagged with
 * the start offset and the sort it was asked under. A start of 0 replaces the list and takes the
 * chapter total; any other start appends. The chapter list, sort and chapterCounts are shared by
 * the adapter, the menu and openChapter, so the index sent to the reader depends on the order the
 * list is in when it is tapped.
 */
package com.solnevex.wccomic.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.CatalogListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A cartoon's chapters, paged, in the order picked from the title bar: sort "1" newest first (as
 * the detail screens ask), "0" oldest first. Extras: cartoonId, name, chenren_code (1 = HW), result (optional). A chapter
 * opens the reader at its index (1 = oldest).
 */
public class CatalogActivity extends BaseActivity {

    @ViewInject(id = R.id.listview)
    private ListView listview;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    /**
     * Page length sent with every request; a reply shorter than this marks the end of the list.
     */
    private int pageSize = 20;
    private String cartoonId;
    private String name;
    private int chenrenCode;
    private LastUpdateCartoonListRecord.Result cartoon;
    /**
     * Holds "1" or "0"; the menu handler flips between them, and the request and index code read
     * it.
     */
    private String sort = "1";
    /**
     * Total chapters from the last first-page reply, used to turn a list position into a reader
     * index when the list is newest first.
     */
    private int chapterCounts;
    private List<CatalogListRecord.Result> chapters = new ArrayList<>();
    private ChapterAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cartoonId = getIntent().getStringExtra("cartoonId");
        name = getIntent().getStringExtra("name");
        chenrenCode = getIntent().getIntExtra("chenren_code", 0);
        // Null when the extra is absent; it is passed on unchanged to the reader.
        cartoon = (LastUpdateCartoonListRecord.Result) getIntent().getSerializableExtra("result");
        initContentView(ThemeStyle.RED_THEME, R.layout.update_list_activity);
        setBackText(getResources().getString(R.string.tv_back));
        setTitleText(AppResUtils.localizeText(this, name));
        // Must come after initContentView, which creates the title bar's right area that the menu
        // item is added to.
        showSortMenu();

        adapter = new ChapterAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener((parent, view, position, id) -> openChapter(position));
        refreshLayout.setOnRefreshListener(refreshController -> requestPage(0));
        // Load-more asks from the count already held, so after two full pages the next start is
        // 40.
        refreshLayout.setOnLoadMoreListener(refreshController -> requestPage(chapters.size()));
        // Starts the first load by running the refresh listener, which requests start 0.
        refreshLayout.autoRefresh(200, 100, 1.0F);
    }

    /** The menu names the order shown; a tap reverses it. */
    private void showSortMenu() {
        setRightMenus(Collections.singletonList(getResources().getString("1".equals(sort) ? R.string.daoxu : R.string.zhengxu)), position -> {
            sort = "0".equals(sort) ? "1" : "0";
            // Removes the label this method added last, so the one re-added below replaces it
            // instead of stacking a second item.
            titleRightView.removeViewAt(titleRightView.getChildCount() - 1);
            showSortMenu();
            // Clears the rows at once so chapters of the old order are not shown or tapped while
            // the new first page loads.
            chapters.clear();
            adapter.notifyDataSetChanged();
            requestPage(0);
        });
    }

    private void requestPage(int start) {
        // Captured so the reply can be checked against the sort in force when it arrives.
        String order = sort;
        // The HW input is picked only for chenren_code 1; both inputs send start and page size as
        // strings.
        ApiRequest<CatalogListRecord> input = chenrenCode == 1
                ? CatalogListRecord.InputHW.buildInput(cartoonId, "" + start, "" + pageSize, order)
                : CatalogListRecord.Input.buildInput(cartoonId, "" + start, "" + pageSize, order);
        RequestManager.request(new ApiRequest2<>(false, input, record -> onPageLoaded(record, start, order), error -> {
            finishLoading(start);
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }));
    }

    private void finishLoading(int start) {
        if (start == 0) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /** A page asked for in the other order is dropped. */
    private void onPageLoaded(CatalogListRecord record, int start, String order) {
        // Stops the spinner before any check, so even a dropped or failed reply ends the refresh
        // or load-more.
        finishLoading(start);
        if (!order.equals(sort)) {
            return;
        }
        // Codes 1000 and 1001 both count as success; a null record or any other code shows the
        // failure toast and leaves the list as it was.
        if (record == null || (record.code != 1000 && record.code != 1001)) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            return;
        }
        // A null result is handled as an empty page, so the steps below still run.
        List<CatalogListRecord.Result> page = record.result == null ? new ArrayList<>() : record.result;
        if (start == 0) {
            chapters.clear();
            // The total is taken from first pages only; appended pages keep it.
            chapterCounts = record.chapterCounts;
            if (page.isEmpty()) {
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        }
        chapters.addAll(page);
        adapter.notifyDataSetChanged();
        // A page of 12 against a size of 20 ends load-more; a full page of 20 leaves it on.
        refreshLayout.setNoMoreData(page.size() < pageSize);
    }

    private void openChapter(int position) {
        CatalogListRecord.Result chapter = chapters.get(position);
        // Newest first maps position 0 to chapterCounts: with 50 chapters, position 0 gives 50 and
        // position 3 gives 47. Oldest first gives position + 1.
        int index = "1".equals(sort) ? chapterCounts - position : position + 1;
        CartoonNavigator.startActivity(this, CartoonReadActivity.class, "type", "0", "cartoonId", cartoonId,
                "articleId", chapter.articleId, "currentIndex", "" + index, "size", "" + chapterCounts, "name", name,
                "titleName", chapter.articleName, "chenren_code", chenrenCode, cartoon);
    }

    private class ChapterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return chapters.size();
        }

        @Override
        public Object getItem(int position) {
            return chapters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The root of simple_list_item_1 is a TextView, which is why the row is cast to
                // one below.
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) convertView).setText(AppResUtils.localizeText(CatalogActivity.this, chapters.get(position).articleName));
            return convertView;
        }
    }
}
