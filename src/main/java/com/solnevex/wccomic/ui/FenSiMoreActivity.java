/*
 * Shows a four-column grid of the users listed for the user id passed in the intent extra "id",
 * fetched in pages of 20. A pull-to-refresh, which initView also starts automatically, clears the
 * cursor and loads the first page. Load-more sends the attentionId of the last kept user as the
 * cursor for the next page. Both paths fill the shared users list that UserAdapter draws, and that
 * list holds either user items or one placeholder item. Each response is stripped of entries
 * without a userId before use. An empty refresh shows the placeholder, and an empty load-more
 * marks the end of the data.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.model.record.FenSiUsersRecord;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.wedjet.RoundImageView;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshController;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FenSiMoreActivity extends BaseActivity {
    private String userId;//当前页面用户的Id
    @ViewInject(id=R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(id=R.id.listview)
    private GridView listview;
    private UserAdapter userAdapter;
    /**
     * Sent to the server as the string "20".
     */
    private int pageSize=20;
    /**
     * Paging cursor; the empty string asks for the first page, and onRefresh resets it to that.
     */
    private String lastAttentionId = "";
    /**
     * Shared between the response handlers and UserAdapter; it holds either user items or a single
     * ITEM_NO_DATA item.
     */
    private List<ListItem> users = new ArrayList<>();

    private void readArguments(){
        this.userId=getIntent().getStringExtra("id");
    }

    /**
     * Only the load animation is stopped; the list and cursor stay as they were, so the next
     * load-more asks for the same page again.
     */
    private void onMoreError(VolleyError error){
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        refreshLayout.finishLoadMore();
    }

    private void onMoreLoaded(FenSiUsersRecord record)
    {
        // Failure stops the animation without setting no-more-data, so the user can pull up again
        // to retry.
        if (record==null||1000!=record.code) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            refreshLayout.finishLoadMore();
            return;
        }
        // An empty page ends paging with finishLoadMoreWithNoMoreData; only onRefresh turns
        // load-more back on, through setNoMoreData(false).
        if (record.result==null||record.result.size()<=0)
        {
            ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            finishLoading();
            return;
        }
        List<FenSiUsersRecord.Result> results= filterValidUsers(record.result);
        // If every entry lacked a userId, the page is treated like an empty one and paging ends.
        if (results==null||results.size()<=0)
        {
            finishLoading();
            return;
        }
        refreshLayout.finishLoadMore();
        // The cursor is the last valid entry, so if 20 entries arrive and the last two have no
        // userId, the next request starts after the 18th entry's attentionId.
        lastAttentionId=results.get(results.size()-1).attentionId;
        // A placeholder left by a failed refresh is removed first so it does not stay above the
        // appended users.
        if (!users.isEmpty()&&users.get(0).type==ListItem.ITEM_NO_DATA) {
            users.clear();
        }
        for (FenSiUsersRecord.Result result:results){
            this.users.add(new ListItem(ListItem.ITEM_USER,result));
        }
        this.userAdapter.notifyDataSetChanged();
    }

    private void onLoadMore(RefreshController controller){
        requestMore();
    }

    private void initView(){
        refreshLayout.setHeaderHeight(70f);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                FenSiMoreActivity.this.onRefresh(refreshLayout);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                FenSiMoreActivity.this.onLoadMore(refreshLayout);
            }
        });
        // Four columns, which matches the division by 4 in UserAdapter.itemSize.
        listview.setNumColumns(4);
        this.userAdapter = new UserAdapter();
        listview.setAdapter(userAdapter);
        // This fires the refresh listener, so the first page loads without a pull.
        refreshLayout.autoRefresh(200,10,1f);
    }

    private void onRefreshError(VolleyError error){
        // Finishing the refresh first stops the header animation on every outcome, including the
        // early returns below.
        this.refreshLayout.finishRefresh();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        this.showEmpty();
    }

    private void onRefreshLoaded(FenSiUsersRecord record){
        this.refreshLayout.finishRefresh();
        if (record==null||1000!=record.code) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            this.showEmpty();
            return;
        }
        if (record.result==null||record.result.size()<=0)
        {
            this.showEmpty();
            return;
        }
        List<FenSiUsersRecord.Result> results=filterValidUsers(record.result);
        if (results==null||results.size()<=0)
        {
            this.showEmpty();
            return;
        }
        lastAttentionId=results.get(results.size()-1).attentionId;
        // A refresh replaces the whole list, including any placeholder, rather than appending.
        users.clear();
        for (FenSiUsersRecord.Result result:results){
            this.users.add(new ListItem(ListItem.ITEM_USER,result));
        }
        this.userAdapter.notifyDataSetChanged();
    }

    /**
     * Filters in place: iterator.remove alters the list that was passed in, and that same instance
     * is returned, so the list must support removal. Only non-null entries with a non-empty userId
     * survive, so [A with userId "1", null, B with userId ""] becomes [A].
     */
    private List<FenSiUsersRecord.Result> filterValidUsers(List<FenSiUsersRecord.Result> unfilterUsers){
        List<FenSiUsersRecord.Result> userList=unfilterUsers;
        Iterator<FenSiUsersRecord.Result> iterator = userList.iterator();
        while (iterator.hasNext()) {
            FenSiUsersRecord.Result user = iterator.next();
            if (user!=null&&!TextUtils.isEmpty(user.userId))continue;
            iterator.remove();
        }
        return userList;
    }

    private void onRefresh(RefreshController controller){
        // Re-enables load-more in case an earlier empty page ended it, and the empty cursor makes
        // the request fetch the first page.
        controller.setNoMoreData(false);
        lastAttentionId="";
        requestUsers();
    }

    private void requestUsers()
    {
        // Built like requestMore, but its replies go to the refresh handlers, which replace the
        // list instead of appending.
        ApiRequest2<FenSiUsersRecord> request = new ApiRequest2<>(false,
                FenSiUsersRecord.Input.buildInput(userId, pageSize+"", lastAttentionId),
                fensiUsersRecord -> onRefreshLoaded(fensiUsersRecord),
                volleyError -> onRefreshError(volleyError));
        RequestManager.request(request);
    }

    /**
     * Replaces any users with one placeholder item, which the adapter draws as the no-data text.
     */
    private void showEmpty(){
        users.clear();
        users.add(new ListItem(ListItem.ITEM_NO_DATA,null));
        this.userAdapter.notifyDataSetChanged();
    }

    private void requestMore()
    {
        // Uses the cursor left by the last successful page; replies are appended by onMoreLoaded.
        ApiRequest2<FenSiUsersRecord> request = new ApiRequest2<>(false,
                FenSiUsersRecord.Input.buildInput(userId, pageSize+"", lastAttentionId),
                fensiUsersRecord -> onMoreLoaded(fensiUsersRecord),
                volleyError -> onMoreError(volleyError));
        RequestManager.request(request);
    }

    private void finishLoading() {
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.RED_THEME, R.layout.cartoon_users_activity);
        // readArguments runs before initView, so userId is set before the automatic refresh sends
        // its request.
        readArguments();
        initView();
    }
    static class NoDataViewHolder {
        @ViewInject(id = R.id.tv_no_data)
        TextView tv_no_data;

        public NoDataViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }
    static class UserViewHolder {
        @ViewInject(id = R.id.iv_head)
        RoundImageView iv_head;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.iv_state)
        ImageView iv_state;

        public UserViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }
    /**
     * type is one of the two constants, which are also the adapter's view types; data is a
     * FenSiUsersRecord.Result for ITEM_USER and null for ITEM_NO_DATA.
     */
    public static class ListItem {
        public static final int ITEM_USER = 0;
        public static final int ITEM_NO_DATA = 1;
        public int type;
        public Object data;

        public ListItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    class UserAdapter extends BaseAdapter {
        /**
         * Side of each avatar: the screen width minus 100 dp, split over the 4 columns. For
         * example, a 1080 px screen where 100 dp is 300 px gives (1080 - 300) / 4 = 195 px.
         */
        private int itemSize = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(100)) / 4;

        public ListItem getItemAt(int position) {
            return users.get(position);
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // ListItem.type is returned directly as the view type, so it must stay within 0..1 to
            // match getViewTypeCount.
            return getItemAt(position).type;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserViewHolder viewHolder = null;
            NoDataViewHolder noDataViewHolder=null;
            // Recycled views are handed back per view type, so the tag cast in each branch matches
            // the holder created for that type.
            switch (getItemViewType(position)) {
                case ListItem.ITEM_USER:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartooninfo_user_item2,null);
                        viewHolder = new UserViewHolder(convertView);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (UserViewHolder) convertView.getTag();
                    }
                    // ITEM_USER items always carry a Result, which makes this cast hold.
                    final FenSiUsersRecord.Result user = (FenSiUsersRecord.Result) users.get(position).data;
                    // This cast assumes the avatar's parent in cartooninfo_user_item2 is a
                    // FrameLayout.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.iv_head.getLayoutParams();
                    layoutParams.height = itemSize;
                    layoutParams.width = itemSize;
                    viewHolder.iv_head.setLayoutParams(layoutParams);
                    // A sex value of 1 shows the man icon, and any other value shows the woman
                    // icon.
                    viewHolder.iv_state.setBackgroundResource(user.sex==1? R.drawable.ic_man:R.drawable.ic_woman);
                    if (!TextUtils.isEmpty(user.headImg)) {
                        ImageLoader.loadImage(parent.getContext(),
                                user.headImg,
                                R.drawable.ic_defult_header, viewHolder.iv_head, 0);
                    } else {
                        viewHolder.iv_head.setImageResource(R.drawable.ic_defult_header);
                    }
                    viewHolder.tv_name.setText(AppResUtils.localizeText(FenSiMoreActivity.this, user.nickName));
                    // The listener is set on every bind, so a recycled cell opens the user it
                    // currently shows.
                    viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserDetail(user, v);
                        }
                    });
                    break;
                case ListItem.ITEM_NO_DATA:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_holder_item, null);
                        noDataViewHolder = new NoDataViewHolder(convertView);
                        convertView.setTag(noDataViewHolder);
                    } else {
                        noDataViewHolder = (NoDataViewHolder) convertView.getTag();
                    }
                    String string = getResources().getString(R.string.nobodyshoucang);
                    noDataViewHolder.tv_no_data.setText(string);
                    break;
            }
            return convertView;
        }

        private void openUserDetail(FenSiUsersRecord.Result user, View view) {
            // Extras go as key/value string pairs, so sex is converted with +"" before it is
            // passed.
            CartoonNavigator.startActivity(FenSiMoreActivity.this, UserDetailActivity.class,
                    "userId", user.userId,
                    "name", user.nickName,
                    "sex", user.sex+"",
                    "headImg", user.headImg);
        }
    }
}
