/*
 * Shows the locally stored history of earned points in a vertical RecyclerView, with a single
 * empty-state row when there are no records. After the view is created, initData builds the DAO,
 * layout manager and adapter, then posts message 1 to a Handler whose handleMessage runs
 * loadRecords. loadRecords rebuilds the shared items list from JiFenDao.getGainRecords, and
 * RecordAdapter reads that same list for counts, view types and binding. Each RecordItem's type
 * selects both the view holder and how the row is bound: 1 for a JiFenBean row and 2 for the
 * empty-state row.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.db.bean.JiFenBean;
import com.solnevex.wccomic.db.dao.JiFenDao;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/*获取积分词条页面*/
public class PointsEarnFragment extends BaseFragment2 implements View.OnClickListener {

    @ViewInject(id = R.id.recycler_view)
    private RecyclerView recycler_view;

    private RecordAdapter adapter;
    private List<RecordItem> items = new ArrayList<>();

    JiFenDao jifenDao;

    /**
     * Created with the fragment and tied to that thread's Looper, so loadRecords runs on a later
     * pass of the message loop rather than inside initData. Only what == 1 does anything; other
     * messages are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 1:
                    loadRecords();
                    break;
            }
        }
    };

    /**
     * One list row: type 1 with a JiFenBean in data, or type 2 with null data for the empty state.
     * RecordAdapter casts data according to type, so the two must agree.
     */
    static class RecordItem {
        public int type; ;
        public Object data;
        RecordItem(int type, Object data){
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Needs recycler_view to be injected already, which is why it runs from onViewCreated. The
     * adapter must exist before message 1 is handled, because loadRecords calls
     * notifyDataSetChanged on it.
     */
    private void initData() {
        jifenDao = new JiFenDao(getActivity());

        LinearLayoutManager manager = new  LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(manager);
        adapter = new RecordAdapter();
        recycler_view.setAdapter(adapter);

        handler.sendEmptyMessage(1);
    }

    private void loadRecords() {

        //查询数据库获取积分记录
        List<JiFenBean> datas = jifenDao.getGainRecords();
        // Rows from any earlier load are cleared before the new rows are added.
        items.clear();
        // A null or empty result yields exactly one type 2 row, so the list is never blank. Three
        // records yield three type 1 rows and no empty row.
        if(datas != null && datas.size() > 0) {
            for(int i=0; i<datas.size(); i++){
                items.add(new RecordItem(1, datas.get(i)));
            }
        } else {
            items.add(new RecordItem(2, null));
        }

        adapter.notifyDataSetChanged();
    }

    private class RecordAdapter extends RecyclerView.Adapter{

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The stored type is passed straight through as the view type, so onCreateViewHolder
            // receives 1 or 2.
            return items.get(position).type;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = items.get(position).type;
            if(type == 1) {
                RecordViewHolder viewHolder = (RecordViewHolder)holder;
                JiFenBean bean = (JiFenBean)items.get(position).data;
                viewHolder.huoqu_leixing.setText(bean.jifen_leixing);
                viewHolder.huoqu_shijian.setText(bean.jifen_time);
                // The count is shown with a leading plus, so a gain of 20 reads +20.
                viewHolder.huoqu_counts.setText("+" + bean.jifen_get_count);
            } else {
                // Tapping the empty-state text sets result code 1000 on the host activity and
                // closes it. The listener is set again on each bind.
                NoNetViewHolder viewHolder = (NoNetViewHolder)holder;
                viewHolder.tv_fresh.setText(getActivity().getString(R.string.golingqu));
                viewHolder.tv_fresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().setResult(1000);
                        getActivity().finish();
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType){
                case 1:
                    return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jifenhuoququ_item, parent, false));
                case 2:
                    return new NoNetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jifen_no_net_item, parent, false));
            }
            // loadRecords only creates types 1 and 2, so the rows it builds do not reach this
            // return.
            return null;
        }
    }

    public static class NoNetViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.tv_fresh)
        TextView tv_fresh;
        NoNetViewHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    private static class RecordViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.huoqu_leixing)
        TextView huoqu_leixing;
        @ViewInject(id = R.id.huoqu_shijian)
        TextView huoqu_shijian;
        @ViewInject(id = R.id.huoqu_counts)
        TextView huoqu_counts;

        RecordViewHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jifenhuoququ_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }
}
