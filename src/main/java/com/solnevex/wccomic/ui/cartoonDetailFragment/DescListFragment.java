/*
 * Shows a cartoon's description and newest chapter name, and opens the reader at that chapter on
 * click. On view creation it copies the cartoon and chenrenCode from the hosting
 * CartoonInfoAndCatalogActivity, requests the first catalog page and renders the description.
 * chenrenCode picks the request input and callbacks. On success, entries without an articleId are
 * dropped, chapterCount and the first entry's articleId are kept, and the count is pushed back to
 * the activity. The click handler reads that state, so it relies on a response having arrived.
 */
package com.solnevex.wccomic.ui.cartoonDetailFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.db.bean.RackBean;
import com.solnevex.wccomic.db.dao.RackDao;
import com.solnevex.wccomic.model.record.CatalogListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.ui.CartoonInfoAndCatalogActivity;
import com.solnevex.wccomic.ui.CartoonReadActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.wedjet.ClickShowMoreLayout;

import java.util.Iterator;
import java.util.List;

public class DescListFragment extends BaseFragment2 implements View.OnClickListener {

    @ViewInject(id = R.id.mu_ll)
    private RelativeLayout mu_ll;

    @ViewInject(id = R.id.tv_desc)
    private ClickShowMoreLayout tv_desc;

    @ViewInject(id = R.id.tv_last_mulu)
    private TextView tv_last_mulu;
    /**
     * Null until loadActivityData copies it from the host activity.
     */
    private LastUpdateCartoonListRecord.Result cartoon;
    /**
     * Copied from the host activity; 1 selects the InputHW request and the onLatest callbacks, any
     * other value the Input request, and it is also passed to the reader.
     */
    public int chenrenCode=0;
    /**
     * Total chapters from the last successful response; 0 means none yet and blocks opening the
     * reader.
     */
    private int chapterCount = 0;
    private RackDao rackDao;
    /**
     * articleId of the first usable catalog entry, empty until a response supplies one.
     */
    String lastArticleId = "";

    /**
     * Removes null entries and entries with an empty articleId in place and returns the same list,
     * so record.result itself changes; for example [A(id "5"), null, B(id "")] becomes [A].
     */
    private List<CatalogListRecord.Result> filterValidArticles(List<CatalogListRecord.Result> list) {
        Iterator<CatalogListRecord.Result> it = list.iterator();
        while (it.hasNext()) {
            CatalogListRecord.Result result = it.next();
            if (result == null || TextUtils.isEmpty(result.articleId)) {
                it.remove();
            }
        }
        return list;
    }

    private void onCatalogError(VolleyError volleyError) {
        // Responses can arrive after the fragment is detached, when there is no host and resources
        // cannot be read, so the callback does nothing.
        if (getActivity() == null) return;
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    private void onCatalogLoaded(CatalogListRecord record) {
        if (getActivity() == null) return;
        // Only code 1000 counts as success; a null record or any other code shows the failure
        // toast and leaves all state unchanged.
        if (record == null ||  1000 != (record.code)) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            return;
        }
        // Stored before the list checks, so a success with no usable entries still enables the
        // reader with this count but leaves lastArticleId empty.
        chapterCount = record.chapterCounts;
        if (record.result == null || record.result.size() <= 0) {
            return;
        }
        final List<CatalogListRecord.Result> filteredList = filterValidArticles(record.result);

        if (filteredList.size() <= 0) {
            return;
        }
        ((CartoonInfoAndCatalogActivity) getActivity()).chapterCount = chapterCount;
        // The first remaining entry is taken as the newest chapter; its localized name follows the
        // label.
        String articleName = filteredList.get(0).articleName;
        lastArticleId = filteredList.get(0).articleId;
        tv_last_mulu.setText(getResources().getString(R.string.zuixinzhangjie) + " " + AppResUtils.localizeText(getContext(), articleName));
    }

