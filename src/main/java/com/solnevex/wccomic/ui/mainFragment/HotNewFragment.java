/*
 * Shows up to twenty cartoons from the hot/new list request in a vertical list. onCreate reads the
 * type argument and starts the request. onViewCreated then builds the RecyclerView and an adapter
 * that reads the fragment-level items list. A successful response is stripped of null or id-less
 * entries, its first twenty survivors are appended to items as type-1 FeedItems, and the list
 * rebinds; a failure shows a toast. Each row fills its texts and cover from the stored result and
 * opens that cartoon when tapped.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.HotOrNewCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotNewFragment extends BaseFragment2 {
    @ViewInject(id = R.id.recycler_view1)
    private RecyclerView mRecycleView;
    /**
     * Shared by the fragment and HotNewAdapter: responses append to it, and the adapter reads
     * size, view type and content from it by position. Every entry added here has view type 1 and
     * a LastUpdateCartoonListRecord.Result as content.
     */
    private List<CartoonRackFragment.FeedItem> items = new ArrayList<>();
    private HotNewAdapter adapter;
    private static final String ARG_TYPE = "type";
    /**
     * Used as the request status only when no arguments are set; onCreate overwrites it from the
     * bundle, with null if the bundle lacks the key.
     */
    private String type = "5";

    /**
     * Stores type in the argument bundle so onCreate can read it back, including when the
     * framework recreates the fragment from its saved arguments.
     */
    public static HotNewFragment newInstance(String type) {
        HotNewFragment fragment = new HotNewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    // 过滤掉无效的数据 (id为空)
    private List<LastUpdateCartoonListRecord.Result> filterValidResults(List<LastUpdateCartoonListRecord.Result> results) {
        // Removes entries in place through the iterator, so the response's own list is changed and
        // that same list is returned; for example [A, null, B with empty id, C] becomes [A, C].
        Iterator<LastUpdateCartoonListRecord.Result> iterator = results.iterator();
        while (iterator.hasNext()) {
            LastUpdateCartoonListRecord.Result result = iterator.next();
            if (result == null || TextUtils.isEmpty(result.id)) {
                iterator.remove();
            }
        }
        return results;
    }

    private void onHotNewLoaded(HotOrNewCartoonListRecord lzStatusCartoonListRecord) {
        // Only a non-null response with code 1000 and a non-empty result list is used; any other
        // response leaves items as it was and triggers no redraw.
        if (lzStatusCartoonListRecord != null && 1000 == lzStatusCartoonListRecord.code &&
                lzStatusCartoonListRecord.result != null && lzStatusCartoonListRecord.result.size() > 0) {
            Log.d("main", "lzStatusCartoonListRecord.result=" + lzStatusCartoonListRecord.result.size());
            List<LastUpdateCartoonListRecord.Result> dataList = filterValidResults(lzStatusCartoonListRecord.result);
            Log.d("main", "dataList=" + dataList.size());
            if (dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    // Keeps the first twenty valid entries per response: with 35 valid results,
                    // indices 0 to 19 are added and 20 to 34 are walked but skipped.
                    if (i <= 19) {
                        // Appends rather than replaces, so a second call to loadHotNewData adds
                        // its entries after those already shown.
                        items.add(new CartoonRackFragment.FeedItem(1, dataList.get(i)));
                    }
                }
                // Rebinds the whole list, because the appended range is not reported to the
                // adapter.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onLoadError(VolleyError error) {
        // Returns when the fragment has no host activity, because getResources on a detached
        // fragment throws IllegalStateException.
        if (getActivity() == null) return;
        ToastUtil.show(getResources().getString(R.string.nomoredata) + "~");
    }

    private void setupRecyclerView() {
        mRecycleView.setFadingEdgeLength(0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(linearLayoutManager);
        adapter = new HotNewAdapter();
        mRecycleView.setAdapter(adapter);
    }

    private void loadDefaultData() {
        loadHotNewData(type);
    }

    /**
     * Public so a caller can load another status. The status goes into buildInput beside the fixed
     * "30" and empty string, and the reply is routed to onHotNewLoaded or onLoadError.
     */
    public void loadHotNewData(String lzStatus) {
        Log.d("main", "viewpage.getRankData");
        RequestManager.request(new ApiRequest2<>(false,
                HotOrNewCartoonListRecord.Input.buildInput("30", "", lzStatus),
                lzStatusCartoonListRecord -> onHotNewLoaded(lzStatusCartoonListRecord),
                error -> onLoadError(error)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
        }
        // Running the request in onCreate sends it once per fragment instance, not again each time
        // the view is destroyed and recreated.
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

    public class HotNewAdapter extends RecyclerView.Adapter {
        private int itemWidth;
        private int itemHeight;

        public HotNewAdapter() {
            // Splits the screen width minus 44dp into three columns and derives the height from a
            // 0.761 width-to-height ratio; for example, with a 1080px screen and 44dp equal to
            // 132px, the width is 316 and the height is 415.
            itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(44)) / 3;
            itemHeight = (int) (itemWidth / 0.761);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every entry is created with type 1, the only type onCreateViewHolder inflates.
            return items.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            switch (viewType) {
                case 1:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item1, parent, false);
                    return new HotNewViewHolder(v);
            }
            // Reached for any view type other than 1.
            return null;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CartoonRackFragment.FeedItem item = items.get(position);
            // The cast holds because onCreateViewHolder only ever returns a HotNewViewHolder.
            HotNewViewHolder hotNewViewHolder = (HotNewViewHolder) holder;
            LastUpdateCartoonListRecord.Result result = (LastUpdateCartoonListRecord.Result) item.content;
            // Each field either sets its text or sets an empty string, so a reused holder carries
            // nothing over from the row it showed before.
            if (!TextUtils.isEmpty(result.name)) {
                hotNewViewHolder.tv_name.setText(AppResUtils.localizeText(getContext(), result.name));
            } else {
                hotNewViewHolder.tv_name.setText("");
            }
            if (!TextUtils.isEmpty(result.articleName)) {
                String articleName = result.articleName;
                String content;
                // When the chapter name starts with the le string, replace removes every
                // occurrence of it, not just the leading one, before the updateto label is
                // prepended.
                if (articleName.startsWith(getActivity().getResources().getString(R.string.le))) {
                    content = articleName.replace(getActivity().getResources().getString(R.string.le), "");
                } else {
                    content = articleName;
                }

                hotNewViewHolder.tv_num.setText(getActivity().getResources().getString(R.string.updateto)
                        + AppResUtils.localizeText(getContext(), content));
            } else {
                hotNewViewHolder.tv_num.setText("");
            }
            // Only URLs containing "http" are loaded. Any other value sets the placeholder
            // directly, which also replaces a cover left on a reused holder.
            if (!TextUtils.isEmpty(result.imgUrl) && result.imgUrl.contains("http")) {
                ImageLoader.loadImage(getActivity(), result.imgUrl, R.drawable.ic_holder1, hotNewViewHolder.iv_cover, 0);
            } else {
                hotNewViewHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
            }
            if (!TextUtils.isEmpty(result.author)) {
                hotNewViewHolder.tv_author_name.setText(getActivity().getResources().getString(R.string.author) +
                        " : " + AppResUtils.localizeText(getContext(), result.author));
            } else {
                hotNewViewHolder.tv_author_name.setText("");
            }
            if (!TextUtils.isEmpty(result.longDesc)) {
                hotNewViewHolder.tv_desc.setText(HtmlUtils.fromHtml(AppResUtils.localizeText(getContext(), result.longDesc)));
            } else {
                hotNewViewHolder.tv_desc.setText("");
            }
            if (!TextUtils.isEmpty(result.lzStatus)) {
                // Status "2" selects the over string and any other non-empty value selects
                // lianzai, and the choice is passed through localizeText after the status label.
                hotNewViewHolder.tv_state.setText(getActivity().getResources().getString(R.string.status) + " : " +
                        AppResUtils.localizeText(getContext(), "2".equals(result.lzStatus) ? getActivity().getResources().getString(R.string.over) : getActivity().getResources().getString(R.string.lianzai)));
            } else {
                hotNewViewHolder.tv_state.setText("");
            }
            // The listener is replaced on every bind and captures this row's result, so a reused
            // holder opens the cartoon it currently shows.
            hotNewViewHolder.ll_root.setOnClickListener(v -> onItemClick(result, v));
        }

        private void onItemClick(LastUpdateCartoonListRecord.Result cartoon, View view) {
            CartoonNavigator.openCartoon(getActivity(), cartoon, 0);
        }
    }

    public static class HotNewViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.ll_root)
        LinearLayout ll_root;
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
        @ViewInject(id = R.id.tv_author_name)
        TextView tv_author_name;
        @ViewInject(id = R.id.tv_desc)
        TextView tv_desc;
        @ViewInject(id = R.id.tv_state)
        TextView tv_state;

        HotNewViewHolder(View view) {
            super(view);
            // Fills each @ViewInject field from this row's view by its id, so onBindViewHolder can
            // write to them directly.
            ViewInjector.injectView(this, view);
        }
    }
}
