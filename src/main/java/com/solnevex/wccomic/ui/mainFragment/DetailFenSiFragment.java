/*
 * Lists the users held in a profile's fromAttentionUsers in a four-column grid, under a title row
 * that carries a follow button. setUserInfo stores the user id and calls updateList, which
 * rebuilds items as typed rows: a title, one cell per user and a load-more row when there are more
 * than 8 users, or a title plus an empty-state row when there are none. FenSiAdapter turns each
 * row type into a holder, and its span lookup stretches every row except user cells across all
 * four columns. Title taps go to the FollowClickListener set by the host, while user cells and the
 * load-more row open other activities.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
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

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.FenSiUsersRecord;
import com.solnevex.wccomic.model.record.UserInfoRecord;
import com.solnevex.wccomic.ui.FenSiMoreActivity;
import com.solnevex.wccomic.ui.UserDetailActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.wedjet.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class DetailFenSiFragment extends BaseFragment2 {
    @ViewInject(id = R.id.recycler_view1)
    private RecyclerView recycler_view;
    private FenSiAdapter adapter;
    /**
     * Flat row model shared with FenSiAdapter; type 3 is the load-more row, which only updateList
     * adds.
     */
    private List<FenSiListItem> items = new ArrayList<>();
    /**
     * Profile whose follow state the title shows and whose id the load-more row passes on; set by
     * setUserId or setUserInfo.
     */
    String userId;
    /**
     * Receives title taps; while it is null those taps do nothing.
     */
    FollowClickListener clickListener;

    public DetailFenSiFragment() {
    }
    public interface FollowClickListener{
        void onFollowClick();
    }
    public static class FenSiListItem {
        public int type;   // 0 title，1 item， 2 empty view
        public Object data;
        FenSiListItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
    /**
     * Example: 10 users give 12 rows (a title, 10 cells and a load-more row), and the grid lays
     * the cells out as 4, 4 and 2. Exactly 8 users add no load-more row. A null bean or an empty
     * user list falls through to showEmpty.
     */
    private void updateList(UserInfoRecord.Result bean) {
        if (bean != null && bean.fromAttentionUsers.size() > 0){
            items.clear();
            // The title row's data is never read; only its type matters.
            items.add(new FenSiListItem(0, 0));
            for (FenSiUsersRecord.Result fen_item : bean.fromAttentionUsers) {
                items.add(new FenSiListItem(1, fen_item));
            }
            if (bean.fromAttentionUsers.size()>8){
                items.add(new FenSiListItem(3, 1));
            }
            adapter.notifyDataSetChanged();
        }else {
            showEmpty();
        }
    }

    private void initRecycler() {
        // Set before setAdapter so that onAttachedToRecyclerView finds a GridLayoutManager to
        // cast.
        final GridLayoutManager managger = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL,false);
        recycler_view.setLayoutManager(managger);
        adapter = new FenSiAdapter();
        recycler_view.setAdapter(adapter);
    }
    /**
     * Keeps the title row so the follow button stays visible even when there are no users.
     */
    private void showEmpty() {
        items.clear();
        items.add(new FenSiListItem(0, 0));
        items.add(new FenSiListItem(2, null));
        adapter.notifyDataSetChanged();
    }
    private class FenSiAdapter extends RecyclerView.Adapter {
        /**
         * Avatar side in pixels, floored by integer division: on a 1080-pixel-wide screen where
         * dpToPx(100) returns 300, (1080 - 300) / 4 gives 195.
         */
        private int itemSize = (ScreenUtil.getScreenWidth()-AppResUtils.dpToPx(100))/4;
        private int itemHeight = (int) (itemSize / 0.761);

        /**
         * Opens the tapped user's profile, passing its fields as alternating key and value
         * arguments; sex becomes a string by concatenation.
         */
        private void onUserClick(FenSiUsersRecord.Result item, View view) {
            CartoonNavigator.startActivity(getActivity(), UserDetailActivity.class,
                    "userId", item.userId,
                    "name", item.nickName,
                    "sex", "" + item.sex,
                    "headImg", item.headImg);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
        @Override
        public int getItemViewType(int position) {
            // The stored type is used directly as the view type, so it must match the cases in
            // onCreateViewHolder.
            FenSiListItem item = items.get(position);
            return item.type;
        }
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Types 0, 2 and 3 take all four spans and sit alone on a line; user cells take one
            // span each, four to a line.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = items.get(position).type;
                    if (type == 0 || type == 2 || type == 3) {
                        return manager.getSpanCount();
                    }
                    return 1;
                }
            });

        }
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof FenSiTitleHolder) {
                FenSiTitleHolder fenSiTitleHolder = (FenSiTitleHolder) holder;
                fenSiTitleHolder.guanzhu_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != clickListener){
                            clickListener.onFollowClick();
                        }
                    }
                });
                // The text comes from the stored follow state on every bind, so calling refresh
                // after a follow change updates the label.
                if (UserAccountManager.isCared(userId)){
                    fenSiTitleHolder.guanzhu_tv.setText(getString(R.string.nofollow));
                }else {
                    fenSiTitleHolder.guanzhu_tv.setText(getString(R.string.guanzhuta));
                }
            } else if (holder instanceof FenSiDetailHolder) {
                ((FenSiDetailHolder) holder).moreText.setText(getActivity().getString(R.string.zanwufensi));
            } else if (holder instanceof FenSiUserHolder) {
                FenSiUserHolder userHolder = (FenSiUserHolder) holder;
                // Only type 1 rows reach this holder, so data here is a FenSiUsersRecord.Result.
                final FenSiUsersRecord.Result bean = (FenSiUsersRecord.Result) items.get(position).data;
                FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) userHolder.iv_head.getLayoutParams();
                layoutParams.height = itemSize;
                layoutParams.width = itemSize;
                userHolder.iv_head.setLayoutParams(layoutParams);

                // Only sex 1 gets the man icon; any other value, 0 included, shows the woman icon.
                userHolder.iv_state.setBackgroundResource(bean.sex == 1?R.drawable.ic_man:R.drawable.ic_woman);

                // An empty or null headImg shows the default header directly instead of calling
                // the loader.
                if (!TextUtils.isEmpty(bean.headImg)) {
                    ImageLoader.loadImage(getActivity(),bean.headImg, R.drawable.ic_defult_header, userHolder.iv_head, 0);
                } else {
                    userHolder.iv_head.setImageResource(R.drawable.ic_defult_header);
                }
                userHolder.tv_name.setText(AppResUtils.localizeText(getActivity(),bean.nickName));
                userHolder.iv_head.setOnClickListener((view) -> onUserClick(bean, view));
            } else if (holder instanceof FenSiLoadMoreHolder) {
                FenSiLoadMoreHolder fenSiLoadMoreHolder = (FenSiLoadMoreHolder) holder;
                fenSiLoadMoreHolder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // userId is read at tap time, so the latest setUserId value is used.
                        CartoonNavigator.startActivity(getActivity(), FenSiMoreActivity.class, "id", userId);
                    }
                });
            }
        }

        @Override
        @SuppressLint("InflateParams")
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 2 and any unknown type both fall through to the empty-state holder.
            switch (viewType) {
                case 0:
                    View view_title = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_fensi_title,null);
                    return new FenSiTitleHolder(view_title);
                case 1:
                    View view_fen = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartooninfo_user_item3,null);
                    return new FenSiUserHolder(view_fen);
                case 3:
                    View view_more = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_detail, null);
                    return new FenSiLoadMoreHolder(view_more);
                case 2:
                default:
                    View view_detail = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_holder, null);
                    return new FenSiDetailHolder(view_detail);
            }
        }
    }

    /**
     * Empty-state row; bind replaces its tv_more text with R.string.zanwufensi.
     */
    static class FenSiDetailHolder extends RecyclerView.ViewHolder {
        TextView moreText;

        public FenSiDetailHolder(View itemView) {
            super(itemView);
            moreText = itemView.findViewById(R.id.tv_more);
        }
    }

    /**
     * Load-more row; bind sets only its click listener, and its text comes from the layout.
     */
    static class FenSiLoadMoreHolder extends RecyclerView.ViewHolder {
        TextView moreText;

        FenSiLoadMoreHolder(View itemView) {
            super(itemView);
            moreText = itemView.findViewById(R.id.tv_more);
        }
    }


    static class FenSiTitleHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.guanzhu_ll)
        LinearLayout guanzhu_ll;
        @ViewInject(id = R.id.guanzhu_tv)
        TextView guanzhu_tv;
        FenSiTitleHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }
    static class FenSiUserHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.iv_head)
        RoundImageView iv_head;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.iv_state)
        ImageView iv_state;

        FenSiUserHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    /**
     * Host hook for title taps; it may be set before or after the view exists because it is read
     * at click time.
     */
    public void setClickListener(FollowClickListener listener){
        this.clickListener = listener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The id is stored before updateList so the title row bound by its notify already uses it.
     * updateList and showEmpty both notify adapter, so this must run after onViewCreated.
     */
    public void setUserInfo(String userId, UserInfoRecord.Result info) {
        setUserId(userId);
        updateList(info);
    }

    /**
     * Re-binds all rows, which re-reads isCared for the title text.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_detail_fensi, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler();
    }
}
