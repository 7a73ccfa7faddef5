/*
 * Shows a horizontal strip of column labels fetched from the server and broadcasts the chosen one
 * over EventBus. loadData sends the request, and onDataLoaded replaces items with the server list
 * plus a fixed first label, resets the selection to 0 and posts a ColumnEvent; onLoadError posts
 * the current list with index 0. A tapped label goes through SelectorAdapter.onItemClick, which
 * updates selectedIndex, re-binds every row and posts an event with false as its last argument.
 * selectPosition changes the selection from outside without posting anything. The adapter reads
 * the items and selectedIndex fields on every bind, so the fragment and adapter share both as
 * state.
 */
package com.solnevex.wccomic.ui.cartoonSelectFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.model.record.ClumDataListRecord;
import com.solnevex.wccomic.ui.SelectAllActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.EventMessages.ColumnEvent;
import com.solnevex.wccomic.util.ToastUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectorFragmentPage extends BaseFragment2 implements View.OnClickListener {
    @ViewInject(id = R.id.recycle3)
    private RecyclerView recycle3;
    @ViewInject(id = R.id.fenlei_more_iv, needClick = true)
    private ImageView fenlei_more_iv;
    private SelectorAdapter adapter;
    /**
     * Replaced wholesale by onDataLoaded; the adapter always reads this field rather than a copy,
     * so a new list shows up on the next notify.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Index into items of the highlighted label; after each successful load it is 0, the fixed
     * first label.
     */
    private int selectedIndex = 0;
    /**
     * onItemClick ignores taps while this is false; onDestroy sets it back to true.
     */
    private boolean clickEnabled = true;

    /**
     * Even on failure a ColumnEvent with index 0 is posted, carrying whatever items holds at that
     * moment, which may still be the initial empty list.
     */
    private void onLoadError(VolleyError error) {
        ToastUtil.show("访问失败");
        EventBus.getDefault().post(new ColumnEvent(items, 0, true));
    }
    private void onDataLoaded(ClumDataListRecord result) {
        // Only a non-null record with code 1000 and a non-empty result list changes the strip;
        // every other outcome shows a toast and posts nothing.
        if (result != null && 1000 == result.code) {
            if (result.result != null && result.result.size() > 0) {
                // The response list itself is kept and a label is inserted at index 0, so a server
                // list of 5 labels becomes 6 and each server label moves up one position.
                items = result.result;
                items.add(0, "全部");
                selectedIndex = 0;
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new ColumnEvent(items, 0, true));
            } else {
                ToastUtil.show("暂时没有数据");
            }
        } else {
            ToastUtil.show("访问失败");
        }
    }

    private void initRecycler() {
        // Horizontal and not reversed, so the labels scroll sideways from the first one.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recycle3.setLayoutManager(manager);
        adapter = new SelectorAdapter();
        recycle3.setAdapter(adapter);
    }

    /**
     * Moves the highlight without posting an event and without a bounds check, so position must be
     * within items; selectPosition(3) highlights the fourth label and scrolls to it. It needs
     * recycle3 and adapter, which exist only after onViewCreated.
     */
    public void selectPosition(int position) {
        selectedIndex = position;
        recycle3.scrollToPosition(selectedIndex);
        adapter.notifyDataSetChanged();
    }

    public void loadData() {
        Log.d("main", "SelectorFragment.initData");
        // The request is asynchronous and its result arrives through onDataLoaded or onLoadError,
        // both of which touch adapter, so this must be called after onViewCreated.
        RequestManager.request(new ApiRequest2<>(false,
                ClumDataListRecord.Input.buildInput(), this::onDataLoaded, this::onLoadError));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fenlei_more_iv){
            // Copies items into a fresh ArrayList because putStringArrayListExtra takes an
            // ArrayList, while items is only typed as a List.
            ArrayList<String> list = new ArrayList<>();
            list.addAll(items);
            Intent intent = new Intent(getActivity(), SelectAllActivity.class);
            intent.putStringArrayListExtra("lists",list);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_pre_out);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selector_fragment_only, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clickEnabled = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler();
    }

    private static class SelectorItemHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.tv_sel)
        TextView textView;
        @ViewInject(id = R.id.view_hua)
        TextView view_hua;

        SelectorItemHolder(View itemView) {
            super(itemView);
            ViewInjector.injectView(this, itemView);
        }
    }

    private class SelectorAdapter extends RecyclerView.Adapter {
        private void onItemClick(@SuppressLint("RecyclerView") int position, View view) {
            if (!clickEnabled)
                return;
            // The full re-bind that follows is what moves the highlight off the previously
            // selected label.
            selectedIndex = position;
            notifyDataSetChanged();
            EventBus.getDefault().post(new ColumnEvent(items, selectedIndex, false));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            SelectorItemHolder realHolder = (SelectorItemHolder) holder;
            realHolder.textView.setText(AppResUtils.localizeText(getContext(), items.get(position)));
            // The selected label gets the selected state, a red underline view and size 18 text;
            // every other label gets white and size 14.
            realHolder.textView.setSelected(selectedIndex == position);
            if (selectedIndex == position) {
                realHolder.view_hua.setBackgroundColor(getActivity().getResources().getColor(R.color.red_main_bg));
            } else {
                realHolder.view_hua.setBackgroundColor(getActivity().getResources().getColor(R.color.cl_white));
            }
            realHolder.textView.setTextSize(selectedIndex == position? 18 : 14);
            // The lambda captures the bind-time position, which stays correct because every
            // selection change calls notifyDataSetChanged and re-binds all rows.
            realHolder.textView.setOnClickListener((view) -> onItemClick(position, view));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clum_selector_layout_content1, null);
            return new SelectorItemHolder(view);
        }
    }
}