    private void onLatestError(VolleyError volleyError) {
        if (getActivity() == null) return;
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    /**
     * Same handling as onCatalogLoaded, except the count is also stored under "local" + cartoon.id before
     * the empty-list checks, so it is saved even when no entries are usable.
     */
    private void onLatestLoaded(CatalogListRecord record) {
        if (getActivity() == null) return;
        if (record == null || ( 1000  != record.code)) {
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            return;
        }
        chapterCount = record.chapterCounts;
        //存储这本漫画总共有多少集
        PrefUtil.put("local" + cartoon.id, chapterCount);
        if (record.result == null || record.result.size() <= 0) {
            return;
        }
        final List<CatalogListRecord.Result> filteredList = filterValidArticles(record.result);
        if (filteredList.size() <= 0) {
            return;
        }
        ((CartoonInfoAndCatalogActivity) getActivity()).chapterCount = chapterCount;
        String articleName = filteredList.get(0).articleName;
        lastArticleId = filteredList.get(0).articleId;
        tv_last_mulu.setText(getResources().getString(R.string.zuixinzhangjie) + " " + AppResUtils.localizeText(getContext(), articleName));
    }

    private void loadActivityData() {
        // These casts throw if the fragment is hosted by any other activity.
        cartoon = ((CartoonInfoAndCatalogActivity) getActivity()).cartoon;
        chenrenCode = ((CartoonInfoAndCatalogActivity) getActivity()).chenrenCode;
        rackDao = new RackDao(getActivity());
    }

    private void requestCatalog() {
        ApiRequest2 catalogRequest;
        // Both branches request the same page arguments; only the input builder and callbacks
        // differ, and only this branch also saves the count to preferences.
        if(chenrenCode==1) {
                   catalogRequest = new ApiRequest2<>(false,
                    CatalogListRecord.InputHW.buildInput(this.cartoon.id, "0", "20", "1"),
                    responseVo -> onLatestLoaded(responseVo),
                    error -> onLatestError(error));

        }else{
            catalogRequest = new ApiRequest2<>(false,
                    CatalogListRecord.Input.buildInput(this.cartoon.id, "0", "20", "1"),
                    responseVo -> onCatalogLoaded(responseVo),
                    error -> onCatalogError(error));
        }
        RequestManager.request(catalogRequest);
    }

    private void showDescription() {
        // The localized long description is parsed as HTML so its markup renders as styled text.
        tv_desc.setText(HtmlUtils.fromHtml("" + AppResUtils.localizeText(getContext(), cartoon.longDesc)));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mu_ll:
                // Shelves the cartoon on first open with its JSON and the current time in
                // milliseconds as a string; an existing entry is left alone. This runs before the
                // count check, so the cartoon is shelved even when reading is refused.
                if (rackDao.findByCartoonId(cartoon.id) == null) {
                    rackDao.insert(new RackBean(cartoon.id, GsonHolder.getGson().toJson(cartoon), System.currentTimeMillis() + ""));
                }
                if (chapterCount == 0) {
                    ToastUtil.show(getResources().getString(R.string.fangwenyichang));
                    break;
                }
                // chapterCount stays 0 until a catalog response succeeds, so reading is refused
                // with a toast until then; currentIndex and size both carry chapterCount.
                CartoonNavigator.startActivity(getActivity(), CartoonReadActivity.class, "type", "0", "cartoonId", cartoon.id, "articleId", lastArticleId, "currentIndex", chapterCount + "", "size", chapterCount + "", "name", cartoon.name, "titleName", cartoon.articleName,"chenren_code",chenrenCode);
                break;
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        return inflater.inflate(R.layout.desc_list_fragment, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mu_ll.setOnClickListener(this);
        // Order matters: loadActivityData fills cartoon and chenrenCode, which requestCatalog and
        // showDescription read.
        loadActivityData();
        requestCatalog();
        showDescription();
    }
}
