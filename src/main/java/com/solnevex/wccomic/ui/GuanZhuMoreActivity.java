/*
 * Shows, in a four-column grid, the users that the user passed in the "id" extra follows, loaded
 * page by page with an attentionId cursor. A pull-to-refresh resets the cursor and goes through
 * requestFirstPage and onLoadMoreResult, which replace the grid's items. A load-more goes through
 * requestNextPage and onRefreshResult, which append to them. Both paths drop records without a
 * userId, move the cursor to the last kept record, and share the items list that the adapter
 * draws. When a refresh yields nothing, items hold a single placeholder entry, which the next
 * appended page removes first.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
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
import com.solnevex.wccomic.model.record.GuanZhuUsersRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.wedjet.RoundImageView;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GuanZhuMoreActivity extends BaseActivity {
    @ViewInject(id = R.id.listview)
    private GridView listview;

    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    private String userId;
    /**
     * Sent as a string in both requests, so the value 20 goes out as "20".
     */
    private int pageSize = 20;
    // paging cursor: attentionId of the last loaded user
    private String lastAttentionId = "";
    private GuanZhuUsersAdapter adapter;
    /**
     * Backing list for the adapter; it is only cleared and refilled in place, so the adapter
     * always reads the current contents.
     */
    private List<GuanZhuItem> items = new ArrayList<>();

    // type 0 holds a user record, type 1 is the empty placeholder
    public static class GuanZhuItem {
        public int type;
        public Object data;

        public GuanZhuItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Removes null records and records with no userId from the given list in place and returns
     * that same list, so the response's own list is changed too. Example: three records where the
     * second has no userId leave a list of two.
     */
    private List<GuanZhuUsersRecord.Result> filterValidUsers(List<GuanZhuUsersRecord.Result> items) {
        for (Iterator<GuanZhuUsersRecord.Result> iterator = items.iterator(); iterator.hasNext(); ) {
            GuanZhuUsersRecord.Result item = iterator.next();
            if (item == null || TextUtils.isEmpty(item.userId)) {
                iterator.remove();
            }
        }
        return items;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.RED_THEME, R.layout.cartoon_users_activity);

        readIntent();
        setupViews();
    }

    private void readIntent() {
        // Null when the extra is absent; the value is passed unchanged into every request.
        userId = getIntent().getStringExtra("id");
    }

    private void setupViews() {
        refreshLayout.setHeaderHeight(70f);
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout_ -> {
            onRefresh(refreshLayout_);
        });
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout_ -> {
            onLoadMore(refreshLayout_);
        });

        listview.setNumColumns(4);
        adapter = new GuanZhuUsersAdapter();
        listview.setAdapter(adapter);
        // Starts the header refresh once the grid and adapter exist, so the first page arrives
        // through the refresh listener and onRefresh rather than through a separate call.
        refreshLayout.autoRefresh(200, 10, 1.0F);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // Clears a no-more-data state left by an earlier short page, so loading more works again
        // after a refresh.
        refreshLayout.setNoMoreData(false);
        // requestFirstPage sends whatever the cursor holds, so it must be emptied first; otherwise
        // the refresh would send the last loaded user's attentionId.
        lastAttentionId = "";
        requestFirstPage();
    }

    private void requestFirstPage() {
        // Results of this request go to onLoadMoreResult and onLoadMoreError, which replace the
        // grid contents.
        RequestManager.request(new ApiRequest2<>(false, GuanZhuUsersRecord.Input.buildInput(
                userId, "" + pageSize,
                lastAttentionId
        ), result -> {
            onLoadMoreResult(result);
        }, error -> {
            onLoadMoreError(error);
        }));
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        requestNextPage();
    }

    private void requestNextPage() {
        // Sends the cursor left by the previous page, the attentionId of its last kept user;
        // results go to onRefreshResult and onRefreshError, which append.
        RequestManager.request(new ApiRequest2<>(false, GuanZhuUsersRecord.Input.buildInput(
                userId, "" + pageSize,
                lastAttentionId
        ), result -> {
            onRefreshResult(result);
        }, error -> {
            onRefreshError(error);
        }));
    }

    private void onLoadMoreResult(GuanZhuUsersRecord result) {
        // Ends the header animation before any branch, so success, empty and failure all stop it.
        refreshLayout.finishRefresh();

        // Code 1000 counts as success; a null result or any other code shows the access-failed
        // toast and then the placeholder.
        if (result != null && 1000 == result.code) {
            if (result.result != null && result.result.size() > 0) {
                List<GuanZhuUsersRecord.Result> list = filterValidUsers(result.result);
                // The size check catches a page whose every record was dropped, which falls
                // through to the placeholder with no toast.
                if (list != null && list.size() > 0) {
                    // The cursor moves to the last kept record. Example: records A, B, C with B
                    // dropped leave the cursor at C's attentionId.
                    lastAttentionId = list.get(list.size() - 1).attentionId;
                    // Replacing rather than appending also removes a placeholder left by an
                    // earlier empty result.
                    items.clear();
                    for (GuanZhuUsersRecord.Result item : list) {
                        items.add(new GuanZhuItem(0, item));
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }

        // Reached for a successful but empty page, for a page with no valid users, and for a
        // failure code.
        showEmptyState();
    }

    private void onLoadMoreError(VolleyError error) {
        refreshLayout.finishRefresh();
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        showEmptyState();
    }

    /**
     * Replaces every row with one type-1 entry, which the adapter draws as the no-data view.
     */
    private void showEmptyState() {
        items.clear();
        items.add(new GuanZhuItem(1, null));
        adapter.notifyDataSetChanged();
    }

    private void onRefreshResult(GuanZhuUsersRecord result) {
        if (result != null && 1000 == result.code) {
            if (result.result != null && result.result.size() > 0) {
                List<GuanZhuUsersRecord.Result> list = filterValidUsers(result.result);
                if (list != null && list.size() > 0) {
                    // A failed request also ends with this call; an empty or fully filtered page
                    // falls through to stopLoadMore instead.
                    refreshLayout.finishLoadMore();
                    lastAttentionId = list.get(list.size() - 1).attentionId;
                    // Removes the lone placeholder so the appended users do not follow a no-data
                    // row.
                    if (items.size() == 1 && items.get(0).type == 1) items.clear();
                    for (GuanZhuUsersRecord.Result item : list) {
                        items.add(new GuanZhuItem(0, item));
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
            } else {
                // Only an empty or missing result list gets this toast; a page whose records were
                // all filtered out reaches stopLoadMore silently.
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            refreshLayout.finishLoadMore();
            return;
        }

        // Both the empty result and the fully filtered page mark that no more data is available.
        stopLoadMore();
    }

    private void onRefreshError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        // Unlike a failed refresh, a failed load-more keeps the loaded rows and does not show the
        // placeholder.
        refreshLayout.finishLoadMore();
    }

    private void stopLoadMore() {
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    class GuanZhuUsersAdapter extends BaseAdapter {
        // four columns across the screen width minus the side spacing
        private int itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(100)) / 4;

        public GuanZhuItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two item type values, so ListView recycles each row only into a view of
            // the same layout, and the holder casts in getView hold.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            GuanZhuItem item = getItemAt(position);
            return item.type;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            // Any type other than 0 is drawn as the no-data row.
            if (viewType != 0) {
                EmptyViewHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_holder_item, null);
                    holder = new EmptyViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (EmptyViewHolder) convertView.getTag();
                }

                holder.tv_no_data.setText(getResources().getString(R.string.nobodyshoucang));
            } else {
                UserViewHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartooninfo_user_item2, null);
                    holder = new UserViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (UserViewHolder) convertView.getTag();
                }

                final GuanZhuUsersRecord.Result user = (GuanZhuUsersRecord.Result) items.get(position).data;

                // The cast requires the avatar's parent in cartooninfo_user_item2 to be a
                // FrameLayout; the avatar is then sized to a square of itemWidth.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.iv_head.getLayoutParams();
                params.height = itemWidth;
                params.width = itemWidth;
                holder.iv_head.setLayoutParams(params);

                // Sex 1 shows the man icon; every other value, including 0, shows the woman icon.
                holder.iv_state.setBackgroundResource(user.sex == 1 ? R.drawable.ic_man : R.drawable.ic_woman);

                if (!TextUtils.isEmpty(user.headImg)) {
                    // A non-empty URL is loaded with the default header as placeholder; otherwise
                    // the default is set directly, so a recycled view does not keep another user's
                    // image.
                    ImageLoader.loadImage(parent.getContext(), user.headImg, R.drawable.ic_defult_header, holder.iv_head, 0);
                } else {
                    holder.iv_head.setImageResource(R.drawable.ic_defult_header);
                }
                holder.tv_name.setText(AppResUtils.localizeText(GuanZhuMoreActivity.this, user.nickName));

                // Set on every bind, because a recycled view must open the user it now shows, not
                // the one it was created for.
                holder.iv_head.setOnClickListener(v -> {
                    openUserDetail(user, v);
                });
            }
            return convertView;
        }

        private void openUserDetail(GuanZhuUsersRecord.Result user, View v) {
            // Extras go in as key/value pairs, with sex turned into a string.
            CartoonNavigator.startActivity(GuanZhuMoreActivity.this, UserDetailActivity.class,
                    "userId", user.userId,
                    "name", user.nickName,
                    "sex", "" + user.sex,
                    "headImg", user.headImg);
        }
    }

    static class EmptyViewHolder {
        @ViewInject(id = R.id.tv_no_data)
        TextView tv_no_data;

        public EmptyViewHolder(View view) {
            // Fills tv_no_data from the given row view by its annotated id.
            ViewInjector.injectView(this, view);
        }
    }

    static class UserViewHolder {
        @ViewInject(id = R.id.iv_head)
        RoundImageView iv_head;

        @ViewInject(id = R.id.iv_state)
        ImageView iv_state;

        @ViewInject(id = R.id.tv_name)
        TextView tv_name;

        public UserViewHolder(View view) {
            // Fills the three annotated views from the row view by id; the holder is kept as the
            // row's tag and reused when the view is recycled.
            ViewInjector.injectView(this, view);
        }
    }
}
