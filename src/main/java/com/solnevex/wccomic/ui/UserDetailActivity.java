/*
 * Shows another user's profile: a header built from intent extras, counters and a favorites grid
 * filled by one user-info request, and follow and like toggles. onCreate reads the extras and
 * wires the two embedded fragments, builds the grid, and then requests the user info. The response
 * or error fills the counters, rebuilds the shared items list that both the adapter and
 * SpacingDecoration read, and passes the result to both fragments. A follow or like click requires
 * login and sends a request. On a success code it updates UserAccountManager's cached ids, the
 * icon and the visible count locally, without reloading.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.CartoonCallback;
import com.solnevex.wccomic.model.record.CareRecord;
import com.solnevex.wccomic.model.record.GoodRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.model.record.UserCartoonsRecord;
import com.solnevex.wccomic.model.record.UserInfoRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.ui.mainFragment.DetailFenSiFragment;
import com.solnevex.wccomic.ui.mainFragment.DetailGuanZhuFragment;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.CartoonSeeder;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.StatusBarUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the intent extras "userId", "name", "sex" and "headImg". userId keys every request and
 * every cached follow or like lookup on this screen.
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tv_back_arrow, needClick = true)
    private TextView tv_back_arrow;
    @ViewInject(id = R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(id = R.id.iv_right, needClick = true)
    private ImageView iv_right;
    @ViewInject(id = R.id.iv_right1, needClick = true)
    private ImageView iv_right1;
    @ViewInject(id = R.id.tv_care, needClick = true)
    private TextView tv_care;
    @ViewInject(id = R.id.tv_get_good)
    private TextView tv_get_good;
    @ViewInject(id = R.id.tv_get_care)
    private TextView tv_get_care;
    @ViewInject(id = R.id.tv_get_fensi)
    private TextView tv_get_fensi;
    @ViewInject(id = R.id.recycler_view)
    private RecyclerView recycler_view;
    @ViewInject(id = R.id.iv_head)
    private ImageView iv_head;
    /**
     * Created in initRecyclerView, which must run before refreshFavorites or showEmptyFavorites
     * call notifyDataSetChanged on it.
     */
    private FavoriteAdapter adapter;
    private String userName;
    private String sex;
    private String headImg;
    private int pageSize = 6;
    /**
     * Holds the favoriteId of the last valid favorite from the latest refreshFavorites.
     */
    private String lastFavoriteId = "";
    private String userId;
    /**
     * Both fragments are looked up from the layout in initData. After a successful follow change
     * the fans fragment is also refreshed.
     */
    DetailFenSiFragment fensiFragment;
    DetailGuanZhuFragment guanzhuFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.NONE_THEME, R.layout.user_detail_activity);
        // The order matters: initData fills headImg, userName and sex, which initRecyclerView uses
        // for the header, and the adapter must exist before loadUserInfo's response arrives.
        initData();
        initRecyclerView();
        loadUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the cached follow and like state one second later through iv_head's handler, so
        // a change made while this screen was hidden, such as logging in, is shown.
        iv_head.postDelayed(this::refreshFollowState, 1000);
    }

    /**
     * 处理关注和点赞状态
     */
    private void refreshFollowState() {
        // When logged out, both icons show the unselected state whatever the cached ids hold.
        iv_right.setBackgroundResource(
                UserAccountManager.isLoggedIn() && UserAccountManager.isCared(userId) ?
                        R.drawable.ta_guanzhu_sel : R.drawable.ta_guanzhu_nor);
        iv_right1.setSelected(UserAccountManager.isLoggedIn() && UserAccountManager.isGood(userId));
    }

    /**
     * 过滤掉没有漫画id或名称的收藏
     */
    private List<UserCartoonsRecord.Result> filterValidFavorites(List<UserCartoonsRecord.Result> favorites) {
        // Removes entries in place through the iterator, so the caller's list (result.favorites)
        // is itself changed and then returned. Null entries are dropped as well.
        Iterator<UserCartoonsRecord.Result> it = favorites.iterator();
        while (it.hasNext()) {
            UserCartoonsRecord.Result r = it.next();
            if (r == null || TextUtils.isEmpty(r.cartoonId) || TextUtils.isEmpty(r.name)) {
                it.remove();
            }
        }
        return favorites;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Missing extras come back as null; initRecyclerView handles a null headImg and sex.
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("name");
        sex = getIntent().getStringExtra("sex");
        headImg = getIntent().getStringExtra("headImg");
        StatusBarUtil.setStatusBarColor(this, R.color.red_main_bg);
        // Assumes the layout declares fensi_fragment. The listener sends the fragment's follow
        // button down the same login check and toggleCare path as the header buttons.
        fensiFragment = (DetailFenSiFragment) getSupportFragmentManager().findFragmentById(R.id.fensi_fragment);
        // 未登录时跳转登录
        fensiFragment.setClickListener(new DetailFenSiFragment.FollowClickListener() {
            @Override
            public void onFollowClick() {
                if (UserAccountManager.isLoggedIn()) {
                    toggleCare();
                } else {
                    CartoonNavigator.startActivity(UserDetailActivity.this, LoginAndRegistActivity.class);
                }
            }
        });
        guanzhuFragment = (DetailGuanZhuFragment) getSupportFragmentManager().findFragmentById(R.id.guanzhu_fragment);
    }

    /**
     * careCode is 1 for follow and -1 for unfollow, as chosen in toggleCare. Only response code
     * 1000 counts as success. The fans counter is adjusted locally: for example "12" becomes 13
     * after a follow or 11 after an unfollow, and 0 stays at 0.
     */
    private void onCareResult(final int careCode, CareRecord record) {
        if (record != null
                && 1000 == record.code) {
            ToastUtil.show(getResources().getString(R.string.caozuochengg));
            UserAccountManager.updateCareIds(careCode == 1, userId);
            // Uses the counter's current text as the base, so it relies on the integer text that
            // onUserInfoLoaded writes there.
            int num = Integer.parseInt(tv_get_fensi.getText().toString());
            if (careCode == 1) {
                iv_right.setBackgroundResource(R.drawable.ta_guanzhu_sel);
                num++;
            } else {
                iv_right.setBackgroundResource(R.drawable.ta_guanzhu_nor);
                if (num > 0) {
                    num--;
                }
            }
            tv_get_fensi.setText(String.valueOf(num));
            fensiFragment.refresh();
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibaiagain));
        }
    }

    /**
     * goodCode is 1 for like and 2 for unlike, as chosen in toggleGood. It mirrors onCareResult on
     * the likes counter, clamped at zero, and sets the icon's selected state directly.
     */
    private void onGoodResult(final int goodCode, GoodRecord record) {
        if (record != null
                && 1000 == record.code) {
            ToastUtil.show(getResources().getString(R.string.caozuochengg));
            UserAccountManager.updateGoodIds(goodCode == 1, userId);
            iv_right1.setSelected(goodCode == 1);
            int num1 = Integer.parseInt(tv_get_good.getText().toString());
            if (goodCode == 1) {
                num1++;
            } else {
                if (num1 > 0) {
                    num1--;
                }
            }
            tv_get_good.setText(String.valueOf(num1));
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibaiagain));
        }
    }

    /**
     * Rebuilds items as a title row, one content row per valid favorite, and a load-more row only
     * when more than nine valid favorites remain. For example, 4 valid favorites give 5 items and
     * 10 give 12. A null result, an empty list or a list that filtering empties falls back to
     * showEmptyFavorites.
     */
    private void refreshFavorites(UserInfoRecord.Result result) {
        if (result != null && result.favorites.size() > 0) {
            List<UserCartoonsRecord.Result> favorites = filterValidFavorites(result.favorites);
            if (favorites != null && favorites.size() > 0) {
                // Reads the last entry after filtering, so invalid favorites never supply this id.
                lastFavoriteId = favorites.get(favorites.size() - 1).favoriteId;
                items.clear();
                items.add(new FavoriteItem(FavoriteAdapter.TITLE_TYPE, 0));
                for (UserCartoonsRecord.Result favorite : favorites) {
                    items.add(new FavoriteItem(FavoriteAdapter.CONTENT_TYPE, favorite));
                }
                if (favorites.size() > 9) {
                    items.add(new FavoriteItem(FavoriteAdapter.LOAD_MORE_TYPE, 1));
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
        showEmptyFavorites();
    }

    /**
     * Resets the grid to a title row and one full-width empty row, whose text onBindViewHolder
     * sets.
     */
    private void showEmptyFavorites() {
        items.clear();
        items.add(new FavoriteItem(FavoriteAdapter.TITLE_TYPE, 0));
        items.add(new FavoriteItem(FavoriteAdapter.EMPTY_TYPE, null));
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化组件
     */
    private void initRecyclerView() {
        // The header is filled from the intent extras before any network response arrives.
        if (!TextUtils.isEmpty(headImg)) {
            ImageLoader.loadImage(this, headImg, R.drawable.ic_defult_header, iv_head, 0);
        } else {
            iv_head.setImageResource(R.drawable.ic_defult_header);
        }
        tv_title_center.setText(userName);
        // The title is selected only when the sex extra is exactly "2"; a null extra leaves it
        // unselected.
        tv_title_center.setSelected("2".equals(sex));

        recycler_view.addItemDecoration(new SpacingDecoration());
        // The grid has three columns. setLayoutManager must come before setAdapter, because the
        // adapter's onAttachedToRecyclerView casts the layout manager to GridLayoutManager to
        // install the span lookup.
        final GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(manager);
        adapter = new FavoriteAdapter();
        recycler_view.setAdapter(adapter);
    }

    /**
     * Shared by the adapter and SpacingDecoration, which both index it by position. The list is
     * never replaced, only cleared, refilled and followed by notifyDataSetChanged.
     */
    private List<FavoriteItem> items = new ArrayList<>();

    /**
     * Each row's view type is taken straight from FavoriteItem.type, and the holder class chosen
     * from it decides how the row is bound.
     */
    class FavoriteAdapter extends RecyclerView.Adapter {
        private static final int TITLE_TYPE = 0;
        private static final int CONTENT_TYPE = 1;
        private static final int EMPTY_TYPE = 2;
        private static final int LOAD_MORE_TYPE = 3;

        /**
         * Computed once per adapter. The width subtracts 80dp from the screen and splits the rest
         * into three, and the cover height is 1.4 times that. For example, a 1080px screen at 3x
         * density gives (1080 - 240) / 3 = 280px wide and 392px tall.
         */
        private int itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(10 * 8)) / 3;
        private int itemHeight = (int) (itemWidth * 1.4);

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Title, empty and load-more rows span all three columns; content rows take one
            // column, so three favorites share a row.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = items.get(position).type;
                    return (type == TITLE_TYPE || type == EMPTY_TYPE || type == LOAD_MORE_TYPE)
                            ? manager.getSpanCount() : 1;
                }
            });
        }

        @Override
        @SuppressLint("InflateParams")
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Views are inflated without a parent, so the layouts' root layout attributes are not
            // applied. Any type not listed explicitly, including EMPTY_TYPE, gets an EmptyHolder.
            switch (viewType) {
                case TITLE_TYPE:
                    return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_title, null));
                case LOAD_MORE_TYPE:
                    return new LoadMoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_detail, null));
                case CONTENT_TYPE:
                    return new ContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_content, null));
                default:
                    return new EmptyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_holder, null));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ContentHolder) {
                ContentHolder contentHolder = (ContentHolder) holder;
                UserCartoonsRecord.Result r = (UserCartoonsRecord.Result) items.get(position).data;

                // The size is reapplied on every bind because holders are recycled. The casts
                // require ll_root to sit in a FrameLayout and iv_cover in a LinearLayout in
                // detail_content.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentHolder.ll_root.getLayoutParams();
                params.width = itemWidth;
                contentHolder.ll_root.setLayoutParams(params);

                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) contentHolder.iv_cover.getLayoutParams();
                params1.height = itemHeight;
                contentHolder.iv_cover.setLayoutParams(params1);

                // The cover is chosen in order. An imgUrl containing "http" is loaded directly.
                // Otherwise a missing cover shows the placeholder. Otherwise cover is appended to
                // one of two fixed base addresses, chosen by whether r.position equals 1.
                if (!TextUtils.isEmpty(r.imgUrl) && r.imgUrl.contains("http")) {
                    ImageLoader.loadImage(
                            UserDetailActivity.this, r.imgUrl, R.drawable.ic_holder1, contentHolder.iv_cover, r.position);
                } else if (TextUtils.isEmpty(r.cover)) {
                    contentHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
                } else {
                    String cover = (r.position == 1 ? "http://cdn-one.example/" : "http://cdn-two.example/") + r.cover;
                    ImageLoader.loadImage(UserDetailActivity.this, cover, R.drawable.ic_holder1, contentHolder.iv_cover, r.position);
                }
                contentHolder.tv_name.setText(!TextUtils.isEmpty(r.name) ? r.name : "");
                // The lambda captures this bind's record, so a recycled holder opens whichever
                // favorite it now shows.
                contentHolder.ll_root.setOnClickListener(view -> openCartoon(r, view));
            } else if (holder instanceof EmptyHolder) {
                ((EmptyHolder) holder).tvMore.setText(getString(R.string.zanwushoucang));
            } else if (holder instanceof LoadMoreHolder) {
                ((LoadMoreHolder) holder).tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CartoonNavigator.startActivity(UserDetailActivity.this, ShouCangMoreActivity.class, "userId", userId);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * A favorite without an author has its cartoon info fetched by CartoonSeeder using
         * cartoonId and position before opening. Otherwise a Result is built from the favorite's
         * own fields. Both paths pass "result" and "chenren_code" (r.position) and use the same
         * transition.
         */
        private void openCartoon(UserCartoonsRecord.Result r, View view) {
            if (TextUtils.isEmpty(r.author)) {
                CartoonSeeder.loadCartoonInfo(UserDetailActivity.this, r.cartoonId, r.position, new CartoonCallback() {
                    @Override
                    public void onResult(LastUpdateCartoonListRecord.Result result) {
                        Intent intent = new Intent(UserDetailActivity.this, CartoonInfoAndCatalogActivity.class);
                        intent.putExtra("result", result);
                        intent.putExtra("chenren_code", r.position);
                        UserDetailActivity.this.startActivity(intent);
                        overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
                    }
                });
            } else {
                LastUpdateCartoonListRecord.Result cartoon = new LastUpdateCartoonListRecord.Result();
                cartoon.id = r.cartoonId;
                cartoon.articleName = r.articleName;
                cartoon.author = r.author;
                cartoon.imgUrl = r.imgUrl;
                cartoon.longDesc = r.longDesc;
                // lzStatus is turned into a string by concatenation, because the target field
                // holds text.
                cartoon.lzStatus = r.lzStatus + "";
                cartoon.name = r.name;
                cartoon.updateTime = r.updateTime;
                cartoon.label = r.label;

                Intent intent = new Intent(UserDetailActivity.this, CartoonInfoAndCatalogActivity.class);
                intent.putExtra("result", cartoon);
                intent.putExtra("chenren_code", r.position);
                UserDetailActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
            }
        }
    }

    /**
     * Reads items by layout position, so it must stay in step with the adapter. Full-width rows
     * get no horizontal offset, and every content cell gets 10dp on its left and right whatever
     * its column.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        final int spacing = AppResUtils.dpToPx(10);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            int type = items.get(position).type;
            if ((type == FavoriteAdapter.TITLE_TYPE) || (type == FavoriteAdapter.EMPTY_TYPE) || (type == FavoriteAdapter.LOAD_MORE_TYPE)) {
                outRect.left = 0;
                outRect.right = 0;
            } else {
                outRect.left = (position % 3) != 0 ? spacing : spacing;
                outRect.right = spacing;
            }
        }
    }

    /**
     * 点赞与关注
     */
    private void toggleCare() {
        // A cached follow sends -1 (unfollow) and anything else sends 1. The value is captured so
        // the callback applies the direction that was actually requested.
        final int careCode = UserAccountManager.isCared(userId) ? -1 : 1;
        RequestManager.request(new ApiRequest2<>(false, CareRecord.Input.buildInput(userId, careCode),
                (CareRecord record) -> onCareResult(careCode, record),
                this::onCareError));
    }

    /**
     * A network failure only shows a toast; the icon, counter and cached ids stay unchanged.
     */
    private void onCareError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void toggleGood() {
        // A cached like sends 2 (unlike) and anything else sends 1.
        final int goodCode = UserAccountManager.isGood(userId) ? 2 : 1;
        RequestManager.request(new ApiRequest2<>(false, GoodRecord.Input.buildInput(userId, goodCode),
                (GoodRecord record) -> onGoodResult(goodCode, record),
                this::onGoodError));
    }

    private void onGoodError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    @Override
    public void onClick(View v) {
        // The ids handled here are the fields injected with needClick = true. tv_care and iv_right
        // both toggle follow, and each action opens the login screen instead when logged out.
        switch (v.getId()) {
            case R.id.tv_care:
                if (UserAccountManager.isLoggedIn()) {
                    toggleCare();
                } else {
                    CartoonNavigator.startActivity(this, LoginAndRegistActivity.class);
                }
                break;
            case R.id.iv_right:
                if (UserAccountManager.isLoggedIn()) {
                    toggleCare();
                } else {
                    CartoonNavigator.startActivity(this, LoginAndRegistActivity.class);
                }
                break;
            case R.id.iv_right1:
                if (UserAccountManager.isLoggedIn()) {
                    toggleGood();
                } else {
                    CartoonNavigator.startActivity(this, LoginAndRegistActivity.class);
                }
                break;
            case R.id.tv_back_arrow:
                finish();
                break;
            default:
        }
    }

    @SuppressLint("SetTextI18n")
    private void loadUserInfo() {
        // This single request supplies the counters, the favorites and both fragments' data.
        RequestManager.request(new ApiRequest2<>(false, UserInfoRecord.Input.buildInput(userId),
                this::onUserInfoLoaded,
                this::onUserInfoError));
    }

    /**
     * The counters change only on code 1000. The favorites and fragments still receive any
     * non-null result, so a response with another code but a result present shows a toast and
     * still renders favorites.
     */
    private void onUserInfoLoaded(UserInfoRecord record) {
        if (record != null && record.result != null
                && 1000 == record.code) {
            tv_get_good.setText(record.result.goodCounts + "");
            tv_get_care.setText(record.result.toAttentionUserCount + "");
            tv_get_fensi.setText(record.result.fromAttentionUserCount + "");
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }

        UserInfoRecord.Result result = record != null ? record.result : null;
        refreshFavorites(result);
        guanzhuFragment.setUserInfo(userId, result);
        fensiFragment.setUserInfo(userId, result);
    }

    /**
     * On a network error the grid shows the empty state and both fragments receive null.
     */
    private void onUserInfoError(VolleyError error) {
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        refreshFavorites((UserInfoRecord.Result) null);
        guanzhuFragment.setUserInfo(userId, null);
        fensiFragment.setUserInfo(userId, null);
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        public TitleHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    static class ContentHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;

        public ContentHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    /**
     * Both holders look up the same tv_more id. The load-more row uses it as the click target, and
     * the empty row uses it for the "no favorites" text.
     */
    static class LoadMoreHolder extends RecyclerView.ViewHolder {
        TextView tvMore;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    static class EmptyHolder extends RecyclerView.ViewHolder {
        TextView tvMore;

        public EmptyHolder(View itemView) {
            super(itemView);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    /**
     * data holds a UserCartoonsRecord.Result for content rows and null for the empty row. The
     * adapter reads data only for content rows.
     */
    public static class FavoriteItem {
        public int type;
        public Object data;

        FavoriteItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
}
