/*
 * Shows up to fifteen recently updated cartoons as cover cards in a three-column grid. onCreate
 * reads the lzStatus argument and starts the request. onViewCreated builds the grid, a spacing
 * decoration and the adapter, which all read the shared items list by position. A successful
 * response is stripped of null or id-less entries, its first fifteen survivors are appended as
 * type-1 FeedItems, and the grid rebinds; a failure shows a toast if the fragment is still
 * attached. The decoration sets each card's insets from its column, and the adapter sizes each
 * card from the screen width.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LastUpdateFragment extends BaseFragment2 {
    @ViewInject(id = R.id.recycler_view1)
    private RecyclerView mRecycleView;
    /**
     * Read by both the decoration and the adapter, so an entry's index here must match its adapter
     * position for the column insets to line up.
     */
    private List<CartoonRackFragment.FeedItem> items = new ArrayList<>();
    private LastUpdateAdapter adapter;
    private static final String ARG_TYPE = "lzStatus";
    /**
     * Replaced in onCreate by the bundle value, which is null if arguments exist without the
     * lzStatus key.
     */
    private String status = "1";

    /**
     * Stores status in the arguments so it survives recreation of the fragment by the framework.
     */
    public static LastUpdateFragment newInstance(String status) {
        LastUpdateFragment fragment = new LastUpdateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, status);
        fragment.setArguments(args);

        return fragment;
    }

    // 过滤掉无效的数据 (id为空)
    private List<LastUpdateCartoonListRecord.Result> filterValidResults(List<LastUpdateCartoonListRecord.Result> results) {
        // Drops null entries and entries with an empty id from the response's list in place and
        // hands back that same list.
        Iterator<LastUpdateCartoonListRecord.Result> iterator = results.iterator();
        while (iterator.hasNext()) {
            LastUpdateCartoonListRecord.Result result = iterator.next();
            if (result == null || TextUtils.isEmpty(result.id)) {
                iterator.remove();
            }
        }
        return results;
    }

    private void onLoadError(VolleyError error) {
        // A detached fragment has no resources to read, so the toast is skipped rather than
        // letting getResources throw.
        if (getActivity() == null) return;
        ToastUtil.show(getResources().getString(R.string.nomoredata) + "~");
    }

    private void onLastUpdateLoaded(LastUpdateCartoonListRecord lastUpdateCartoonListRecord) {
        // Any response that is null, has a code other than 1000 or has no results is ignored
        // without a redraw.
        if (lastUpdateCartoonListRecord != null && 1000 == lastUpdateCartoonListRecord.code &&
                lastUpdateCartoonListRecord.result != null && lastUpdateCartoonListRecord.result.size() > 0) {
            List<LastUpdateCartoonListRecord.Result> dataList = filterValidResults(lastUpdateCartoonListRecord.result);
            if (dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    // Keeps the first fifteen valid entries (indices 0 to 14); with 22 valid
                    // results, the last 7 are skipped.
                    if (i <= 14) {
                        items.add(new CartoonRackFragment.FeedItem(1, dataList.get(i)));
                    }
                }
                // Entries are appended after any already present, and the whole grid is rebound.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setupRecyclerView() {
        mRecycleView.setFadingEdgeLength(0);
        // The constructor takes edge first and gap second, so the outer columns get 12dp on their
        // screen side and gaps between cards are 10dp.
        mRecycleView.addItemDecoration(new GridSpacingDecoration(AppResUtils.dpToPx(12), AppResUtils.dpToPx(10)));
        // Three spans per row; the decoration's position % 3 assumes every item takes one span
        // starting from index 0.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(gridLayoutManager);
        adapter = new LastUpdateAdapter();
        mRecycleView.setAdapter(adapter);
    }

    private void loadDefaultData() {
        loadLastUpdateData(status);
    }

    public void loadLastUpdateData(String lzStatus) {
        // Sends the request built from the fixed "20" and an empty string, and routes the reply to
        // onLastUpdateLoaded or onLoadError.
        RequestManager.request(new ApiRequest2<>(false,
                LastUpdateCartoonListRecord.Input.buildInput("20", ""),
                lastUpdateCartoonListRecord -> onLastUpdateLoaded(lastUpdateCartoonListRecord),
                error -> onLoadError(error)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            status = getArguments().getString(ARG_TYPE);
        }
        // Started once per fragment instance, before any view exists; the adapter created later
        // reads whatever items have arrived by then.
        loadDefaultData();
    }

    @Nullable
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cartoon_viewpage_fragment1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            setupRecyclerView();
        } catch (Exception e) {
        }

    }

    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int gap;
        private int edge;

        GridSpacingDecoration(int edge, int gap) {
            this.edge = edge;
            this.gap = gap;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view with no layout position yields a negative value, and then outRect is left
            // unchanged.
            int position = parent.getChildLayoutPosition(view);
            if (position >= 0) {
                int type = items.get(position).type;
                // Full-width types get no left inset. Only type 1 is ever added here, so every
                // card takes the column branch.
                if (type == 0 || type == 5 || type == 6 || type == 2 || type == 3) {
                    outRect.left = 0;
                } else {
                    // Column 0 gets left edge, column 1 gets left gap, and column 2 gets left gap
                    // plus right edge; for example, position 7 falls in column 1 and gets 10dp on
                    // the left and 0 on the right.
                    switch (position % 3) {
                        case 0:
                            outRect.left = edge;
                            break;
                        case 1:
                            outRect.left = gap;
                            break;
                        default:
                            outRect.left = gap;
                            outRect.right = edge;
                            // Returns early so the right edge set for the last column is not reset
                            // to 0 below.
                            return;
                    }
                }
                outRect.right = 0;
            }
        }
    }

    public class LastUpdateAdapter extends RecyclerView.Adapter {
        private int itemWidth;
        private int itemHeight;

        public LastUpdateAdapter() {
            // Three card widths fill the screen minus 80dp, and covers are 1.4 times as tall as
            // they are wide; for example, with a 1080px screen and 80dp equal to 240px, the cards
            // are 280 wide with 392-tall covers.
            itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(80)) / 3;
            itemHeight = (int) (itemWidth * 1.4);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            switch (viewType) {
                case 1:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartoon_item, parent, false);
                    // The only view type the adapter builds; every item has type 1, so the null
                    // below is reached only for other types.
                    return new CartoonRackFragment.CartoonHolder(v);
            }
            return null;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CartoonRackFragment.FeedItem item = items.get(position);
            CartoonRackFragment.CartoonHolder cartoonHolder = (CartoonRackFragment.CartoonHolder) holder;
            // The cast requires ll_root's parent in cartoon_item to be a FrameLayout, and the
            // cover cast below requires the cover's parent to be a LinearLayout; any other parent
            // type throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cartoonHolder.ll_root.getLayoutParams();
            layoutParams.width = itemWidth;
            cartoonHolder.ll_root.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) cartoonHolder.iv_cover.getLayoutParams();
            coverLayoutParams.height = itemHeight;
            cartoonHolder.iv_cover.setLayoutParams(coverLayoutParams);

            LastUpdateCartoonListRecord.Result result = (LastUpdateCartoonListRecord.Result) item.content;
            // Each field is set or blanked, so reused cards show no stale name or chapter.
            if (!TextUtils.isEmpty(result.name)) {
                cartoonHolder.tv_name.setText(AppResUtils.localizeText(getContext(), result.name));
            } else {
                cartoonHolder.tv_name.setText("");
            }
            if (!TextUtils.isEmpty(result.articleName)) {
                String articleName = result.articleName;
                String content;
                // If the chapter text starts with the le string, every occurrence of that string
                // is removed before the updateto label is put in front.
                if (articleName.startsWith(getActivity().getResources().getString(R.string.le))) {
                    content = articleName.replace(getActivity().getResources().getString(R.string.le), "");
                } else {
                    content = articleName;
                }

                cartoonHolder.tv_num.setText(getActivity().getResources().getString(R.string.updateto)
                        + AppResUtils.localizeText(getContext(), content));
            } else {
                cartoonHolder.tv_num.setText("");
            }
            // Values without "http" get the placeholder, which also clears a cover left from a
            // previous binding.
            if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {
                ImageLoader.loadImage(getActivity(), result.imgUrl, R.drawable.ic_holder1, cartoonHolder.iv_cover, 0);
            } else {
                cartoonHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }
            // Re-bound each time with this card's result, so a reused card opens the cartoon it
            // now displays.
            cartoonHolder.ll_root.setOnClickListener(v -> onItemClick(result, v));
        }

        private void onItemClick(LastUpdateCartoonListRecord.Result cartoon, View view) {
            // Opens the cartoon with 0 as the third argument for every card.
            CartoonNavigator.openCartoon(getActivity(), cartoon, 0);
        }
    }
}
