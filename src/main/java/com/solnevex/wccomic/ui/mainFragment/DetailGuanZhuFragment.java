/*
 * Shows the users held in a profile's toAttentionUsers in a four-column grid, using the same row
 * model and layout as DetailFenSiFragment. setUserInfo stores the id and calls updateList, which
 * builds typed rows: a title, one cell per user and a load-more row when there are more than 8
 * users, or a title with an empty-state row when there are none. GuanZhuAdapter maps each row type
 * to a holder and gives every row except user cells the full width of all four columns. User cells
 * open that user's profile and the load-more row opens GuanZhuMoreActivity with the stored id; the
 * title row here has no bound views or click handling.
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
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.GuanZhuUsersRecord;
import com.solnevex.wccomic.model.record.UserInfoRecord;
import com.solnevex.wccomic.ui.GuanZhuMoreActivity;
import com.solnevex.wccomic.ui.UserDetailActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.wedjet.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class DetailGuanZhuFragment extends BaseFragment2 {
    @ViewInject(id = R.id.recycler_view2)
    private RecyclerView recycler_view;
    private GuanZhuAdapter adapter;
    /**
     * Flat row model: type 0 is the title, 1 a user cell, 2 the empty-state row and 3 the
     * load-more row, which only updateList adds.
     */
    private List<GuanZhuListItem> items = new ArrayList<>();
    /**
     * Passed on by the load-more row at tap time; set through setUserId or setUserInfo.
     */
    String userId;

    public DetailGuanZhuFragment() {
    }
    public static class GuanZhuListItem {
        public int type;   // 0 title，1 item， 2 empty view
        public Object data;
        GuanZhuListItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
    /**
     * Example: 9 users give 11 rows (a title, 9 cells and load-more), laid out as 4, 4 and 1
     * cells; 8 or fewer users get no load-more row. A null bean or an empty list goes to
     * showEmpty.
     */
    private void updateList(UserInfoRecord.Result bean) {
        if (bean != null && bean.toAttentionUsers.size() > 0){
            items.clear();
            items.add(new GuanZhuListItem(0, 0));
            for (GuanZhuUsersRecord.Result fen_item : bean.toAttentionUsers) {
                items.add(new GuanZhuListItem(1, fen_item));
            }
            if (bean.toAttentionUsers.size()>8){
                items.add(new GuanZhuListItem(3, 1));
            }
            adapter.notifyDataSetChanged();
        }else {
            showEmpty();
        }
    }

    private void initRecycler() {
        // The layout manager must be set first, because onAttachedToRecyclerView casts it to
        // GridLayoutManager when setAdapter runs.
        final GridLayoutManager managger = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL,false);
        recycler_view.setLayoutManager(managger);
        adapter = new GuanZhuAdapter();
        recycler_view.setAdapter(adapter);
    }
    /**
     * Title plus an empty-state row, so the title stays even without data.
     */
    private void showEmpty() {
        items.clear();
        items.add(new GuanZhuListItem(0, 0));
        items.add(new GuanZhuListItem(2, null));
        adapter.notifyDataSetChanged();
    }
    private class GuanZhuAdapter extends RecyclerView.Adapter {
        /**
         * Avatar side in pixels, computed once per adapter: screen width minus dpToPx(100), split
         * over four columns and floored by integer division.
         */
        private int itemSize = (ScreenUtil.getScreenWidth()-AppResUtils.dpToPx(100))/4;
        private int itemHeight = (int) (itemSize / 0.761);

        /**
         * Opens the tapped user's profile with its fields as alternating key and value arguments;
         * sex is converted to a string.
         */
        private void onUserClick(GuanZhuUsersRecord.Result item, View view) {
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
            // The row type doubles as the view type and must match the switch in
            // onCreateViewHolder.
            GuanZhuListItem item = items.get(position);
            return item.type;
        }
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Only user cells take a single span; title, empty-state and load-more rows fill a
            // whole line.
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
            if (holder instanceof GuanZhuTitleHolder) {
                // the title row needs no binding
            } else if (holder instanceof GuanZhuDetailHolder) {
                ((GuanZhuDetailHolder) holder).moreText.setText(getActivity().getString(R.string.zanwuguanzhu));
            } else if (holder instanceof GuanZhuUserHolder) {
                GuanZhuUserHolder userHolder = (GuanZhuUserHolder) holder;
                // Only type 1 rows are bound to this holder, so data here is a
                // GuanZhuUsersRecord.Result.
                final GuanZhuUsersRecord.Result bean = (GuanZhuUsersRecord.Result) items.get(position).data;
                // The cast requires the avatar's layout params to be FrameLayout.LayoutParams;
                // they are resized to an itemSize square on each bind.
                FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) userHolder.iv_head.getLayoutParams();
                layoutParams.height = itemSize;
                layoutParams.width = itemSize;
                userHolder.iv_head.setLayoutParams(layoutParams);

                // Sex 1 shows the man icon; every other value shows the woman icon.
                userHolder.iv_state.setBackgroundResource(bean.sex == 1?R.drawable.ic_man:R.drawable.ic_woman);

                // An empty or null headImg skips the loader and shows the default header.
                if (!TextUtils.isEmpty(bean.headImg)) {
                    ImageLoader.loadImage(getActivity(),bean.headImg, R.drawable.ic_defult_header, userHolder.iv_head, 0);
                } else {
                    userHolder.iv_head.setImageResource(R.drawable.ic_defult_header);
                }
                userHolder.tv_name.setText(AppResUtils.localizeText(getActivity(),bean.nickName));

                userHolder.iv_head.setOnClickListener((view) -> onUserClick(bean, view));
            } else if (holder instanceof GuanZhuLoadMoreHolder) {
                GuanZhuLoadMoreHolder guanZhuLoadMoreHolder = (GuanZhuLoadMoreHolder) holder;
                guanZhuLoadMoreHolder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // userId is read at tap time, so a later setUserId call takes effect.
                        CartoonNavigator.startActivity(getActivity(), GuanZhuMoreActivity.class, "id", userId);
                    }
                });
            }
        }

        @Override
        @SuppressLint("InflateParams")
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 2 and any unknown type share the empty-state holder.
            switch (viewType) {
                case 0:
                    View view_title = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_guanz_title,null);
                    return new GuanZhuTitleHolder(view_title);
                case 1:
                    View view_fen = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartooninfo_user_item3,null);
                    return new GuanZhuUserHolder(view_fen);
                case 3:
                    View view_more = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_detail, null);
                    return new GuanZhuLoadMoreHolder(view_more);
                case 2:
                default:
                    View view_detail = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_holder, null);
                    return new GuanZhuDetailHolder(view_detail);
            }
        }
    }

    /**
     * Empty-state row; bind sets its tv_more text to R.string.zanwuguanzhu.
     */
    static class GuanZhuDetailHolder extends RecyclerView.ViewHolder {
        TextView moreText;

        public GuanZhuDetailHolder(View itemView) {
            super(itemView);
            moreText = itemView.findViewById(R.id.tv_more);
        }
    }

    static class GuanZhuLoadMoreHolder extends RecyclerView.ViewHolder {
        TextView moreText;

        GuanZhuLoadMoreHolder(View itemView) {
            super(itemView);
            moreText = itemView.findViewById(R.id.tv_more);
        }
    }


    /**
     * Holds no fields; the title row is shown exactly as inflated.
     */
    static class GuanZhuTitleHolder extends RecyclerView.ViewHolder {
        GuanZhuTitleHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }
    static class GuanZhuUserHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.iv_head)
        RoundImageView iv_head;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.iv_state)
        ImageView iv_state;

        GuanZhuUserHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    public void setUserId(String id){
        this.userId = id;
    }

    /**
     * Sets the id before updateList so rows bound by the following notify already see it; it
     * touches adapter, so call it after onViewCreated.
     */
    public void setUserInfo(String userId,UserInfoRecord.Result info) {
        setUserId(userId);
        updateList(info);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_detail_guanzhu, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler();
    }
}
