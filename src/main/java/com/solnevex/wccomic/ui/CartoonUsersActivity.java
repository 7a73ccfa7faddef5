/*
 * Shows a four-column grid of the users who favorited the item named by the intent's "id" extra,
 * with the "name" extra as the title. Paging uses a cursor: each request sends pageSize and
 * lastFavoriteId, which a refresh clears and each successful page sets to the favoriteId of its
 * last valid entry. A refresh replaces the users list and a load-more appends to it. Failures or
 * an empty first page replace the list with a single empty-state item. UsersAdapter draws each
 * UserItem by its viewType, and tapping an avatar opens either the login screen or that user's
 * detail screen, depending on a saved account type.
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.CartoonUsersRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.wedjet.RoundImageView;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Desc:   这是漫画详情收藏的用户头像
 */
public class CartoonUsersActivity extends BaseActivity {

    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(id = R.id.listview)
    private GridView listview;

    private int pageSize = 20;
    /**
     * Paging cursor; an empty value asks for the first page.
     */
    private String lastFavoriteId = "";
    /**
     * Id sent with every request; initTitle reads it, and onCreate runs initTitle before
     * initRefresh starts the first request.
     */
    private String requestId;

    /**
     * Holds either user items or a single empty-state item, told apart by UserItem.viewType.
     */
    private List<UserItem> users = new ArrayList<>();
    private UsersAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.RED_THEME, R.layout.cartoon_users_activity);
        initTitle();
        initRefresh();
    }


    /**
     * 过滤掉无效的结果
     */
    private List<CartoonUsersRecord.Result> filterValidUsers(List<CartoonUsersRecord.Result> results) {
        for (Iterator<CartoonUsersRecord.Result> iter = results.iterator(); iter.hasNext(); ) {
            CartoonUsersRecord.Result temp = iter.next();
            // Entries missing userId, nickName or favoriteId are removed; favoriteId matters
            // because the last entry's value becomes the next cursor.
            if (temp == null || TextUtils.isEmpty(temp.userId) || TextUtils.isEmpty(temp.nickName) || TextUtils.isEmpty(temp.favoriteId)) {
                iter.remove();
            }
        }
        return results;
    }

    private void initTitle() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        // Stored for the later requests rather than used here.
        requestId = intent.getStringExtra("id");
        setTitleText(AppResUtils.localizeText(this,name));
    }


    private void onFirstLoadError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        finishRefresh();
    }


    private void onLoadMoreSuccess(CartoonUsersRecord record) {
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<CartoonUsersRecord.Result> result = filterValidUsers(record.result);
                if (result != null && result.size() > 0) {
                    refreshLayout.finishLoadMore();

                    // The cursor moves to the last kept entry, so the next request continues after
                    // it.
                    CartoonUsersRecord.Result tail = result.get(result.size() - 1);
                    lastFavoriteId = tail.favoriteId;

                    // A lone empty-state item left by a failed or empty refresh is removed before
                    // users are added, so the placeholder and users never show together.
                    if (users.size() == 1 && users.get(0).viewType == UserViewHolder.VIEW_TYPE_EMPTY) {
                        users.clear();
                    }
                    for (CartoonUsersRecord.Result aResult : result) {
                        users.add(new UserItem(UserViewHolder.VIEW_TYPE_USER, aResult));
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
            } else {
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
        // Reached on a bad code, an empty result, or when filtering leaves nothing; only the first
        // two show a toast, and all of them end further load-more.
        finishRefresh();
    }

    private void onLoadMore(RefreshController refreshController) {
        requestLoadMore();
    }

    private void initRefresh() {
        refreshLayout.setHeaderHeight(70);
        refreshLayout.setOnRefreshListener(refreshController -> onRefresh(refreshController));
        refreshLayout.setOnLoadMoreListener(refreshController -> onLoadMore(refreshController));

        // Four columns match the divisor used for columnWidth in UsersAdapter.
        listview.setNumColumns(4);
        adapter = new UsersAdapter();
        listview.setAdapter(adapter);

        // Runs after the adapter is attached, so the results that onRefresh fetches have somewhere
        // to show.
        refreshLayout.autoRefresh(200, 10, 1.0f);

    }

    private void onRefreshError(VolleyError error) {
        refreshLayout.finishRefresh();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        showEmptyState();
    }

    private void onRefreshSuccess(CartoonUsersRecord record) {
        // The header is closed first, so every outcome below stops the spinner.
        refreshLayout.finishRefresh();
        // success
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<CartoonUsersRecord.Result> result = filterValidUsers(record.result);
                if (result != null && result.size() > 0) {
                    CartoonUsersRecord.Result tail = result.get(result.size() - 1);
                    lastFavoriteId = tail.favoriteId;

                    /*remove all previous results*/
                    users.clear();

                    /*load the results to the list*/
                    for (CartoonUsersRecord.Result aResult : result) {
                        users.add(new UserItem(UserViewHolder.VIEW_TYPE_USER, aResult));
                    }

                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            // fail
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
        // Reached on a bad code, an empty result, or when filtering leaves nothing; only a bad
        // code shows a toast.
        showEmptyState();
    }


    private void onRefresh(RefreshController refreshController) {
        // Turns load-more back on in case an earlier load ended with no more data, and clears the
        // cursor so the first page is fetched.
        refreshController.setNoMoreData(false);
        lastFavoriteId = "";
        requestRefresh();
    }

    private void requestRefresh() {
        RequestManager.request(new ApiRequest2<>(false,
                CartoonUsersRecord.Input.buildInput(requestId, pageSize + "", lastFavoriteId),
                (record) -> onRefreshSuccess(record), (error) -> onRefreshError(error)));
    }

    /**
     * Replaces every item with one empty-state item, so the grid shows the nobody-favorited
     * message instead of old users.
     */
    private void showEmptyState() {
        users.clear();
        users.add(new UserItem(UserViewHolder.VIEW_TYPE_EMPTY, null));
        adapter.notifyDataSetChanged();
    }

    private void requestLoadMore() {
        // Builds the same request as a refresh; only the cursor differs, by then the favoriteId of
        // the last user shown.
        RequestManager.request(new ApiRequest2<>(false,
                CartoonUsersRecord.Input.buildInput(requestId, pageSize + "", lastFavoriteId),
                (record) -> onLoadMoreSuccess(record), (error) -> onFirstLoadError(error)));
    }

    /**
     * Ends load-more and marks that no more data exists; only onRefresh clears that mark.
     */
    private void finishRefresh() {
        refreshLayout.finishLoadMoreWithNoMoreData();
    }


    // --------------------------------------------------------------------------------
    // Users Adapter
    // --------------------------------------------------------------------------------
    static class UserViewHolder {
        /**
         * getViewTypeCount returns 2 for these values, so the grid reuses a view only for the same
         * type, and the tag casts in getView rely on that.
         */
        public static final int VIEW_TYPE_USER = 0;
        public static final int VIEW_TYPE_EMPTY = 1;

        @ViewInject(id = R.id.iv_head)
        RoundImageView iv_head;

        @ViewInject(id = R.id.iv_state)
        ImageView iv_state;

        @ViewInject(id = R.id.tv_name)
        TextView tv_name;

        public UserViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }

    static class EmptyViewHolder {

        @ViewInject(id = R.id.tv_no_data)
        TextView tv_no_data;

        public EmptyViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }


    class UsersAdapter extends BaseAdapter {

        private int columnWidth;

        UsersAdapter() {
            // Each avatar side is a quarter of the screen width left after 100 dp is removed; a
            // 1080 px screen where dpToPx(100) gives 300 yields (1080 - 300) / 4 = 195 px.
            columnWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(100)) / 4;
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            // The branch chooses the layout and the holder type; a recycled view always comes from
            // the same type.
            if (getItemViewType(position) == UserViewHolder.VIEW_TYPE_USER) {   /*view for the user*/
                UserViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartooninfo_user_item2, null);
                    holder = new UserViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (UserViewHolder) convertView.getTag();
                }

                // update user item dynamically
                final CartoonUsersRecord.Result user = (CartoonUsersRecord.Result) users.get(position).payload;

                // The cast expects the avatar's parent in the item layout to be a FrameLayout;
                // setting both sides to columnWidth keeps the avatar square.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.iv_head.getLayoutParams();
                lp.height = columnWidth;
                lp.width = columnWidth;
                holder.iv_head.setLayoutParams(lp);

                // A sex of 1 shows the man icon, and every other value shows the woman icon.
                holder.iv_state.setBackgroundResource((user.sex == 1) ? R.drawable.ic_man : R.drawable.ic_woman);
                if (!TextUtils.isEmpty(user.headImg)) {
                    ImageLoader.loadImage(parent.getContext(), user.headImg, R.drawable.ic_defult_header, holder.iv_head, 0);
                } else {
                    holder.iv_head.setImageResource(R.drawable.ic_defult_header);
                }

                holder.tv_name.setText(AppResUtils.localizeText(CartoonUsersActivity.this,user.nickName));
                // A new listener is set on each bind, so a recycled view opens the user it shows
                // now rather than an earlier one.
                holder.iv_head.setOnClickListener(v -> onAvatarClick(user, v));

            } else {
                EmptyViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_holder_item, null);
                    holder = new EmptyViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (EmptyViewHolder) convertView.getTag();
                }
                holder.tv_no_data.setText(getResources().getString(R.string.nobodyshoucang));
            }
            return convertView;
        }


        private void onAvatarClick(CartoonUsersRecord.Result user, View v) {
            // When the saved account type is "over_sea", the login screen opens with code "0"; any
            // other or missing value opens UserDetailActivity with the user's id, name, sex and
            // avatar URL.
            if(!TextUtils.isEmpty(PrefUtil.getString("user_account_type")) && PrefUtil.getString("user_account_type").equals("over_sea")){
                CartoonNavigator.startActivity(CartoonUsersActivity.this, LoginAndRegistActivity.class,"code","0");
            }else{
                CartoonNavigator.startActivity(CartoonUsersActivity.this, UserDetailActivity.class, "userId",user.userId,
                        "name",user.nickName,"sex", user.sex + "","headImg", user.headImg);
            }

        }

        public UserItem getUserItem(int position) {
            return users.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getUserItem(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Read from the item itself, so getView picks the user layout or the empty-state
            // layout for each position.
            return getUserItem(position).viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }


    // --------------------------------------------------------------------------------
    // misc
    // --------------------------------------------------------------------------------
    public static class UserItem {
        /**
         * Holds VIEW_TYPE_USER or VIEW_TYPE_EMPTY, which decides how payload is cast.
         */
        public int viewType;
        /**
         * A CartoonUsersRecord.Result for user items, and null for the empty-state item.
         */
        public Object payload;

        public UserItem(int viewType, Object payload) {
            this.viewType = viewType;
            this.payload = payload;
        }
    }
}
