/*
 * Shows a pull-to-refresh, load-more list of cartoons for one tag taken from the launching intent,
 * and opens a cartoon when its row is tapped. The mode extra decides which input builder and which
 * pair of callbacks each request uses: InputHW with the HW handlers when it is 1, Input with the
 * plain handlers otherwise. A refresh runs requestFirstPage, whose success handler replaces the
 * shared records list. A load-more runs requestNextPage, whose success handler appends to records
 * and bumps pageNumber. The adapter and the item-click handler both read records, so every change
 * to it is followed by notifyDataSetChanged.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.model.record.BiaoQianCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * onCreate must read the intent extras before initViews, because the title is built from tag or
 * headTitle and the requests send tag.
 */
public class BiaoQianActivity extends BaseActivity {

    @ViewInject(id = R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(id = R.id.listview)
    private ListView listview;

    @ViewInject(id = R.id.tv_title2)
    private LinearLayout tv_title2;

    /**
     * Created in initList before the first autoRefresh, so the response handlers can call
     * notifyDataSetChanged on it.
     */
    private CartoonAdapter adapter;

    /**
     * Sent to the server as a string, so each request asks for 30 entries.
     */
    private int pageSize = 30;
    /**
     * Starts at 1, is reset to 1 on refresh and goes up by one for each page appended.
     */
    private int pageNumber = 1;
    /**
     * Holds the rows behind the adapter; a first-page load replaces it with the filtered response
     * list.
     */
    private List<LastUpdateCartoonListRecord.Result> records = new ArrayList<>();

    /**
     * Removes null entries and entries with an empty id from the given list in place and returns
     * that same list. For example, 30 results with 2 empty ids leave 28.
     */
    private List<LastUpdateCartoonListRecord.Result> filterValid(List<LastUpdateCartoonListRecord.Result> items) {
        Iterator<LastUpdateCartoonListRecord.Result> itemIterator = items.iterator();
        while (itemIterator.hasNext()) {
            LastUpdateCartoonListRecord.Result item = itemIterator.next();
            if (item == null || TextUtils.isEmpty(item.id)) {
                itemIterator.remove();
            }
        }
        return items;
    }

    private void initViews() {
        setBackText(getResources().getString(R.string.tv_back));
        // Uses headTitle as the title when mode is 1 and the tag otherwise, run through
        // AppResUtils.localizeText either way.
        setTitleText(AppResUtils.localizeText(this,mode==1?headTitle:tag));
        titleActionView.setVisibility(View.VISIBLE);

        // The title action and the second title view both start the same automatic refresh that
        // initList uses for the first load.
        titleActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh(200, 100, 1);
            }
        });
        tv_title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh(200, 100, 1);
            }
        });
    }

    /**
     * The position indexes records directly, and the current mode is passed on to
     * CartoonNavigator.
     */
    private void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (records != null && records.size() > 0) {
            LastUpdateCartoonListRecord.Result item = records.get(position);
            if (item != null) {
                CartoonNavigator.openCartoon(BiaoQianActivity.this, item,mode);
            }
        }
    }

    /**
     * Closes the load-more footer so the user can pull again, then shows the failure toast.
     */
    private void onLoadMoreError(VolleyError error) {
        refreshLayout.finishLoadMore();

        //加载下一页数据失败.
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }
    /**
     * Appends a next page when the response code is 1000. The footer stays open only if at least
     * 20 valid items arrived, so 28 items allow another load while 15 mark the end. A successful
     * but empty page also marks the end and shows the no-data toast. Any other code closes the
     * footer normally and shows the failure toast.
     */
    private void appendCartoons(BiaoQianCartoonListRecord record) {
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> items = filterValid(record.result);
                if (items.size() > 0) {
                    records.addAll(items);
                    pageNumber += 1;
                    adapter.notifyDataSetChanged();

                    // 20 is the threshold for assuming more pages exist, even though pageSize is
                    // 30.
                    if (items.size() >= 20) {
                        refreshLayout.finishLoadMore();
                        return;
                    }
                }
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else {
            refreshLayout.finishLoadMore();

            //加载下一页数据失败.
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }

    private void onLoadMore(RefreshLayout layout) {
        requestNextPage();
    }

    /**
     * Auto load-more is turned off, so the next page is only requested when the user drags the
     * footer. autoRefresh at the end fires onRefresh, which starts the first request.
     */
    private void initList() {
        adapter = new CartoonAdapter();
        listview.setAdapter(adapter);

        refreshLayout.setHeaderHeight(70);
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));

        listview.setOnItemClickListener((adapterView, view, position, l) -> onItemClick(adapterView, view, position, l));
        refreshLayout.autoRefresh(200, 100, 1);
    }

    /**
     * Used as the load-more error callback in mode 1, so it closes the footer instead of the
     * header.
     */
    private void onRefreshError(VolleyError error) {
        refreshLayout.finishLoadMore();

        //网络出错
        ToastUtil.show(getResources().getString(R.string.fangwenshibai));
    }

    /**
     * Same as appendCartoons, for responses to InputHW requests.
     */
    private void appendCartoonsHW(BiaoQianCartoonListRecord record) {
        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> items = filterValid(record.result);
                if (items.size() > 0) {
                    records.addAll(items);
                    pageNumber += 1;
                    adapter.notifyDataSetChanged();

                    if (items.size() >= 20) {
                        refreshLayout.finishLoadMore();
                        return;
                    }
                }
                refreshLayout.finishLoadMoreWithNoMoreData();//不足20条没有更多啦
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
                ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
            }
        } else {
            refreshLayout.finishLoadMore();

            //加载下一页数据失败.
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }


    /**
     * Clears any earlier no-more-data state so load-more works again after a refresh.
     */
    private void onRefresh(RefreshLayout layout) {
        refreshLayout.setNoMoreData(false);

        pageNumber = 1;
        requestFirstPage();
    }

    /**
     * Only tag and pageSize go into the input. Which builder and callbacks are used depends on
     * mode.
     */
    private void requestFirstPage() {
        ApiRequest2<BiaoQianCartoonListRecord> request;
        if (mode==1) {
            request = new ApiRequest2<>(false, BiaoQianCartoonListRecord.InputHW.buildInput(pageSize +"", tag),
                    response -> onFirstPageLoadedHW(response),
                    error -> onFirstPageErrorHW(error));
        }else{
            request = new ApiRequest2<>(false, BiaoQianCartoonListRecord.Input.buildInput(pageSize +"", tag),
                    response -> onFirstPageLoaded(response),
                    error -> onFirstPageError(error));
        }
        RequestManager.request(request);
    }

    /**
     * finishRefresh runs before the toast so the header closes even when no message is shown.
     */
    private void onFirstPageError(VolleyError error) {
        refreshLayout.finishRefresh();

        if (getResources() != null) {
            //网络出错
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }


    /**
     * Replaces records only when at least one valid item survives filtering. If every item is
     * filtered out, the old rows stay and no toast appears.
     */
    private void onFirstPageLoaded(BiaoQianCartoonListRecord record) {
        refreshLayout.finishRefresh();

        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> items = filterValid(record.result);

                if (items.size() > 0) {
                    // From here the adapter reads the response's own list, and later appends go
                    // into it.
                    records = items;
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (getResources() != null) {
                    //没有数据
                    ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
                }
            }
        } else {
            //访问失败
            if (getResources() != null) {
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
        }
    }


    /**
     * Error callback for first-page requests in mode 1. It behaves the same as onFirstPageError.
     */
    private void onFirstPageErrorHW(VolleyError error) {
        refreshLayout.finishRefresh();

        if (getResources() != null) {
            //网络出错
            ToastUtil.show(getResources().getString(R.string.fangwenshibai));
        }
    }


    /**
     * Success callback for first-page requests in mode 1, with the same rules as
     * onFirstPageLoaded.
     */
    private void onFirstPageLoadedHW(BiaoQianCartoonListRecord record) {
        refreshLayout.finishRefresh();

        if (record != null && 1000 == record.code) {
            if (record.result != null && record.result.size() > 0) {
                List<LastUpdateCartoonListRecord.Result> items = filterValid(record.result);

                if (items.size() > 0) {
                    records = items;
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (getResources() != null) {
                    //没有数据
                    ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
                }
            }
        } else {
            //访问失败
            if (getResources() != null) {
                ToastUtil.show(getResources().getString(R.string.fangwenshibai));
            }
        }
    }



    /**
     * Builds its input the same way as requestFirstPage and differs only in the callbacks, which
     * append rather than replace.
     */
    private void requestNextPage() {
        ApiRequest2<BiaoQianCartoonListRecord> request;
        if (mode==1) {
            request = new ApiRequest2<>(false, BiaoQianCartoonListRecord.InputHW.buildInput(pageSize +"", tag),
                    response -> appendCartoonsHW(response),
                    error -> onRefreshError(error));
        }else{
            request = new ApiRequest2<>(false, BiaoQianCartoonListRecord.Input.buildInput(pageSize +"", tag),
                    response -> appendCartoons(response),
                    error -> onLoadMoreError(error));
        }
        RequestManager.request(request);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras "biaoqian", "code" and "head" fill tag, mode and headTitle. mode defaults to
        // 0 when "code" is absent.
        tag = getIntent().getStringExtra("biaoqian");
        mode= getIntent().getIntExtra("code",0);
        headTitle=getIntent().getStringExtra("head");
        // Sets the layout before initViews and initList touch the injected views.
        initContentView(ThemeStyle.WHITE_THEME, R.layout.update_list_activity1);

        initViews();
        initList();
    }

    /**
     * Reads the activity's records field on every call, so it always shows the current list,
     * including after records is reassigned.
     */
    private class CartoonAdapter extends BaseAdapter {
        public LastUpdateCartoonListRecord.Result getItemAt(int position) {
            return records.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 when records is null.
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // Inflates book_item only when there is no recycled view. A recycled view reuses the
            // ViewHolder stored in its tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.book_item, null);
                vh = new ViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            LastUpdateCartoonListRecord.Result item = getItemAt(i);
            // Every text field is cleared first, because a recycled row would otherwise keep the
            // previous item's text when this item lacks a field.
            vh.tv_name.setText("");
            vh.tv_num.setText("");
            vh.tv_author_name.setText("");
            vh.tv_desc.setText("");
            vh.tv_state.setText("");

            if (!TextUtils.isEmpty(item.name)) {
                vh.tv_name.setText(AppResUtils.localizeText(BiaoQianActivity.this,item.name));
            }

            if (!TextUtils.isEmpty(item.articleName) &&getResources() != null) {
                vh.tv_num.setText(getResources().getString(R.string.updateto)+AppResUtils.localizeText(BiaoQianActivity.this,item.articleName));
            }

            // Any URL without "http" in it gets the placeholder drawable. Otherwise the loader
            // also gets mode, with the same drawable as its placeholder.
            if (TextUtils.isEmpty(item.imgUrl) || !item.imgUrl.contains("http")) {
                vh.iv_cover.setImageResource(R.drawable.ic_holder1);
            } else {
                ImageLoader.loadImage(BiaoQianActivity.this, item.imgUrl, R.drawable.ic_holder1, vh.iv_cover,mode);
            }


            if (!TextUtils.isEmpty(item.author) && getResources() != null) {
                vh.tv_author_name.setText(getResources().getString(R.string.author) + " : " + AppResUtils.localizeText(BiaoQianActivity.this,item.author));
            }
            if (!TextUtils.isEmpty(item.longDesc)) {
                vh.tv_desc.setText(HtmlUtils.fromHtml(AppResUtils.localizeText(BiaoQianActivity.this,item.longDesc)));
            }

            if (!TextUtils.isEmpty(item.lzStatus) && getResources() != null) {
                // An lzStatus of "2" shows R.string.over. Any other non-empty value shows
                // R.string.lianzai.
                vh.tv_state.setText(getResources().getString(R.string.status) + " : " + AppResUtils.localizeText(BiaoQianActivity.this,"2".equals(item.lzStatus) ? getResources().getString(R.string.over) : getResources().getString(R.string.lianzai)));
            }
            return view;
        }
    }

    /**
     * Fills its fields through ViewInjector from the annotated ids inside the given row view.
     */
    private static class ViewHolder {
        @ViewInject(id = R.id.iv_cover)
        ImageView iv_cover;

        @ViewInject(id = R.id.tv_author_name)
        TextView tv_author_name;

        @ViewInject(id = R.id.tv_name)
        TextView tv_name;

        @ViewInject(id = R.id.tv_num)
        TextView tv_num;

        @ViewInject(id = R.id.tv_desc)
        TextView tv_desc;

        @ViewInject(id = R.id.tv_state)
        TextView tv_state;


        public ViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }
    /**
     * Empty defaults that onCreate replaces with intent extras.
     */
    private String tag="";
    private String headTitle="";
    int mode=0;//1 时请求使用 InputHW
}
