/*
 * Shows cartoons for one status value in a three-column grid, adding at most nine per response.
 * newInstance stores the status in the arguments, onCreate reads it back and sends the request,
 * and onViewCreated builds the RecyclerView with its adapter and spacing decoration. The response
 * handler drops entries without an id, appends the rest to the shared items list and notifies the
 * adapter. Both the adapter and the decoration read items by layout position, so items is the one
 * list the grid draws from.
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
import com.solnevex.wccomic.model.record.BiaoQianCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagCartoonFragment extends BaseFragment2 {

    @ViewInject(id = R.id.recycler_view1)
    private RecyclerView mRecycleView;

    private CartoonAdapter adapter;

    /**
     * Each entry pairs a view type with its data. Only ITEM_CARTOON entries are ever added, and
     * entries are appended and never removed, so each successful response adds to what is already
     * shown.
     */
    private List<CartoonItem> items = new ArrayList<>();

    /**
     * This default is sent when no arguments are set; onCreate replaces it with the "lzStatus"
     * argument.
     */
    private String status = "1";

    /**
     * Puts lzStatus in the arguments under the key "lzStatus", the same key onCreate reads.
     */
    public static TagCartoonFragment newInstance(String lzStatus) {
        TagCartoonFragment f = new TagCartoonFragment();

        Bundle args = new Bundle();
        args.putString("lzStatus",lzStatus);

        f.setArguments(args);

        return f;
    }

    // Removes null entries and entries without an id
    private List<LastUpdateCartoonListRecord.Result> filterValid(List<LastUpdateCartoonListRecord.Result> list) {
        // Removal goes through the iterator, so the list passed in is itself changed and then
        // returned; an empty list comes back empty.
        Iterator<LastUpdateCartoonListRecord.Result> iterator = list.iterator();
        while (iterator.hasNext()) {
            LastUpdateCartoonListRecord.Result result = iterator.next();
            if (result == null || TextUtils.isEmpty(result.id)) {
                iterator.remove();
            }
        }
        return list;
    }
    private static void handleError(VolleyError error) {
    }
    private void onRecordLoaded(BiaoQianCartoonListRecord record) {
        // Only code 1000 with a non-empty result is used; anything else leaves items and the grid
        // unchanged.
        if (record != null && 1000 == record.code && record.result!=null && record.result.size() > 0) {
            List<LastUpdateCartoonListRecord.Result> list = filterValid(record.result);
            if (list.size() > 0) {
                int i = 0;

                // The bound i <= 8 caps the additions at nine. With 20 valid results, indexes 0 to
                // 8 are added and the rest are dropped; with 4, all four are added.
                for (;i < list.size() && i <= 8;i++) {
                    items.add(new CartoonItem(CartoonItem.ITEM_CARTOON, list.get(i)));
                }

                adapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * Wraps each row with a type tag; for ITEM_CARTOON, data holds a
     * LastUpdateCartoonListRecord.Result, which onBindViewHolder casts back.
     */
    static class CartoonItem {

        public static final int ITEM_CARTOON = 1;

        public int type;

        public Object data;

        CartoonItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Sets only left and right offsets; top and bottom stay as the layout gives them.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int outerSpacing; // 边缘间距
        private int innerSpacing; // 内部间距

        GridSpacingDecoration(int outerSpacing, int innerSpacing) {
            this.outerSpacing = outerSpacing;
            this.innerSpacing = innerSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view); // item position
            if (position >= 0) {
                // Rows of types 0, 2, 3, 5 and 6 get no side spacing; every other type, including
                // ITEM_CARTOON, is treated as a grid cell.
                int type = items.get(position).type;
                if (type == 0 || type == 5 || type == 6 || type == 2 || type == 3) {
                    outRect.left = 0;
                    outRect.right = 0; // item之间的间距
                }else {

                    // The column is the position modulo the grid's three spans. With outer 12dp
                    // and inner 10dp, column 0 gets 12 left and 0 right, column 1 gets 10 left and
                    // 0 right, and column 2 gets 10 left and 12 right. Column 2 returns early so
                    // its right edge is not reset to 0.
                    int column = position % 3;
                    if(column == 0){
                        outRect.left = outerSpacing;
                    }else if(column == 1){
                        outRect.left = innerSpacing;
                    }else{
                        outRect.left = innerSpacing;
                        outRect.right = outerSpacing;
                        return;
                    }
                    outRect.right = 0; // item之间的间距
                }

            }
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

    public class CartoonAdapter extends RecyclerView.Adapter {

        /**
         * Computed once per adapter: the screen width minus 80dp is split across three columns. If
         * the screen is 1080 px and dpToPx(80) gives 240, each cell is 280 px wide and the cover
         * is 392 px tall (1.4 times the width).
         */
        private int itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(80)) / 3;
        private int itemHeight = (int) (itemWidth * 1.4);

        public CartoonAdapter() {

        }
        private void onItemClick(LastUpdateCartoonListRecord.Result result, View view) {
            CartoonNavigator.openCartoon(getActivity(), result, 1);
        }
        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            CartoonItem item = items.get(position);

            CartoonViewHolder viewHolder = (CartoonViewHolder) holder;

            // Width and cover height are set on every bind so each cell matches the computed grid
            // size. The casts assume ll_root sits in a FrameLayout and iv_cover in a LinearLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.ll_root.getLayoutParams();
            layoutParams.width = itemWidth;
            viewHolder.ll_root.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.iv_cover.getLayoutParams();
            params.height = itemHeight;
            viewHolder.iv_cover.setLayoutParams(params);

            LastUpdateCartoonListRecord.Result cartoon = (LastUpdateCartoonListRecord.Result) item.data;
            if (!TextUtils.isEmpty(cartoon.name) ) {
                viewHolder.tv_name.setText( AppResUtils.localizeText(getContext(),cartoon.name));
            } else {
                viewHolder.tv_name.setText("");
            }

            if (!TextUtils.isEmpty(cartoon.articleName) ) {
                String  articleName  =cartoon.articleName;
                // When the chapter name starts with the R.string.le text, String.replace removes
                // every occurrence of that text, not only the leading one. The R.string.updateto
                // text is then put in front.
                if(articleName.startsWith(getActivity().getResources().getString(R.string.le))){
                    articleName  =  articleName.replace(getActivity().getResources().getString(R.string.le),"");
                }
                viewHolder.tv_num.setText(getActivity().getResources().getString(R.string.updateto) +AppResUtils.localizeText(getContext(),articleName));
            } else {
                viewHolder.tv_num.setText("");
            }


            // Only a non-empty URL containing "http" anywhere is loaded. Otherwise the ic_holder1
            // placeholder is set directly, which also clears the cover of a recycled cell.
            if (!TextUtils.isEmpty(cartoon.imgUrl) && cartoon.imgUrl.contains("http")) {
                ImageLoader.loadImage(getActivity(), cartoon.imgUrl, R.drawable.ic_holder1, viewHolder.iv_cover, 1);
            } else {
                viewHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }

            // The listener is reset on each bind so a recycled cell opens the cartoon now bound to
            // it.
            viewHolder.ll_root.setOnClickListener(view -> onItemClick(cartoon, view));
        }



        @SuppressLint("InflateParams")
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ITEM_CARTOON is the only type with a layout here, and it is the only type
            // onRecordLoaded adds.
            if (viewType == CartoonItem.ITEM_CARTOON) {
                return new CartoonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cartoon_item , parent, false));
            }
         else {
                return null;
            }
        }

    }

    private void  setupRecyclerView(){
        mRecycleView.setFadingEdgeLength(0);
        // Outer 12dp and inner 10dp spacing feed the column offsets in GridSpacingDecoration; the
        // span count of 3 must match its position % 3.
        mRecycleView.addItemDecoration(new GridSpacingDecoration(AppResUtils.dpToPx(12), AppResUtils.dpToPx(10)));
        GridLayoutManager gridLayoutManager =  new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(gridLayoutManager);
        adapter = new CartoonAdapter();
        mRecycleView.setAdapter(adapter);
    }
    private void loadData() {
        requestCartoons(status);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getArguments() != null) {
            status= getArguments().getString("lzStatus");
        }
        // The request is sent once per fragment creation, using the status read just above.
        loadData();

    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cartoon_viewpage_fragment1, container, false);
    }
    public void requestCartoons(String lzStatus) {

        // Asks for "20" results with the given status. Success goes to onRecordLoaded and failure
        // to handleError, which does nothing, so a failed request leaves the grid as it was.
        RequestManager.request(new ApiRequest2<>(false, BiaoQianCartoonListRecord.InputHW.buildInput("20",lzStatus), (BiaoQianCartoonListRecord record)  -> this.onRecordLoaded(record), (VolleyError error)  -> handleError(error)));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            setupRecyclerView();
        } catch (Exception e) {

        }


    }

}
