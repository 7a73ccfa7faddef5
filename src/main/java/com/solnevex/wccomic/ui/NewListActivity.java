/*
 * Shows a paged list of new comics with pull-to-refresh and load-more. A refresh requests the
 * first page and, on success, replaces results and sets page to 1. A load-more requests at offset
 * page * pageSize, appends what comes back and increments page. Both paths drop null or id-less
 * items through filterResults before use, and treat a response code of 1000 as success. The
 * adapter renders the shared results list, and tapping a row opens that comic through
 * CartoonNavigator.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.model.record.HotOrNewCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord.Result;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.HtmlUtils;
import com.solnevex.wccomic.util.ImageLoader;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.SmartRefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshController;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The layout must provide listview and refreshLayout so that the ViewInject-annotated fields can
 * be bound.
 */
public class NewListActivity extends BaseActivity {
	@ViewInject(id = R.id.listview)
	private ListView listview;

	@ViewInject(id = R.id.refreshLayout)
	private SmartRefreshLayout refreshLayout;

	private RecordAdapter adapter;

	/**
	 * pageSize is the page size and the offset step; page counts how many pages have been loaded
	 * since the last successful refresh.
	 */
	private int pageSize = 20;
	private int page = 1;
	/**
	 * Shared by the adapter and the click handler. A successful refresh replaces this list; a
	 * successful load-more appends to it.
	 */
	private List<Result> results = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(ThemeStyle.RED_THEME, R.layout.update_list_activity);
		initViews();
		initListeners();
	}

	private void initViews() {
		setBackText(getResources().getString(R.string.tv_back));
		setTitleText(getResources().getString(R.string.xinzuotj));
		// Tapping the title starts the same refresh as pulling down.
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshLayout.autoRefresh(200, 100, 1.0f);
			}
		});
	}

	/**
	 * Removes null entries and entries with an empty id from src in place and returns that same
	 * list. An empty list comes back empty.
	 */
	private List<Result> filterResults(List<Result> src) {
		Iterator<Result> it = src.iterator();
		while (it.hasNext()) {
			Result result = it.next();
			if (null == result || TextUtils.isEmpty(result.id)) {
				it.remove();
			}
		}
		return src;
	}

	private void initListeners() {
		adapter = new RecordAdapter();
		listview.setAdapter(adapter);
		refreshLayout.setHeaderHeight(70.0f);
		// The casts pick which listener interface each method reference implements.
		refreshLayout.setOnRefreshListener((OnRefreshListener) this::onRefresh);
		refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this::onLoadMore);
		listview.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
			if (results != null && results.size() > 0) {
				Result result = results.get(position);
				if (result != null) {
					CartoonNavigator.openCartoon(NewListActivity.this, result, 0);
				}
			}
		});
		// Loads the first page as soon as the screen opens.
		refreshLayout.autoRefresh(200, 100, 1.0f);
	}

	private void onRefresh(RefreshController controller) {
		// Re-enables load-more, which an earlier no-more-data result may have switched off.
		refreshLayout.setNoMoreData(false);
		// The request below asks for the first page; page is reset only when it succeeds.
		requestFirstPage();
	}

	private void requestFirstPage() {
		RequestManager.request(new ApiRequest2<HotOrNewCartoonListRecord>(false, HotOrNewCartoonListRecord.Input.
				buildInput("" + pageSize, "", "1"), this::onRefreshResult, this::onRefreshError));
	}

	/**
	 * Stops the refresh indicator first, so it ends whatever the outcome.
	 */
	private void onRefreshResult(HotOrNewCartoonListRecord result) {
		refreshLayout.finishRefresh();
		if (result != null && 1000 == result.code) {
			if (result.result != null && result.result.size() > 0) {
				List<Result> result1 = filterResults(result.result);
				// If every item is filtered out, both the shown list and page stay as they were.
				if (result1.size() > 0) {
					results = result1;
					// Reset here so that a later load-more continues right after the first page.
					page = 1;
					adapter.notifyDataSetChanged();
				}
			} else {
				if (getResources() != null) {
					ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
				}
			}
		} else {
			if (getResources() != null) {
				ToastUtil.show(getResources().getString(R.string.fangwenshibai));
			}
		}
	}

	private void onRefreshError(VolleyError error) {
		refreshLayout.finishRefresh();
		if (getResources() != null) {
			ToastUtil.show(getResources().getString(R.string.fangwenshibai));
		}
	}

	private void onLoadMore(RefreshController refreshController) {
		requestNextPage();
	}

	private void requestNextPage() {
		// Offset is page * pageSize. After a refresh page is 1, so the offset is "20"; after one
		// successful load-more page is 2, so the offset is "40".
		RequestManager.request(new ApiRequest2<HotOrNewCartoonListRecord>(false, HotOrNewCartoonListRecord.Input
				.buildInput("" + pageSize, "" + (page * pageSize), "1"), this::onLoadMoreResult, this::onRequestError));
	}

	private void onLoadMoreResult(HotOrNewCartoonListRecord result) {
		if (result != null && 1000 == result.code) {
			if (result.result != null && result.result.size() > 0) {
				// Counted before filtering, so items that filterResults removes still count toward
				// a full page.
				int fetched = result.result.size();
				List<Result> result1 = filterResults(result.result);
				if (result1.size() > 0) {
					results.addAll(result1);
					page++;
					adapter.notifyDataSetChanged();
					// Twenty raw items, which equals pageSize, mean more may exist. Fewer, for
					// example 12, end paging with no more data.
					if (fetched >= 20) { // can load more.
						refreshLayout.finishLoadMore();
						return;
					}
				}
				// Reached when the page was short or when filtering left nothing.
				refreshLayout.finishLoadMoreWithNoMoreData();
			} else {
				refreshLayout.finishLoadMoreWithNoMoreData();
				ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
			}
		} else {
			// A failed response leaves load-more enabled so the user can try again.
			refreshLayout.finishLoadMore();
			ToastUtil.show(getResources().getString(R.string.fangwenshibai));
		}
	}

	private void onRequestError(VolleyError error) {
		refreshLayout.finishLoadMore();
		// Stops the load-more indicator after a network error so that it can be retried.
		ToastUtil.show(getResources().getString(R.string.fangwenshibai));
	}

	private class RecordAdapter extends BaseAdapter {
		/**
		 * Reads the activity's current results list, so after a refresh it shows the replacement
		 * list.
		 */
		public Result getRecord(int index) {
			return results.get(index);
		}

		@Override
		public int getCount() {
			return results == null ? 0 : results.size();
		}

		@Override
		public Object getItem(int position) {
			return getRecord(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder mHolder;
			// Reuses a recycled row and its cached holder when one is given; otherwise inflates a
			// new row and stores the holder as its tag.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, null);
				mHolder = new ViewHolder(view);
				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) view.getTag();
			}
			Result record = getRecord(position);
			// Each field is either set or cleared, because a recycled row may still show the text
			// of an earlier item.
			if (!TextUtils.isEmpty(record.name)) {
				mHolder.tv_name.setText(record.name);
			} else {
				mHolder.tv_name.setText("");
			}
			if (!TextUtils.isEmpty(record.articleName) && getResources() != null) {
				mHolder.tv_num.setText(getResources().getString(R.string.updateto) + record.articleName);
			} else {
				mHolder.tv_num.setText("");
			}
			// Uses the placeholder when the URL is empty or does not contain "http"; otherwise the
			// loader also uses it while loading.
			if (TextUtils.isEmpty(record.imgUrl) || !record.imgUrl.contains("http")) {
				mHolder.iv_cover.setImageResource(R.drawable.ic_holder1);
			} else {
				ImageLoader.loadImage(parent.getContext(), record.imgUrl, R.drawable.ic_holder1, mHolder.iv_cover, 0);
			}
			if (!TextUtils.isEmpty(record.author) && getResources() != null) {
				mHolder.tv_author_name.setText(getResources().getString(R.string.author) + " : " + record.author);
			} else {
				mHolder.tv_author_name.setText("");
			}
			if (!TextUtils.isEmpty(record.longDesc)) {
				mHolder.tv_desc.setText(HtmlUtils.fromHtml(record.longDesc));
			} else {
				mHolder.tv_desc.setText("");
			}
			if (!TextUtils.isEmpty(record.lzStatus) && getResources() != null) {
				// status "2" is finished, anything else is still serialized
				mHolder.tv_state.setText(getResources().getString(R.string.status) + " : " +
						("2".equals(record.lzStatus) ? getResources().getString(R.string.over) :
								getResources().getString(R.string.lianzai)));
			} else {
				mHolder.tv_state.setText("");
			}
			return view;
		}
	}

	/**
	 * ViewInjector fills each annotated field by its id from the row view passed to the
	 * constructor.
	 */
	private static class ViewHolder {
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

		ViewHolder(View view) {
			ViewInjector.injectView(this, view);
		}
	}
}
