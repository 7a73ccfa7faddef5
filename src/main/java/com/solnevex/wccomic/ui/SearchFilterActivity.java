/*
 * Shows a paged list of comics that match a name, label or author passed in the launching intent,
 * and opens a detail screen when an entry is tapped. The pull-to-refresh layout drives all
 * loading. A refresh resets page to 1, requests offset 0 and replaces results. Each load-more
 * requests offset pageSize * page and appends to results. The intent extra "code" becomes
 * listType, which picks between the InputHW and Input request builders and their matching
 * callbacks, and is also passed to the image loader and the detail screen. Each response goes
 * through removeInvalidResults before the adapter renders it in recycled book_item rows.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.model.record.SearchFilterRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchFilterActivity extends BaseActivity {

    @ViewInject(id = R.id.listview)
    private ListView listview;
    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    /**
     * Used both as the requested page size and as the threshold for more data: a response with
     * fewer than 20 raw entries ends paging.
     */
    private int pageSize = 20;
    /**
     * Counts the pages already loaded; it is reset to 1 on refresh and grows by one after each
     * load-more that appends entries.
     */
    private int page = 1;
    /**
     * Shared by the adapter and the response callbacks; a refresh swaps in a new list and a
     * load-more appends to it, each followed by notifyDataSetChanged.
     */
    private List<LastUpdateCartoonListRecord.Result> results = new ArrayList<>();

    String title = "";
    String cartoonName = "";
    String label = "";
    String author = "";
    /**
     * A value of 1 selects the InputHW request variant; any other value, including the default 0
     * when the extra is absent, uses Input.
     */
    int listType = 0;

    private SearchFilterActivity.ResultAdapter adapter;
    private class ResultAdapter extends BaseAdapter {
        /**
         * Reads straight from the activity's results field, so the adapter always shows whatever
         * list that field currently holds.
         */
        public LastUpdateCartoonListRecord.Result getResult(int position){
            return results.get(position);
        }

        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
        }

        @Override
        public Object getItem(int position) {
            return getResult(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; taps are resolved by position in openCartoonInfo instead.
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchFilterActivity.ResultViewHolder holder;
            // A row is inflated and its holder stored as the tag only when no recycled view is
            // offered; otherwise the saved holder is reused rather than injecting the views again.
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item,null);
                holder = new SearchFilterActivity.ResultViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (SearchFilterActivity.ResultViewHolder) convertView.getTag();
            }
            LastUpdateCartoonListRecord.Result result = getResult(position);

            // Each text field is written when it is non-empty and cleared when its value is empty.
            if (!TextUtils.isEmpty(result.name)) {
                holder.tv_name.setText(AppResUtils.localizeText(SearchFilterActivity.this, result.name));
            } else {
                holder.tv_name.setText("");
            }
            if (!TextUtils.isEmpty(result.articleName) && SearchFilterActivity.this.getResources() != null){
                holder.tv_num.setText(getResources().getString(R.string.updateto) + AppResUtils.localizeText(SearchFilterActivity.this, result.articleName));
            } else {
                holder.tv_num.setText("");
            }
            // Only URLs containing "http" go to the image loader, with listType as its last
            // argument; anything else shows the placeholder directly.
            if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {
                ImageLoader.loadImage(SearchFilterActivity.this, result.imgUrl,R.drawable.ic_holder1, holder.iv_cover, listType);
            } else {
                holder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }
            if (!TextUtils.isEmpty(result.author) && SearchFilterActivity.this.getResources() != null) {
                holder.tv_author_name.setText((SearchFilterActivity.this.getResources().getString(R.string.author) + " : " +AppResUtils.localizeText(SearchFilterActivity.this,result.author)));
            } else {
                holder.tv_author_name.setText("");
            }
            if (!TextUtils.isEmpty(result.longDesc)) {
                holder.tv_desc.setText(HtmlUtils.fromHtml(AppResUtils.localizeText(SearchFilterActivity.this, result.longDesc)));
            } else {
                holder.tv_desc.setText("");
            }
            if (!TextUtils.isEmpty(result.lzStatus) && SearchFilterActivity.this.getResources() != null) {
                // A status of "2" shows the over string; any other non-empty status shows the
                // lianzai string.
                holder.tv_state.setText((getResources().getString(R.string.status) + " : " + AppResUtils.localizeText(SearchFilterActivity.this,"2".equals(result.lzStatus) ? getResources().getString(R.string.over) : getResources().getString(R.string.lianzai))));
            } else {
                holder.tv_state.setText("");
            }
            return convertView;
        }
    }
    private static class ResultViewHolder {

        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;

        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
        @ViewInject(id = R.id.tv_state)
        TextView tv_state;

        @ViewInject(id = R.id.tv_desc)
        TextView tv_desc;
        @ViewInject(id = R.id.tv_author_name)
        TextView tv_author_name;

        ResultViewHolder(View convertView) {
            // Fills the annotated fields from the inflated row by their ids.
            ViewInjector.injectView(this, convertView);
        }

    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout and title are set up so initTitle can use them; a
        // missing string extra stays null, which TextUtils.isEmpty treats as empty.
        cartoonName = getIntent().getStringExtra("cartoonName");
        label = getIntent().getStringExtra("label");
        author = getIntent().getStringExtra("author");
        listType = getIntent().getIntExtra("code",0);
        initContentView(ThemeStyle.WHITE_THEME, R.layout.update_list_activity);
        initTitle();
        setupListView();
    }

    private void initTitle() {
        // Later checks overwrite earlier ones, so author beats label and label beats cartoonName;
        // with label "x" and author "y" the title is "y".
        if (!TextUtils.isEmpty(cartoonName)){
            title = cartoonName;
        }
        if (!TextUtils.isEmpty(label)){
            title = label;
        }
        if (!TextUtils.isEmpty(author)){
            title = author;
        }
        setBackText(getResources().getString(R.string.tv_back));
        setTitleText(AppResUtils.localizeText(this, title));
        titleRightView.setVisibility(View.GONE);
    }

    private void setupListView() {
        adapter = new SearchFilterActivity.ResultAdapter();
        listview.setAdapter(adapter);
        refreshLayout.setHeaderHeight(70.0F);
        // The casts pick the listener interface each method reference implements.
        refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this::onLoadMore);
        listview.setOnItemClickListener((adapterView, view, i, l) -> openCartoonInfo(adapterView, view, i, l));
        // No request is made directly here: the automatic refresh fires the refresh listener,
        // which runs onRefresh and loads the first page.
        refreshLayout.autoRefresh(200, 100, 1.0F);
    }

    /* 打开详情页 */
    private void openCartoonInfo(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes results directly, the same list the adapter renders.
        if (results != null && results.size() > 0){
            LastUpdateCartoonListRecord.Result result = results.get(i);
            if (result != null){
                Intent intent = new Intent(this,CartoonInfoAndCatalogActivity.class);
                // The Result object travels as an intent extra, and listType goes along under
                // chenren_code.
                intent.putExtra("result", result);
                intent.putExtra("chenren_code",listType);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_pre_in,
                        R.anim.trans_pre_out);
            }
        }
    }

    /**
     * 刷新动作回调
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        // Clears a no-more-data state left by an earlier load-more so paging works again after the
        // refresh.
        refreshLayout.setNoMoreData(false);
        // Reset before the request so the next load-more asks for offset pageSize instead of
        // continuing past the old list.
        page = 1;
        requestFirstPage();
    }

    private void requestFirstPage() {
        ApiRequest2<SearchFilterRecord> firstPageRequest = null;
        if (listType == 1){
            // The first page always asks for offset 0; only the builder and the callbacks differ
            // by listType.
            firstPageRequest = new ApiRequest2<>(false, SearchFilterRecord.InputHW.buildInput(cartoonName,label,author,""+pageSize,"0"),
                    this::onFirstPageSuccessHw, this::onFirstPageErrorHw);
        }else{
            firstPageRequest = new ApiRequest2<>(false, SearchFilterRecord.Input.buildInput(cartoonName,label,author,""+pageSize,"0"),
                    this::onFirstPageSuccess, this::onFirstPageError);
        }
        RequestManager.request(firstPageRequest);
    }

    private void onFirstPageError(VolleyError error) {
        // The refresh indicator is finished first so it stops even when no message is shown.
        refreshLayout.finishRefresh();
        if (getResources() != null){
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    private void onFirstPageSuccess(SearchFilterRecord record) {
        refreshLayout.finishRefresh();
        // Both 1000 and 1001 are accepted here, unlike load-more, where 1001 means the end of
        // data.
        if (record != null && (1000 == record.code || 1001 == record.code)) {
            if (record.result != null && record.result.size() > 0) {
                int serverCount = record.result.size();
                List<LastUpdateCartoonListRecord.Result> list = removeInvalidResults(record.result);
                // When every entry is dropped, the previous results and paging state stay as they
                // were.
                if (list.size() > 0) {
                    results = list;
                    adapter.notifyDataSetChanged();
                    // The count is taken before invalid entries are removed, so a full server
                    // page keeps load-more enabled even when an entry is dropped.
                    if (serverCount < pageSize) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            } else {
                if (getResources() != null){
                    ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
                }
            }
        } else {
            if (getResources() != null){
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
        }
    }
    private void onFirstPageErrorHw(VolleyError error) {
        refreshLayout.finishRefresh();
        if (getResources() != null){
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    private void onFirstPageSuccessHw(SearchFilterRecord record) {
        // Same handling as onFirstPageSuccess, for the InputHW request.
        refreshLayout.finishRefresh();
        if (record != null && (1000 == record.code || 1001 == record.code)) {
            if (record.result != null && record.result.size() > 0) {
                int serverCount = record.result.size();
                List<LastUpdateCartoonListRecord.Result> list = removeInvalidResults(record.result);
                if (list.size() > 0) {
                    results = list;
                    adapter.notifyDataSetChanged();
                    if (serverCount < pageSize) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            } else {
                if (getResources() != null){
                    ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
                }
            }
        } else {
            if (getResources() != null){
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
        }
    }

    /**
     * 加载更多动作回调
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        requestNextPage();
    }

    private void requestNextPage() {
        ApiRequest2<SearchFilterRecord> request = null;
        if (listType == 1){
            // The offset is pageSize * page: with page 1 it is 20, after one successful load-more
            // page is 2 and the offset is 40.
            request = new ApiRequest2<>(false, SearchFilterRecord.InputHW.buildInput(cartoonName,label,author,""+pageSize,""+(pageSize * page)),
                    this::onLoadMoreSuccessHw, this::onLoadMoreErrorHw);
        }else{
            request = new ApiRequest2<>(false, SearchFilterRecord.Input.buildInput(cartoonName,label,author,""+pageSize,""+(pageSize * page)),
                    this::onLoadMoreSuccess, this::onLoadMoreError);
        }
        RequestManager.request(request);
    }

    private void onLoadMoreErrorHw(VolleyError error) {
        // page is left unchanged on failure, so the next load-more asks for the same offset again.
        refreshLayout.finishLoadMore();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void onLoadMoreSuccessHw(SearchFilterRecord record) {
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                int serverCount = record.result.size();
                List<LastUpdateCartoonListRecord.Result> list = removeInvalidResults(record.result);
                if (list.size() > 0) {
                    results.addAll(list);
                    // page grows only when at least one valid entry was appended, so the next
                    // offset moves on by pageSize.
                    page++;
                    adapter.notifyDataSetChanged();
                    // The test uses the raw server count: a full page of 20 keeps load-more on,
                    // while 19 or fewer ends it.
                    if (serverCount >= pageSize) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    // A page whose entries were all invalid ends paging without a message.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else if (record != null && 1001 == record.code) {
            // Code 1001 marks the end of data when loading more.
            refreshLayout.finishLoadMoreWithNoMoreData();
            ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
        }else {
            // Any other response takes the finishLoadMore() branch, like a network error.
            refreshLayout.finishLoadMore();
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    private void onLoadMoreError(VolleyError error) {
        // As in onLoadMoreErrorHw, the load-more indicator stops and page stays the same.
        refreshLayout.finishLoadMore();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void onLoadMoreSuccess(SearchFilterRecord record) {
        // Same flow as onLoadMoreSuccessHw, for the Input request.
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                int serverCount = record.result.size();
                List<LastUpdateCartoonListRecord.Result> list = removeInvalidResults(record.result);
                if (list.size() > 0) {
                    results.addAll(list);
                    page++;
                    adapter.notifyDataSetChanged();
                    if (serverCount >= pageSize) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else if (record != null && 1001 == record.code) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
        }else {
            refreshLayout.finishLoadMore();
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    /**
     * 移除无效的结果
     */
    private List<LastUpdateCartoonListRecord.Result> removeInvalidResults(List<LastUpdateCartoonListRecord.Result> resultList) {
        // Entries that are null or have an empty id are removed in place through the iterator,
        // which avoids a concurrent modification error, so the returned list is the same object
        // that was passed in and callers can keep the raw size they read beforehand.
        Iterator<LastUpdateCartoonListRecord.Result> iterator = resultList.iterator();
        while (iterator.hasNext()) {
            LastUpdateCartoonListRecord.Result result = iterator.next();
            if (result == null || TextUtils.isEmpty(result.id)) {
                iterator.remove();
            }
        }
        return resultList;
    }
}
