/*
 * Builds a cartoon-detail tab with three horizontal carousels of other cartoons plus a background
 * fetch of the current cartoon's chapter list. onViewCreated takes the cartoon and chenrenCode
 * from the host CartoonInfoAndCatalogActivity, then sends one catalog request and three list
 * requests. Each list handler drops entries without an id, swaps the matching list field and
 * refreshes its adapter. The catalog handlers fill chapterCount and articleId, which onClick later
 * passes to CartoonReadActivity. initFromActivity must run before any request, because every
 * request reads cartoon.
 */
package com.solnevex.wccomic.ui.cartoonDetailFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.db.bean.RackBean;
import com.solnevex.wccomic.db.dao.RackDao;
import com.solnevex.wccomic.model.record.BiaoQianCartoonListRecord;
import com.solnevex.wccomic.model.record.CatalogListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.ui.CartoonInfoAndCatalogActivity;
import com.solnevex.wccomic.ui.CartoonReadActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.wedjet.roundedimageview.CustomShapeImageView;

import java.util.Iterator;
import java.util.List;

/**
 * Also acts as the click listener for the read button with id mu_ll; its adapters read the outer
 * list fields directly, so replacing a field and calling notifyDataSetChanged is how new data
 * reaches the screen.
 */
public class TuijianListFragment extends BaseFragment2 implements
        View.OnClickListener {
    /**
     * Backs TagAdapter; stays null until the first non-empty response, and each later response
     * replaces the whole list rather than appending to it.
     */
    private List<LastUpdateCartoonListRecord.Result> tagList;//标签漫画列表
    /**
     * Backs RecommendAdapter, which is filled by requestRecommend under the same
     * replace-on-success rule.
     */
    private List<LastUpdateCartoonListRecord.Result> recommendList;//推荐列表
    /**
     * Backs UpdateAdapter, which is filled by requestUpdate under the same replace-on-success
     * rule.
     */
    private List<LastUpdateCartoonListRecord.Result> updateList;//完结列表

    @ViewInject(id = R.id.recycle_view)
    private RecyclerView recyclerView;
    @ViewInject(id = R.id.recycle_view3)
    private RecyclerView recyclerView3;
    @ViewInject(id = R.id.recycle_view4)
    private RecyclerView recyclerView4;
    private TagAdapter tagAdapter;
    private RecommendAdapter recommendAdapter;
    private UpdateAdapter updateAdapter;

    @ViewInject(id = R.id.tv_title2_right)
    private TextView tv_title2_right;
    @ViewInject(id = R.id.tv_title3_right)
    private TextView tv_title3_right;
    @ViewInject(id = R.id.tv_title4_right)
    private TextView tv_title4_right;
    /**
     * Copied from the host activity; the value 1 makes requestCatalog use the HW input and the
     * handler that also writes the chapter total to preferences.
     */
    public int chenrenCode = 0;//成人标识码
    /**
     * Set from record.chapterCounts on every successful catalog response; onClick sends it as both
     * currentIndex and size.
     */
    private int chapterCount = 0;//章节总数
    /**
     * Holds the articleId of the first catalog entry with a non-empty articleId; it stays "" until
     * such a response arrives, and onClick sends it as is.
     */
    String articleId = "";//传给阅读界面的章节id

    private RackDao rackDao;
    private LastUpdateCartoonListRecord.Result cartoon;//从所在界面获得的漫画记录

    @Override
    @SuppressLint("InflateParams")
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing a null parent means the layout params on the root in the XML are not applied,
        // which is why InflateParams is suppressed.
        View view = inflater.inflate(R.layout.tuijian_list_fragment, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only tagList is emptied here; the other two lists are left as they are.
        if (tagList != null && tagList.size() > 0) {
            tagList.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The @ViewInject views are never assigned in this class itself, yet initRecyclerViews
        // dereferences them, so they must already be set once super returns.
        super.onViewCreated(view, savedInstanceState);

        // Order matters: cartoon is read by every request below, and the adapters built in
        // initRecyclerViews must exist before any list handler calls notifyDataSetChanged. The
        // catalog request touches no adapter, so it can be sent before them.
        initFromActivity();
        requestCatalog();
        initRecyclerViews();
        requestTagByStatus();
        requestRecommend();
        requestUpdate();
    }

    /**
     * 初始化主界面的数据
     */
    private void initFromActivity() {
        // Both casts throw ClassCastException if the fragment is hosted by any other activity; a
        // null cartoon would make every request below fail on cartoon.id.
        cartoon = ((CartoonInfoAndCatalogActivity) getActivity()).cartoon;
        chenrenCode = ((CartoonInfoAndCatalogActivity) getActivity()).chenrenCode;
        rackDao = new RackDao(getActivity());
    }

    /**
     * 初始化最新章节任务
     */
    private void requestCatalog() {
        ApiRequest2<CatalogListRecord> request;
        // The two branches differ in input builder, success handler and error handler; the
        // arguments cartoon.id, "0", "20", "1" are the same in both.
        if (chenrenCode == 1) {
            request = new ApiRequest2<CatalogListRecord>(
                    false,
                    CatalogListRecord.InputHW.buildInput(cartoon.id, "0",
                            "20", "1"), record -> onCatalogLoadedAndSaved(record),
                    error -> showTagError(error));
        } else {
            request = new ApiRequest2<CatalogListRecord>(
                    false,
                    CatalogListRecord.Input.buildInput(cartoon.id, "0",
                            "20", "1"), record -> onCatalogLoaded(record),
                    error -> showCatalogError(error));
        }
        // The request is only queued here; the chosen lambda runs later, when the response or
        // error is delivered.
        RequestManager.request(request);
    }


    /**
     * 初始化需要用到的recycleview
     */
    private void initRecyclerViews() {
        // Each RecyclerView gets its own LinearLayoutManager, because RecyclerView rejects a
        // layout manager that is already attached to another one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        tagAdapter = new TagAdapter();
        recyclerView.setAdapter(tagAdapter);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView3.setLayoutManager(layoutManager3);
        recommendAdapter = new RecommendAdapter();
        recyclerView3.setAdapter(recommendAdapter);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView4.setLayoutManager(layoutManager4);
        updateAdapter = new UpdateAdapter();
        recyclerView4.setAdapter(updateAdapter);
        // Each right-hand title resends its carousel's request; a successful reply replaces the
        // list, while an empty or failed one leaves the current items shown.
        tv_title2_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTagByStatus();
            }
        });
        tv_title3_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRecommend();
            }
        });
        tv_title4_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUpdate();
            }
        });
    }

    /**
     * 更新最新章节内容，并保存章节总数
     */
    private void onCatalogLoadedAndSaved(CatalogListRecord record) {
        // The response can arrive after the fragment has detached; getResources would then throw,
        // so the handler returns early.
        if (getActivity() == null) return;
        // Only code 1000 counts as success; a null record or any other code shows the
        // access-failure toast and leaves chapterCount and articleId unchanged.
        if (record != null && 1000 == record.code) {
            // chapterCount is the total reported by the server; the activity below gets it too.
            chapterCount = record.chapterCounts;
            // Only this handler, used when chenrenCode is 1, stores the total in preferences under
            // "local" + the cartoon id.
            PrefUtil.put("local" + cartoon.id, chapterCount);
            // The host's chapterCount is updated only when at least one entry survives filtering.
            // Example: the entries null, {articleId ""} and {articleId "a9"} filter down to one,
            // so articleId becomes "a9".
            if (record.result != null && record.result.size() > 0) {
                //判断是否有有效数据
                List<CatalogListRecord.Result> validCatalog = filterValidCatalog(record.result);
                if (validCatalog.size() > 0) {
                    ((CartoonInfoAndCatalogActivity) getActivity()).chapterCount = chapterCount;
                    String articleName = validCatalog.get(0).articleName;
                    articleId = validCatalog.get(0).articleId;
                }
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    /**
     * 更新最新章节内容
     */
    private void onCatalogLoaded(CatalogListRecord record) {
        if (getActivity() == null) return;
        if (record != null && 1000 == record.code) {
            // Same flow as onCatalogLoadedAndSaved, except that nothing is written to PrefUtil.
            chapterCount = record.chapterCounts;
            if (record.result != null && record.result.size() > 0) {
                //判断是否有有效数据
                List<CatalogListRecord.Result> validCatalog = filterValidCatalog(record.result);
                if (validCatalog.size() > 0) {
                    ((CartoonInfoAndCatalogActivity) getActivity()).chapterCount = chapterCount;
                    String articleName = validCatalog.get(0).articleName;
                    articleId = validCatalog.get(0).articleId;
                }
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    /**
     * 访问章节目录列表失败
     */
    private void showCatalogError(VolleyError error) {
        // Used as the error callback when chenrenCode is not 1; like the handlers, it needs the
        // fragment to be attached before calling getResources.
        if (getActivity() == null) return;
        ToastUtil
                .show(getResources().getString(R.string.fangwenshibai));
    }

    /**
     * 访问章节目录列表失败
     */
    private void showTagError(VolleyError error) {
        // Used as the error callback when chenrenCode is 1; it shows the same access-failure
        // message as showCatalogError.
        if (getActivity() == null) return;
        ToastUtil
                .show(getResources().getString(R.string.fangwenshibai));
    }


    /**
     * 按连载状态加载标签
     */
    private void requestTagByStatus() {
        // The label sent depends on the shown cartoon: lzStatus "1" sends the lianzai string, and
        // any other value, null included, sends the over string. "20" is passed as the first
        // argument.
        ApiRequest2<BiaoQianCartoonListRecord> request = new ApiRequest2<BiaoQianCartoonListRecord>(
                false,
                BiaoQianCartoonListRecord.Input.buildInput("20", "1".equals(cartoon.lzStatus) ? getResources().getString(R.string.lianzai) :
                        getResources().getString(R.string.over)),
                record -> onTagLoaded(record),
                error -> showRequestError(error));
        RequestManager.request(request);
    }


    /**
     * 处理 标签加载成功
     */
    private void onTagLoaded(BiaoQianCartoonListRecord record) {
        // The success path only touches fields and the adapter; only the toast path needs
        // getResources, which is why only it checks getActivity.
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> data = filterValidCartoons(record.result);
                // If filtering leaves nothing, the previous tagList and its items stay on screen.
                if (data.size() > 0) {
                    // The old list is emptied before the field is swapped, so a caller still
                    // holding it sees it empty.
                    if (tagList != null && tagList.size() > 0) {
                        tagList.clear();
                    }
                    tagList = data;
                    tagAdapter.notifyDataSetChanged();
                }
            }
        } else if (getActivity() != null) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    /**
     * 加载推荐
     */
    private void requestRecommend() {
        // This request always sends the lianzai label, whatever the shown cartoon's status, and
        // ignoreError makes failures silent.
        ApiRequest2<BiaoQianCartoonListRecord> request = new ApiRequest2<BiaoQianCartoonListRecord>(
                false,
                BiaoQianCartoonListRecord.Input.buildInput("20", getResources().getString(R.string.lianzai)),
                record -> onRecommendLoaded(record),
                error -> ignoreError(error));
        RequestManager.request(request);
    }

    /**
     * 处理 推荐加载成功
     */
    private void onRecommendLoaded(BiaoQianCartoonListRecord record) {
        // Unlike onTagLoaded, this handler has no else branch: a null record or a code other than
        // 1000 is ignored without a message.
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> data = filterValidCartoons(record.result);
                if (data.size() > 0) {
                    if (recommendList != null && recommendList.size() > 0) {
                        recommendList.clear();
                    }
                    recommendList = data;
                    recommendAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 加载完结
     */
    private void requestUpdate() {
        // This request always sends the over label; on failure, showNoMoreError shows the
        // no-more-data text with "~" appended.
        ApiRequest2<BiaoQianCartoonListRecord> request = new ApiRequest2<BiaoQianCartoonListRecord>(
                false,
                BiaoQianCartoonListRecord.Input.buildInput("20", getResources().getString(R.string.over)),
                record -> onUpdateLoaded(record),
                error -> showNoMoreError(error));
        RequestManager.request(request);
    }

    /**
     * 处理 完结加载成功
     */
    private void onUpdateLoaded(BiaoQianCartoonListRecord record) {
        // Same replace-on-success rule as onRecommendLoaded, applied to updateList and
        // updateAdapter; other codes are ignored silently.
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> data = filterValidCartoons(record.result);
                if (data.size() > 0) {
                    if (updateList != null && updateList.size() > 0) {
                        updateList.clear();
                    }
                    updateList = data;
                    updateAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * 加载完结失败
     */
    private void showNoMoreError(VolleyError error) {
        if (getActivity() == null) return;
        ToastUtil.show(getResources().getString(R.string.nomoredata) +
                "~");
    }

    /**
     * A deliberate no-op, passed as the error callback of requestRecommend.
     */
    private static void ignoreError(VolleyError error) {
    }

    /**
     * 加载标签失败
     */
    private void showRequestError(VolleyError error) {
        // Error callback for requestTagByStatus; it reads the resources through the activity, once
        // the attachment check has passed.
        if (getActivity() == null) return;
        ToastUtil.show(getActivity().getResources().getString(R.string.fangwenshibai));
    }

    /**
     * 点击阅读
     */
    @Override
    public void onClick(View v) {
        // Only the view with id mu_ll is handled; clicks on any other view do nothing.
        if (v.getId() == R.id.mu_ll) {
            // Saves the cartoon to the rack only if no row exists for its id, storing the Gson
            // JSON of cartoon and the current epoch milliseconds as a string.
            if (rackDao.findByCartoonId(
                    cartoon.id) == null) {
                rackDao.insert(new RackBean(cartoon.id, GsonHolder.getGson()
                        .toJson(cartoon), "" + System.currentTimeMillis()));
            }
            // currentIndex and size both get chapterCount, and articleId may still be "" if the
            // catalog response has not arrived or had no valid entry.
            CartoonNavigator.startActivity(getActivity(),
                    CartoonReadActivity.class,
                    "type", "0",
                    //漫画id
                    "cartoonId", cartoon.id,
                    //查询出来的文章主键id
                    "articleId", articleId,
                    //当前索引
                    "currentIndex", "" + chapterCount,
                    //章节总数
                    "size", "" + chapterCount,
                    //漫画名(书名)
                    "name", cartoon.name,
                    "titleName", cartoon.articleName,
                    //成人标识码
                    "chenren_code", chenrenCode);
        }
    }


    /**
     * 判断是否有有效的数据
     */
    private List<CatalogListRecord.Result> filterValidCatalog(
            List<CatalogListRecord.Result> result) {
        //遍历所有数据，剔除无效的
        for (Iterator<CatalogListRecord.Result> it = result
                .iterator(); it.hasNext(); ) {
            // Entries are removed in place through Iterator.remove, so the caller's list is
            // changed and returned as the same object. Example: [A, null, C] becomes [A, C].
            CatalogListRecord.Result r = it.next();
            if (r == null || TextUtils.isEmpty(r.articleId)) {
                it.remove();
            }
        }
        // The returned list may be empty; callers check its size before reading element 0.
        return result;
    }

    /**
     * 判断是否有有效的数据
     */
    private List<LastUpdateCartoonListRecord.Result> filterValidCartoons(
            List<LastUpdateCartoonListRecord.Result> result) {
        //遍历所有数据，剔除无效的
        for (Iterator<LastUpdateCartoonListRecord.Result> it = result
                .iterator(); it.hasNext(); ) {
            // Same in-place filtering, keyed on a non-empty id; a cartoon without an id is removed
            // and so never reaches any carousel.
            LastUpdateCartoonListRecord.Result r = it.next();
            if (r == null || TextUtils.isEmpty(r.id)) {
                it.remove();
            }
        }
        return result;
    }


    /**
     * The three adapters are identical except for the list field they read; all of them share
     * CommonViewHolder and the common_item layout.
     */
    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Returning 0 for a null list lets the adapter be attached before the first response
            // arrives.
            return tagList == null ? 0 : tagList.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            CommonViewHolder holder = (CommonViewHolder) viewHolder;
            final LastUpdateCartoonListRecord.Result cartoon = tagList.get(position);
            // Only a non-empty URL containing "http" is loaded. Anything else sets ic_holder1
            // directly, which also clears a recycled view's old image.
            if (!TextUtils.isEmpty(cartoon.imgUrl) && cartoon.imgUrl.contains("http")) {
                ImageLoader.loadImage(getActivity(), cartoon.imgUrl, R.drawable.ic_holder1, holder.iv_car, 0);
            } else {
                holder.iv_car.setImageResource(R.drawable.ic_holder1);
            }
            // The listener is set again on every bind, so a recycled holder opens the cartoon now
            // at that position rather than the one it showed before.
            holder.iv_car.setOnClickListener(v -> onItemClick(cartoon, v));
            // The name is shown through AppResUtils.localizeText rather than set directly.
            holder.tv_name.setText(AppResUtils.localizeText(getContext(), cartoon.name));
        }

        @SuppressLint("InflateParams")
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // The item layout is inflated with a null parent, so layout params on its root in the
            // XML are not applied.
            CommonViewHolder holder = new CommonViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_item, null));
            return holder;
        }


        private void onItemClick(LastUpdateCartoonListRecord.Result cartoon, View v) {
            // Opens the tapped list entry, not the fragment's own cartoon, with 0 as the third
            // argument.
            CartoonNavigator.openCartoon(getActivity(), cartoon, 0);
        }
    }

    private class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Returns 0 until onRecommendLoaded has stored a non-empty list.
            return recommendList == null ? 0 : recommendList.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            CommonViewHolder holder = (CommonViewHolder) viewHolder;
            final LastUpdateCartoonListRecord.Result cartoon = recommendList.get(position);
            if (!TextUtils.isEmpty(cartoon.imgUrl) && cartoon.imgUrl.contains("http")) {
                ImageLoader.loadImage(getActivity(), cartoon.imgUrl, R.drawable.ic_holder1, holder.iv_car, 0);
            } else {
                holder.iv_car.setImageResource(R.drawable.ic_holder1);
            }
            holder.iv_car.setOnClickListener(v -> onItemClick(cartoon, v));
            holder.tv_name.setText(AppResUtils.localizeText(getContext(), cartoon.name));
        }

        @SuppressLint("InflateParams")
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            CommonViewHolder holder = new CommonViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_item, null));
            return holder;
        }


        private void onItemClick(LastUpdateCartoonListRecord.Result cartoon, View v) {
            CartoonNavigator.openCartoon(getActivity(), cartoon, 0);
        }
    }

    private class UpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Returns 0 until onUpdateLoaded has stored a non-empty list.
            return updateList == null ? 0 : updateList.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            CommonViewHolder holder = (CommonViewHolder) viewHolder;
            final LastUpdateCartoonListRecord.Result cartoon = updateList.get(position);
            if (!TextUtils.isEmpty(cartoon.imgUrl) && cartoon.imgUrl.contains("http")) {
                ImageLoader.loadImage(getActivity(), cartoon.imgUrl, R.drawable.ic_holder1, holder.iv_car, 0);
            } else {
                holder.iv_car.setImageResource(R.drawable.ic_holder1);
            }
            holder.iv_car.setOnClickListener(v -> onItemClick(cartoon, v));
            holder.tv_name.setText(AppResUtils.localizeText(getContext(), cartoon.name));
        }

        @SuppressLint("InflateParams")
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            CommonViewHolder holder = new CommonViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_item, null));
            return holder;
        }


        private void onItemClick(LastUpdateCartoonListRecord.Result cartoon, View v) {
            CartoonNavigator.openCartoon(getActivity(), cartoon, 0);
        }
    }

    private static class CommonViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.iv_car)
        CustomShapeImageView iv_car;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;

        CommonViewHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }
}
