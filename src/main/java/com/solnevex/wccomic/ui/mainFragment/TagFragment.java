/*
 * Shows up to fifteen cartoons from the BiaoQianCartoonListRecord request in a three-column grid
 * of cover cards. onCreate reads the lzStatus argument and requests data for that status, and
 * onViewCreated builds the grid, its spacing decoration and the adapter over the shared items
 * list. A successful response is stripped of null or id-less entries, its first fifteen survivors
 * are appended as type-1 FeedItems, and the grid rebinds; a failed request changes nothing on
 * screen. The decoration picks insets by column, and the adapter sizes each card from the screen
 * width.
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
import com.solnevex.wccomic.model.record.BiaoQianCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.inject.ViewInject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagFragment extends BaseFragment2 {
    @ViewInject(id = R.id.recycler_view1)
    private RecyclerView mRecycleView;
    /**
     * Indexed by adapter position in both GridSpacingDecoration and TagAdapter, and only appended
     * to after a successful response.
     */
    private List<CartoonRackFragment.FeedItem> items = new ArrayList<>();
    private TagAdapter adapter;
    private static final String ARG_TYPE = "lzStatus";
    /**
     * Overwritten in onCreate from the bundle; it becomes null if arguments are present but lack
     * the lzStatus key.
     */
    private String status = "1";

    /**
     * Keeps status in the argument bundle so it is available again when the framework recreates
     * the fragment.
     */
    public static TagFragment newInstance(String status) {
        TagFragment fragment = new TagFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, status);
        fragment.setArguments(args);

        return fragment;
    }

    // 过滤掉无效的数据 (id为空)
    private List<LastUpdateCartoonListRecord.Result> filterValidResults(List<LastUpdateCartoonListRecord.Result> results) {
        // Removes unusable entries from the response's own list through the iterator and returns
        // that list, so the caller sees the filtered list.
        Iterator<LastUpdateCartoonListRecord.Result> iterator = results.iterator();
        while (iterator.hasNext()) {
            LastUpdateCartoonListRecord.Result result = iterator.next();
            if (result == null || TextUtils.isEmpty(result.id)) {
                iterator.remove();
            }
        }
        return results;
    }

    /**
     * The failure callback shows no message, so a failed request leaves items and the grid as they
     * were.
     */
    private static void onLoadError(VolleyError error) {
    }

    private void onTagLoaded(BiaoQianCartoonListRecord biaoQianCartoonListRecord) {
        // Anything other than a non-null response with code 1000 and at least one result is
        // ignored.
        if (biaoQianCartoonListRecord != null && 1000 == biaoQianCartoonListRecord.code &&
                biaoQianCartoonListRecord.result != null && biaoQianCartoonListRecord.result.size() > 0) {
            List<LastUpdateCartoonListRecord.Result> dataList = filterValidResults(biaoQianCartoonListRecord.result);
            if (dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    // Caps each response at fifteen valid entries: 40 valid results add indices 0
                    // to 14 only.
                    if (i <= 14) {
                        items.add(new CartoonRackFragment.FeedItem(1, dataList.get(i)));
                    }
                }
                // Items are appended, not replaced, and the whole grid rebinds afterwards.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setupRecyclerView() {
        mRecycleView.setFadingEdgeLength(0);
        // Edge 12dp and gap 10dp, passed in that order to match the constructor.
        mRecycleView.addItemDecoration(new GridSpacingDecoration(AppResUtils.dpToPx(12), AppResUtils.dpToPx(10)));
        // Three spans per row, matching the decoration's position % 3 column test when each item
        // spans one column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(gridLayoutManager);
        adapter = new TagAdapter();
        mRecycleView.setAdapter(adapter);
    }

    private void loadDefaultData() {
        loadTagData(status);
    }

    public void loadTagData(String lzStatus) {
        // The status is passed to buildInput with the fixed "20", and the reply goes to
        // onTagLoaded or onLoadError.
        RequestManager.request(new ApiRequest2<>(false,
                BiaoQianCartoonListRecord.Input.buildInput("20", lzStatus),
                biaoQianCartoonListRecord -> onTagLoaded(biaoQianCartoonListRecord),
                error -> onLoadError(error)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            status = getArguments().getString(ARG_TYPE);
        }
        // The request starts when the fragment is created, so it is sent once per instance and not
        // on every view recreation.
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
            // Negative when the view has no layout position, in which case no offsets are set.
            int position = parent.getChildLayoutPosition(view);
            if (position >= 0) {
                int type = items.get(position).type;
                // These types would take no left inset; items here are all type 1, so each card is
                // placed by column.
                if (type == 0 || type == 5 || type == 6 || type == 2 || type == 3) {
                    outRect.left = 0;
                } else {
                    // For example, position 5 is column 2 and gets 10dp on the left and 12dp on
                    // the right, while position 6 starts a new row with 12dp on the left.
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
                            // Leaves early so the right inset of the last column is kept instead
                            // of being reset to 0.
                            return;
                    }
                }
                outRect.right = 0;
            }
        }
    }

    public class TagAdapter extends RecyclerView.Adapter {
        private int itemWidth;
        private int itemHeight;

        public TagAdapter() {
            // With a 1080px screen and 80dp equal to 240px, each card is (1080 - 240) / 3 = 280
            // wide and its cover is 392 tall.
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
                    // Only type 1 is inflated; every item is created with that type.
                    return new CartoonRackFragment.CartoonHolder(v);
            }
            return null;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CartoonRackFragment.FeedItem item = items.get(position);
            CartoonRackFragment.CartoonHolder cartoonHolder = (CartoonRackFragment.CartoonHolder) holder;
            // ll_root must sit in a FrameLayout and iv_cover in a LinearLayout in cartoon_item, or
            // these casts throw ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cartoonHolder.ll_root.getLayoutParams();
            layoutParams.width = itemWidth;
            cartoonHolder.ll_root.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) cartoonHolder.iv_cover.getLayoutParams();
            coverLayoutParams.height = itemHeight;
            cartoonHolder.iv_cover.setLayoutParams(coverLayoutParams);

            LastUpdateCartoonListRecord.Result result = (LastUpdateCartoonListRecord.Result) item.content;
            // Text views are written for non-empty fields and cleared otherwise, so a recycled
            // holder keeps no old text.
            if (!TextUtils.isEmpty(result.name)) {
                cartoonHolder.tv_name.setText(AppResUtils.localizeText(getContext(), result.name));
            } else {
                cartoonHolder.tv_name.setText("");
            }
            if (!TextUtils.isEmpty(result.articleName)) {
                String articleName = result.articleName;
                String content;
                // A chapter name starting with the le string has all its occurrences removed, and
                // updateto is put in front of the rest.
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
            // Covers load only for values containing "http"; other values show the placeholder,
            // which overwrites an image left on a reused card.
            if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {
                ImageLoader.loadImage(getActivity(), result.imgUrl, R.drawable.ic_holder1, cartoonHolder.iv_cover, 0);
            } else {
                cartoonHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }
            // Set on each bind with this position's result, so a reused card never opens its
            // previous cartoon.
            cartoonHolder.ll_root.setOnClickListener(v -> onItemClick(result, v));
        }

        private void onItemClick(LastUpdateCartoonListRecord.Result cartoon, View view) {
            // Every tap opens the cartoon with 0 as the last argument.
            CartoonNavigator.openCartoon(getActivity(), cartoon, 0);
        }
    }
}
