/*
 * Shows a paged list of cartoons filtered by a serialization status read from the launching
 * intent, using a SmartRefreshLayout around a ListView. A refresh, started automatically in
 * initList or by pulling, calls requestFirstPage, whose success replaces the shared results list;
 * load-more calls requestNextPage at offset pageIndex * pageSize, whose success appends and
 * advances pageIndex. BookAdapter reads the same results field for its count and rows, and a
 * tapped row opens its entry through CartoonNavigator. Each success and error handler ends the
 * matching refresh or load-more state on the layout.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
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
import com.solnevex.wccomic.model.record.CartoonColumnListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord.Result;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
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

public class LzStatusMoreActivity extends BaseActivity {
	@ViewInject(id = R.id.refreshLayout)
	private SmartRefreshLayout refreshLayout;
	@ViewInject(id = R.id.listview)
	private ListView listview;
	private BookAdapter adapter;
	/**
	 * Used both as the requested page size and as the step between page offsets.
	 */
	private int pageSize = 20;
	/**
	 * Counts pages already in the list; with pageSize 20, after a refresh it is 1, so load-more
	 * asks from offset 20, and after that succeeds it becomes 2, giving offset 40 next.
	 */
	private int pageIndex = 1;

	/**
	 * Overwritten in onCreate; "1" picks the serializing title, any other value the completed
	 * title, and it is also sent as the status filter in both requests.
	 */
	private String lzStatus ="1";

	// Drops entries that are null or have no id
	private List<Result> filterValid(List<Result> results) {
		// Removes through the iterator, so the passed list itself is pruned and then returned;
		// onLoadMoreSuccess therefore records its size before calling this.
		Iterator<Result> iterator = results.iterator();
		while (iterator.hasNext()) {
			Result next = iterator.next();
			if (next != null && !TextUtils.isEmpty(next.id)) {
			} else {
				iterator.remove();
			}
		}
		return results;
	}

	/**
	 * Shared with BookAdapter and openItem: a refresh replaces it with the filtered first page, a
	 * load-more appends to it, and list positions index straight into it.
	 */
	private List<Result> results = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before the title bar is built, because initTitleBar chooses the title from this
		// value.
		lzStatus = getIntent().getStringExtra("lzstatus");

		initContentView(ThemeStyle.RED_THEME, R.layout.update_list_activity);
		initTitleBar();
		initList();
	}

	private void initTitleBar() {
		setBackText(getResources().getString(R.string.tv_back));
		setTitleText(lzStatus.equals("1") ? getResources().getString(R.string.lianzai):getResources().getString(R.string.over));
		// The right-hand title view is hidden, yet the listener below still triggers a refresh if
		// the view is ever shown.
		titleRightView.setVisibility(View.GONE);

		titleRightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting the refresh animation from code also fires onRefresh, so this reloads
				// the first page.
				refreshLayout.autoRefresh(200,100,1);
			}
		});
	}

	private void initList() {
		adapter = new BookAdapter();
		listview.setAdapter(adapter);
		refreshLayout.setHeaderHeight(70);

		// The casts tell the compiler which listener interface each lambda implements.
		refreshLayout.setOnRefreshListener((OnRefreshListener) refreshController -> onRefresh(refreshController));
		refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshController -> onLoadMore(refreshController));
		listview.setOnItemClickListener((parent, view, position, id) -> openItem(parent, view, position, id));

		// Triggers the first load as soon as the list is set up; no request is made elsewhere in
		// onCreate.
		refreshLayout.autoRefresh(200,100,1);
	}

	private void openItem(AdapterView<?> parent, View view, int position, long id) {
		// The guard stops a tap from indexing into an empty list.
		if(results!=null&&results.size()>0) {
			Result result = results.get(position);
			if(result!=null) {
				CartoonNavigator.openCartoon(this,result, 0);
			}
		}
	}

	private void onRefresh(RefreshController refreshController) {
		// Clears any earlier no-more-data state so load-more works again after a list that was
		// exhausted.
		refreshLayout.setNoMoreData(false);
		// The request below asks for the first page; pageIndex is reset only when it succeeds.
		requestFirstPage();
	}

	private void onLoadMore(RefreshController refreshController) {
		requestNextPage();
	}

	private void requestNextPage() {
		// The last argument is the offset of the next page
		CartoonColumnListRecord.Input input = CartoonColumnListRecord.Input.buildInput(lzStatus, "", "", pageSize + "", pageIndex * pageSize + "");
		ApiRequest2<CartoonColumnListRecord> request = new ApiRequest2<>(false, input,
				response -> onLoadMoreSuccess(response), error -> onLoadMoreError(error));
		RequestManager.request(request);
	}

	private void requestFirstPage() {
		// An empty offset asks for the first page.
		CartoonColumnListRecord.Input input = CartoonColumnListRecord.Input.buildInput(lzStatus, "", "", pageSize + "", "");
		ApiRequest2<CartoonColumnListRecord> request = new ApiRequest2<>(false, input,
				response -> onRefreshSuccess(response), error -> onRefreshError(error));

		RequestManager.request(request);
	}

	private void onRefreshSuccess(CartoonColumnListRecord response) {
		refreshLayout.finishRefresh();
		CartoonColumnListRecord record = response;
		// Only a code of 1000 counts as success; any other code or a null record shows the failure
		// toast.
		if (record != null && 1000 == record.code) {
			if (record.result != null && record.result.size() > 0) {
				List<Result> results = filterValid(record.result);
				// If every entry is filtered out, the old list and pageIndex stay as they were and
				// no toast is shown.
				if (results.size() > 0) {
					this.results = results;
					// The list now holds the first page, so the next load-more asks from offset pageSize.
					pageIndex = 1;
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

	private void onLoadMoreSuccess(CartoonColumnListRecord response) {
		CartoonColumnListRecord record = response;
		if (record != null && 1000 == record.code) {
			if (record.result != null && record.result.size() > 0) {
				int received = record.result.size();
				List<Result> results = filterValid(record.result);
				if (results.size() > 0) {
					this.results.addAll(results);
					// Advanced only after a page actually adds rows, so a failed load-more asks
					// for the same offset again.
					pageIndex++;
					adapter.notifyDataSetChanged();

					// The count here is before filtering, so only a page with fewer than pageSize
					// received entries ends paging.
					if (received < pageSize) {
						refreshLayout.finishLoadMoreWithNoMoreData();
					} else {
						refreshLayout.finishLoadMore();
					}
				} else {
					// The page had entries but none were valid, so paging stops without a toast.
					refreshLayout.finishLoadMoreWithNoMoreData();
				}
			} else {
				refreshLayout.finishLoadMoreWithNoMoreData();
				ToastUtil.show(getResources().getString(R.string.zsmeiyoushuju));
			}
		} else {
			// Unlike the empty case, this ends load-more without setting no-more-data, so the user
			// can pull up again to retry.
			refreshLayout.finishLoadMore();

			ToastUtil.show(getResources().getString(R.string.fangwenshibai));
		}
	}

	private void onLoadMoreError(VolleyError error) {
		// pageIndex is unchanged here, so the retry requests the same offset.
		refreshLayout.finishLoadMore();
		ToastUtil.show(getResources().getString(R.string.fangwenshibai));
	}

	/**
	 * Each TextView and ImageView is looked up by ViewInjector from the ids in its annotation when
	 * the holder is built.
	 */
	private static class BookViewHolder {
		@ViewInject(id = R.id.iv_cover)
		ImageView iv_cover;
		@ViewInject(id = R.id.tv_name)
		TextView tv_name;
		@ViewInject(id = R.id.tv_num)
		TextView tv_num;
		@ViewInject(id = R.id.tv_state)
		TextView tv_state;
		@ViewInject(id = R.id.tv_desc)
		TextView tv_desc;
		@ViewInject(id = R.id.tv_author_name)
		TextView tv_author_name;

		BookViewHolder(View itemView) {
			ViewInjector.injectView(this, itemView);
		}
	}

	private class BookAdapter extends BaseAdapter {
		public Result getResult(int position) {
			return results.get(position);
		}

		@Override
		public int getCount() {
			return results == null ? 0 : results.size();
		}

		@Override
		public Object getItem(int position) {
			return getResult(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; openItem uses the position instead.
			return 0;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookViewHolder holder;
			if (convertView == null) {
				// A new row stores its holder as the view tag, so a recycled convertView skips the
				// inflation and lookups.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, null);
				holder = new BookViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BookViewHolder) convertView.getTag();
			}

			Result result = getResult(position);
			// Each field is set to empty when its data is missing, so a recycled row never keeps
			// text from the row it showed before.
			if (!TextUtils.isEmpty(result.name)) {
				holder.tv_name.setText(result.name);
			} else {
				holder.tv_name.setText("");
			}

			if (!TextUtils.isEmpty(result.articleName)&&getResources()!=null) {
				holder.tv_num.setText(getResources().getString(R.string.updateto) + result.articleName);
			} else {
				holder.tv_num.setText("");
			}
			// Only URLs containing "http" are loaded; any other value gets the placeholder image.
			if (!TextUtils.isEmpty(result.imgUrl)&&result.imgUrl.contains("http")) {
				ImageLoader.loadImage(parent.getContext(), result.imgUrl, R.drawable.ic_holder1, holder.iv_cover, 0);
			} else {
				holder.iv_cover.setImageResource(R.drawable.ic_holder1);
			}
			if (!TextUtils.isEmpty(result.author)&&getResources()!=null) {
				holder.tv_author_name.setText( getResources().getString(R.string.author)  +" : "+ result.author);
			} else {
				holder.tv_author_name.setText("");
			}
			if (!TextUtils.isEmpty(result.longDesc)) {
				holder.tv_desc.setText(HtmlUtils.fromHtml(result.longDesc));
			} else {
				holder.tv_desc.setText("");
			}

			if (!TextUtils.isEmpty(result.lzStatus)&&getResources()!=null) {
				Resources resources = getResources();
				// Here "2" maps to the completed label and any other value to serializing, whereas
				// the title test in initTitleBar checks for "1".
				holder.tv_state.setText( resources.getString(R.string.status)+" : "+ ("2".equals(result.lzStatus)?resources.getString(R.string.over):resources.getString(R.string.lianzai)));
			} else {
				holder.tv_state.setText("");
			}
			return convertView;
		}

	}
}
