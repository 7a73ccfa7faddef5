/*
 * Shows a paged, pull-to-refresh ranking list of cartoons whose period comes from the intent's
 * "type" extra. onCreate maps that type to a title and a request parameter, then initRefresh
 * attaches the adapter and starts an automatic refresh. A refresh asks for the first pageSize
 * items and replaces rankList, while each load-more asks for the next pageSize items from offset
 * pageNum * pageSize and appends them. Both paths drop entries without an id before display.
 * RankAdapter draws rankList as rows, and tapping a row opens that cartoon.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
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
import com.solnevex.wccomic.model.record.HotOrNewCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * desc :更多排行
 */

public class CartoonRankMoreActivity extends BaseActivity{

    @ViewInject(id = R.id.listview)
    private ListView listview;

    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    private RankAdapter adapter;

    /**
     * Number of items asked for in each request, and also the step used to work out the load-more
     * offset.
     */
    private int pageSize = 20;
    /**
     * Count of pages already held: onRefresh resets it to 1 and each non-empty load-more raises
     * it, so requestLoadMore sends offsets 20, 40, 60 and so on after a refresh.
     */
    private int pageNum = 1;
    /**
     * Backing list for RankAdapter: a successful refresh replaces the reference and a load-more
     * appends to it.
     */
    private List<LastUpdateCartoonListRecord.Result> rankList = new ArrayList<>();
    /**
     * Raw "type" extra from the intent, read in onCreate before initRankTitle turns it into a
     * title and a parameter.
     */
    private String rankType = "2";
    /**
     * Value sent with every rank request; initRankTitle sets it from rankType.
     */
    private String rankParam = "2";//排行接口参数

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initRankTitle, which branches on it.
        rankType = getIntent().getStringExtra("type");
        initContentView(ThemeStyle.RED_THEME, R.layout.update_list_activity);
        initRankTitle();
        initRefresh();
    }

    /**
     * 过滤掉无效的结果
     */
    private List<LastUpdateCartoonListRecord.Result> filterValidResults(List<LastUpdateCartoonListRecord.Result> results){
        // Removal goes through the iterator so the loop stays valid; the caller's list itself is
        // changed and then returned.
        for(Iterator<LastUpdateCartoonListRecord.Result> iter = results.iterator(); iter.hasNext();){
            LastUpdateCartoonListRecord.Result temp = iter.next();
            // A null entry or one with an empty id is removed, and every other entry is kept
            // unchanged.
            if(temp == null || TextUtils.isEmpty(temp.id) ){
                iter.remove();
            }
        }
        return results;
    }


    private void initRankTitle() {
        setBackText(getResources().getString(R.string.tv_back));
        // Type "1" sends "5" with the week title and "2" sends "6" with the month title; "3" and
        // any other value send "2", with the total title or the general rank title.
        if(rankType.equals("1")){
            rankParam = "5";
            setTitleText(getResources().getString(R.string.week_rank));
        }else if(rankType.equals("2")){
            rankParam = "6";
            setTitleText(getResources().getString(R.string.month_rank));
        }else if(rankType.equals("3")){
            rankParam = "2";
            setTitleText(getResources().getString(R.string.total_rank));
        }else {
            rankParam = "2";
            setTitleText(getResources().getString(R.string.rank));
        }
    }

    private void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The position indexes rankList directly, which matches the rows because the adapter's
        // getItemAt reads the same list.
        if(rankList != null && rankList.size() >0){
            LastUpdateCartoonListRecord.Result result = rankList.get(position);
            if(result != null){
                CartoonNavigator.openCartoon(this, result, 0);
            }
        }
    }


    private void onLoadMoreError(VolleyError error) {
        refreshLayout.finishLoadMore();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void onLoadMoreSuccess(HotOrNewCartoonListRecord record) {
        // Only code 1000 counts as success; anything else ends the load-more spinner with a
        // failure toast and leaves load-more enabled.
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> result = filterValidResults(record.result);
                // Filtering comes before counting, so a page is judged only on its valid entries.
                if (result.size() > 0) {
                    rankList.addAll(result);
                    // Raised only when entries were appended, so the next offset skips exactly the
                    // pages already held.
                    pageNum++;
                    adapter.notifyDataSetChanged();
                    // Twenty or more valid items keep load-more open; 12 items, for example, are
                    // appended and move pageNum on, then fall through to
                    // finishLoadMoreWithNoMoreData.
                    if(result.size()>=20){
                        refreshLayout.finishLoadMore();
                        return;
                    }
                }
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                // A missing or empty result list ends paging and shows the no-data toast.
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else {
            refreshLayout.finishLoadMore();
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    private void onLoadMore(RefreshController refreshController) {
        requestLoadMore();
    }

    private void initRefresh() {
        adapter = new RankAdapter();
        listview.setAdapter(adapter);
        refreshLayout.setHeaderHeight(70);
        // The listeners are set before autoRefresh so that the refresh it starts reaches onRefresh
        // and loads the first page.
        refreshLayout.setOnRefreshListener(refreshController -> onRefresh(refreshController));
        refreshLayout.setOnLoadMoreListener(refreshController -> onLoadMore(refreshController));
        listview.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        refreshLayout.autoRefresh(200, 100, 1.0f);

    }

    private void onRefreshError(VolleyError error) {
        refreshLayout.finishRefresh();
        if (getResources() != null) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    private void onRefreshSuccess(HotOrNewCartoonListRecord record) {
        // The header is closed first, so every outcome below, a bad code included, stops the
        // spinner.
        refreshLayout.finishRefresh();
        // success
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> result = filterValidResults(record.result);
                // If filtering leaves nothing, the previous rankList and its rows stay on screen
                // and no toast is shown.
                if (result.size() > 0) {
                    // Replaces rather than appends, which drops earlier pages; onRefresh has
                    // already reset pageNum to 1 to match.
                    rankList = result;
                    adapter.notifyDataSetChanged();
                }
            }else{
                if (getResources() != null) {
                    ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
                }
            }
            // fail
        } else {
            if (getResources() != null) {
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
        }
    }


    private void onRefresh(RefreshController refreshController) {
        // Clears an earlier no-more-data state before the first page is requested.
        refreshLayout.setNoMoreData(false);
        // After a first page of pageSize items, the next load-more therefore asks for offset 20.
        pageNum = 1;
        requestRefresh();
    }

    private void requestRefresh() {
        // The first page sends pageSize as the count, an empty offset string and the rank
        // parameter.
        RequestManager.request(new ApiRequest2<>(false,
                HotOrNewCartoonListRecord.Input.buildInput(pageSize + "", "",rankParam),
                (record) -> onRefreshSuccess(record), (error) -> onRefreshError(error)));
    }

    private void requestLoadMore() {
        // The offset is pageNum * pageSize, so pageNum 3 sends "60".
        RequestManager.request(new ApiRequest2<>(false,
                HotOrNewCartoonListRecord.Input.buildInput(pageSize + "", (pageNum * pageSize) + "",rankParam),
                (record) -> onLoadMoreSuccess(record), (error) -> onLoadMoreError(error)));
    }



    // --------------------------------------------------------------------------------
    // Rank Adapter
    // --------------------------------------------------------------------------------

    private static class RankViewHolder {
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_desc)
        TextView tv_desc;
        @ViewInject(id = R.id.tv_author_name)
        TextView tv_author_name;
        @ViewInject(id = R.id.tv_state)
        TextView tv_state;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;

        RankViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }

    /**
     * Reads rankList from the activity on every call, so a list reference replaced in
     * onRefreshSuccess shows after notifyDataSetChanged.
     */
    private class RankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rankList == null ? 0 : rankList.size();
        }

        @Override
        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            RankViewHolder holder;
            // A row is inflated only when none is recycled, and its holder is stored in the view's
            // tag so reuse skips the view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, null);
                holder = new RankViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }
            LastUpdateCartoonListRecord.Result result = getItemAt(position);
            // Each field is written from its source when non-empty, and cleared otherwise.
            if(!TextUtils.isEmpty(result.name)){
                holder.tv_name.setText(AppResUtils.localizeText(CartoonRankMoreActivity.this,result.name ));
            }else{
                holder.tv_name.setText("");
            }
            if(!TextUtils.isEmpty(result.articleName) && getResources()!=null){
                holder.tv_num.setText(getResources().getString(R.string.updateto)+AppResUtils.localizeText(CartoonRankMoreActivity.this,result.articleName ) );
            }else{
                holder.tv_num.setText("");
            }
            // Only URLs containing "http" are loaded; any other value shows the placeholder cover.
            if(!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")){
                ImageLoader.loadImage(parent.getContext(), result.imgUrl, R.drawable.ic_holder1, holder.iv_cover, 0);
            }else{
                holder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }
            if(!TextUtils.isEmpty(result.author) && getResources()!=null){
                holder.tv_author_name.setText(getResources().getString(R.string.author)+" : "+AppResUtils.localizeText(CartoonRankMoreActivity.this,result.author ));
            }else{
                holder.tv_author_name.setText("");
            }
            if(!TextUtils.isEmpty(result.longDesc)){
                holder.tv_desc.setText(HtmlUtils.fromHtml(AppResUtils.localizeText(CartoonRankMoreActivity.this,result.longDesc)));
            }else{
                holder.tv_desc.setText("");
            }
            // An lzStatus of "2" shows the over string and any other non-empty value shows the
            // lianzai string; both go through localizeText before the status prefix is added.
            if(!TextUtils.isEmpty(result.lzStatus) && getResources()!=null){
                holder.tv_state.setText( getResources().getString(R.string.status)+" : "+AppResUtils.localizeText(CartoonRankMoreActivity.this,"2".equals(result.lzStatus)?getResources().getString(R.string.over):getResources().getString(R.string.lianzai)));
            }else{
                holder.tv_state.setText("");
            }
            return convertView;
        }

        public LastUpdateCartoonListRecord.Result getItemAt(int position) {
            return rankList.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

}
