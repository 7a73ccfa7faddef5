/*
 * Fetches one list of cartoon records when the fragment is created and shows up to nine of them in
 * a three-column grid of cover cards. onCreate reads the "lzStatus" argument and sends the
 * request, and onViewCreated builds the grid, its spacing decoration and CartoonAdapter.
 * onDataLoaded appends the filtered results to the shared items list, which both the adapter and
 * GridSpacingDecoration read by position. Tapping a card opens it through CartoonNavigator.
 */
package com.solnevex.wccomic.ui.cartoon;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.solnevex.wccomic.util.inject.ViewInjector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LastUpdateFragment extends BaseFragment2 {

    @ViewInject(id = R.id.recycler_view1)
    private RecyclerView mRecycleView;

    private CartoonAdapter adapter;

    private List<LastUpdateItem> items = new ArrayList<>();

    /**
     * Starts as "1" and is replaced by the "lzStatus" argument whenever arguments exist;
     * Bundle.getString returns null if that key is absent.
     */
    private String status = "1";

    public LastUpdateFragment() {
    }

    /**
     * Stores info under "lzStatus" in the fragment arguments, which onCreate reads back, including
     * after the fragment is recreated.
     */
    public static LastUpdateFragment newInstance(String info) {
        LastUpdateFragment fra = new LastUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lzStatus", info);
        fra.setArguments(bundle);
        return fra;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            status = getArguments().getString("lzStatus");
        }
        // The request is sent before any view exists; onDataLoaded uses adapter, which is created
        // later in onViewCreated.
        loadData();
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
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

    /**
     * Drops null entries and entries whose id is null or empty, changing the given list in place
     * and returning it.
     */
    private List<LastUpdateCartoonListRecord.Result> filterValid(List<LastUpdateCartoonListRecord.Result> data) {
        for (Iterator<LastUpdateCartoonListRecord.Result> it = data.iterator(); it.hasNext(); ) {
            LastUpdateCartoonListRecord.Result item = it.next();
            if (item == null || TextUtils.isEmpty(item.id)) {
                it.remove();
            }
        }
        return data;
    }

    /**
     * A failure only shows a toast; items and the grid stay unchanged.
     */
    private void onLoadError(VolleyError volleyError) {
        if (getActivity() == null) return;
        ToastUtil.show(getResources().getString(R.string.nomoredata) + "~");
    }

    /**
     * Only code 1000 with a non-empty result adds rows, and they are appended to any earlier rows;
     * every other response is ignored without a message.
     */
    private void onDataLoaded(LastUpdateCartoonListRecord data) {
        if (data != null) {
            if (1000 == data.code) {
                if (data.result != null && data.result.size() > 0) {
                    List<LastUpdateCartoonListRecord.Result> validData = filterValid(data.result);
                    if (validData.size() > 0) {
                        // shows at most nine entries
                        for (int index = 0; index < validData.size() && index <= 8; index++) {
                            items.add(new LastUpdateItem(TYPE_DATA, validData.get(index)));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void setupRecyclerView() {
        mRecycleView.setFadingEdgeLength(0);
        // Puts 12 dp on the outer edges of the grid and 10 dp between columns.
        mRecycleView.addItemDecoration(new GridSpacingDecoration(AppResUtils.dpToPx(12), AppResUtils.dpToPx(10)));
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
        mRecycleView.setLayoutManager(gm);
        adapter = new CartoonAdapter();
        mRecycleView.setAdapter(adapter);
    }

    private void loadData() {
        requestList(status);
    }

    /**
     * Builds the input from the fixed values "20" and ""; the result goes to onDataLoaded and a
     * failure to onLoadError.
     */
    public void requestList(String status) {
        RequestManager.request(new ApiRequest2<LastUpdateCartoonListRecord>(false,
                LastUpdateCartoonListRecord.InputHW.buildInput("20", ""), data -> {
            onDataLoaded(data);
        }, volleyError -> {
            onLoadError(volleyError);
        }));
    }


    /**
     * One grid row: type is returned by getItemViewType, and data holds a
     * LastUpdateCartoonListRecord.Result.
     */
    static class LastUpdateItem {
        public int type;
        public Object data;

        LastUpdateItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }


    /**
     * The only row type this fragment creates; onCreateViewHolder uses it as a case label.
     */
    final int TYPE_DATA = 1;

    public class CartoonAdapter extends RecyclerView.Adapter {
        /**
         * Card width is the screen width minus 80 dp, split three ways: with 1080 px and 80 dp
         * converting to 240 px, (1080 - 240) / 3 = 280 px, and the cover is 280 * 1.4 = 392 px
         * tall. Both values are computed once, when the adapter is constructed.
         */
        private int itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(80)) / 3;
        private int itemHeight = (int) (itemWidth * 1.4);

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LastUpdateItem item = items.get(position);

            CartoonViewHolder cartoonViewHolder = (CartoonViewHolder) holder;

            // The casts require ll_root to sit in a FrameLayout and iv_cover in a LinearLayout
            // inside cartoon_item.
            FrameLayout.LayoutParams frParam = (FrameLayout.LayoutParams) cartoonViewHolder.ll_root.getLayoutParams();
            frParam.width = itemWidth;
            cartoonViewHolder.ll_root.setLayoutParams(frParam);

            LinearLayout.LayoutParams linParam = (LinearLayout.LayoutParams) cartoonViewHolder.iv_cover.getLayoutParams();
            linParam.height = itemHeight;
            cartoonViewHolder.iv_cover.setLayoutParams(linParam);

            LastUpdateCartoonListRecord.Result result = (LastUpdateCartoonListRecord.Result) item.data;
            if (!TextUtils.isEmpty(result.name)) {
                cartoonViewHolder.tv_name.setText(AppResUtils.localizeText(getContext(), result.name));
            } else {
                cartoonViewHolder.tv_name.setText("");
            }
            if (!TextUtils.isEmpty(result.articleName)) {
                String article = result.articleName;
                // Strips the R.string.le text when the title starts with it; String.replace
                // removes every occurrence, not only the leading one.
                if (article.startsWith(getActivity().getResources().getString(R.string.le))) {
                    article = article.replace(getActivity().getResources().getString(R.string.le), "");
                }
                cartoonViewHolder.tv_num.setText(getActivity().getResources().getString(R.string.updateto) + AppResUtils.localizeText(getContext(), article));
            } else {
                cartoonViewHolder.tv_num.setText("");
            }
            // Only URLs that contain "http" are loaded; anything else shows the ic_holder1
            // placeholder.
            if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {
                ImageLoader.loadImage(getActivity(), result.imgUrl, R.drawable.ic_holder1, cartoonViewHolder.iv_cover, 1);
            } else {
                cartoonViewHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }

            cartoonViewHolder.ll_root.setOnClickListener(v -> onItemClick(result, v));
        }

        private void onItemClick(LastUpdateCartoonListRecord.Result result, View v) {
            CartoonNavigator.openCartoon(getActivity(), result, 1);
        }

        @SuppressLint("InflateParams")
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_DATA:
                    return new CartoonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cartoon_item, parent, false));
            }
            return null;
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }


        public CartoonAdapter() {

        }
    }


    public static class CartoonViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;

        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;

        CartoonViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    // Horizontal spacing for the three-column grid; full-width item types get none.
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int edgeSpacing;
        private int innerSpacing;

        GridSpacingDecoration(int spanEdgeWidth, int spanInnerWidth) {
            super();
            edgeSpacing = spanEdgeWidth;
            innerSpacing = spanInnerWidth;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildLayoutPosition returns -1 for a view with no layout position, and such a
            // view is skipped so that items is never indexed with it.
            int pos = parent.getChildLayoutPosition(view);
            if (pos >= 0) {
                LastUpdateItem item = items.get(pos);
                // This fragment only adds TYPE_DATA rows, whose type is 1, so every card takes the
                // column branch below.
                if (item.type == 0 || item.type == 5 ||
                        item.type == 6 || item.type == 2
                        || item.type == 3) {
                    outRect.left = 0;
                    outRect.right = 0;
                } else {
                    // The column comes from the position: position 4 is column 1 and gets
                    // innerSpacing on the left only, while position 5 is column 2 and gets
                    // innerSpacing on the left and edgeSpacing on the right.
                    int spanIndex = pos % 3;
                    if (spanIndex == 0) {
                        outRect.left = edgeSpacing;
                    } else if (spanIndex == 1) {
                        outRect.left = innerSpacing;
                    } else {
                        outRect.left = innerSpacing;
                        outRect.right = edgeSpacing;
                        return;
                    }
                    outRect.right = 0;
                }
            }
        }
    }
}
