/*
 * Test screen that fills a PinnedSectionListView with the numbers 0 to 19 inside a refresh layout.
 * Even numbers use view type 0 and the user_section_item layout, and odd numbers use type 1 and
 * friend_swipe_item. The adapter's a method returns true only for type 0. The refresh and
 * load-more listeners finish at once without loading anything, so the list never changes.
 */
package com.solnevex.wccomic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.util.StatusBarUtil;
import com.solnevex.wccomic.wedjet.PinnedSectionListView;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshController;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.api.RefreshLayout;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnLoadMoreListener;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FreshActivity extends Activity {
    /**
     * Static, so the static block below fills it once per class load with 0 to 19.
     */
    static List<Integer> numbers = new ArrayList<>();
    static {
        for (int i=0;i<20;i++)
            numbers.add(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        StatusBarUtil.setStatusBarColor(this, R.color.cl_3F51B5);
        PinnedSectionListView listView = (PinnedSectionListView) findViewById(R.id.listview);
        listView.setAdapter(new NumberAdapter());
        RefreshController refreshLayout = (RefreshController) findViewById(R.id.refreshLayout);
        // The cast picks OnRefreshListener as the lambda's target type; finishRefresh then ignores
        // the controller it receives and finishes the outer one.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout1 -> finishRefresh(refreshLayout, refreshLayout1));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore();
            }
        });
    }

    private static void finishRefresh(RefreshController refreshLayout, RefreshController refreshController) {
        refreshLayout.finishRefresh();
    }

    private class NumberAdapter extends BaseAdapter implements PinnedSectionListView.b_2 {

        @Override
        public boolean a(int viewType) {
            // True only for view type 0, which getItemViewType gives to even numbers.
            return viewType == 0;
        }

        public Integer getNumber(int i) {
            return numbers.get(i);
        }

        @Override
        public int getCount() {
            return numbers.size();
        }

        @Override
        public Object getItem(int i) {
            return getNumber(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // The parity picks the layout: 7 % 2 = 1 uses the swipe layout, and 4 % 2 = 0 uses the
            // section layout.
            return  getNumber(position)%2;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Both branches show the same text and differ only in layout, so each holder type must
            // be reused only with its own layout.
            switch(getItemViewType(i)) {
                case 0:
                    SectionHolder sectionHolder= null;
                    if (view==null) {
                        view=View.inflate(viewGroup.getContext(), R.layout.user_section_item,null);
                        sectionHolder = new SectionHolder();
                        sectionHolder.textView=(TextView)view.findViewById(R.id.tv);
                        view.setTag(sectionHolder);
                    } else {
                        sectionHolder = (SectionHolder) view.getTag();
                    }
                    // The number is joined with the string resource tiaomu, which Java string
                    // concatenation turns into text.
                    sectionHolder.textView.setText(getNumber(i)+getResources().getString(R.string.tiaomu));
                    break;
                case 1:
                    SwipeHolder swipeHolder = null;
                    if (view==null) {
                        view= View.inflate(viewGroup.getContext(), R.layout.friend_swipe_item,null);
                        swipeHolder = new SwipeHolder();
                        swipeHolder.textView=(TextView)view.findViewById(R.id.tv);
                        view.setTag(swipeHolder);
                    } else {
                        swipeHolder = (SwipeHolder) view.getTag();
                    }
                    swipeHolder.textView.setText(getNumber(i)+getResources().getString(R.string.tiaomu));
                    break;
            }
            return view;
        }
    }
    private class SectionHolder {
        TextView textView;
    }
    private class SwipeHolder {
        TextView textView;
    }
}
