/*
 * Shows a vertical list built from the records returned by JiFenDao.getPayRecords, or a single
 * placeholder row when there are none. Once the view is created, initRecyclerView sets up the DAO
 * and adapter and posts a message to the handler, which then runs loadData. loadData rebuilds the
 * shared items list and tags each entry with a view type. The adapter uses that type to choose the
 * holder layout and how the row is bound.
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

/**
 * 积分,获取时段.
 */

public class JiFenFragment extends BaseFragment2 implements View.OnClickListener {
    @ViewInject(id = R.id.recycler_view)
    private RecyclerView recycler_view;
    /**
     * Backing list for the adapter: loadData clears and refills it, then notifies the adapter,
     * while getItemCount, getItemViewType and onBindViewHolder all read from it.
     */
    private List<Item> items = new ArrayList<>();

    JiFenAdapter adapter;
    JiFenDao jiFenDao;
    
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
    }
    
    /**
     * The DAO and adapter are both created before the message is sent, so loadData, which
     * dereferences both, finds them set when the handler runs it.
     */
    private void initRecyclerView() {
        jiFenDao = new JiFenDao(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(layoutManager);
        adapter = new JiFenAdapter();
        recycler_view.setAdapter(adapter);

        // Posting the message instead of calling loadData directly moves the database read to a
        // later turn of the handler's looper.
        handler.sendEmptyMessage(1);
    }

    /**
     * Only a message with what equal to 1 is acted on, and it triggers loadData; any other message
     * ends after the base handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                loadData();
            }
        }
//      获取数据
    };

    /**
     * Rebuilds items from scratch. Three records give three type-1 items in DAO order, while a
     * null or empty result gives one type-2 item with null data, so the list is never empty after
     * a load.
     */
    private void loadData() {

        List<JiFenBean> payRecords = jiFenDao.getPayRecords ();
        items.clear();
        
        if (payRecords!=null && payRecords.size()>0){
            for (int i=0;i<payRecords.size();i++){
                items.add(new Item(1,payRecords.get(i)));
            }
        }else{
            items.add(new Item(2, null));
        }
        
        adapter.notifyDataSetChanged();
    }
    

    @Override
    public void onClick(View v) {

    }
    
    
    /**
     * Row model for the adapter. type is used directly as the RecyclerView view type, and data
     * holds a JiFenBean for type 1 and null for type 2.
     */
    static class Item{
        // 1:记录, 2:无数据
        public int type;
        public Object data;
        Item(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
    
    // -----------------------------------------------adapter----------------------------------------------------------
    private class JiFenAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types 1 and 2 map to the record layout and the placeholder layout; these are
            // the only types loadData produces.
            switch (viewType) {
                case 1:
                    return new RecordHolder(LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.jifenhuoququ_item, parent, false));
                case 2:
                    return new NoDataHolder(LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.jifen_no_net_item, parent, false));
            }
            return null;
        }
        
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The item's type decides the casts: a type-1 item is bound into a RecordHolder, and
            // anything else is treated as the placeholder with its holder cast to NoDataHolder.
            if (items.get(position).type == 1) {
                // The amount is shown with a leading minus, so a jifen_pay_count of 30 displays as
                // -30.
                JiFenBean jiFenBean = (JiFenBean) items.get(position).data;

                ((RecordHolder)holder).huoqu_leixing.setText(jiFenBean.jifen_leixing);
                ((RecordHolder)holder).huoqu_shijian.setText(jiFenBean.jifen_time);
                ((RecordHolder)holder).huoqu_counts.setText("-"+jiFenBean.jifen_pay_count);
            } else {

                ((NoDataHolder)holder).tv_shiyong.setText(getActivity().getString(
                                        R.string.zuijingshiyongnodata));

                ((NoDataHolder)holder).tv_fresh.setText(getActivity().getString(R.string.go_userjifen));

                ((NoDataHolder)holder).tv_fresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Result code 1001 is set on the hosting activity before it finishes, so
                        // whatever started that activity receives 1001.
                        getActivity().setResult(1001);
                        getActivity().finish();
                    }
                });

            }
        }
        
        @Override
        public int getItemCount() {
            return items.size();
        }
        
        @Override
        public int getItemViewType(int position) {
            // Returns the stored type unchanged, which routes onCreateViewHolder to the matching
            // holder.
            return items.get(position).type;
        }
    }
    
    
    /**
     * Holder for a record row; ViewInjector fills its three TextViews from the annotated ids when
     * the holder is constructed.
     */
    private static class RecordHolder extends RecyclerView.ViewHolder {
        // 获取方式
        @ViewInject(id = R.id.huoqu_leixing)
        TextView huoqu_leixing;
        // 时间
        @ViewInject(id = R.id.huoqu_shijian)
        TextView huoqu_shijian;
        // 金额
        @ViewInject(id = R.id.huoqu_counts)
        TextView huoqu_counts;
        
        
        RecordHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }

    /**
     * Holder for the placeholder row; its message and action TextViews are filled by ViewInjector
     * on construction.
     */
    public static class NoDataHolder extends RecyclerView.ViewHolder {
        @ViewInject(id = R.id.tv_shiyong)
        TextView tv_shiyong;

        @ViewInject(id = R.id.tv_fresh)
        TextView tv_fresh;

        NoDataHolder(View view) {
            super(view);
            ViewInjector.injectView(this, view);
        }
    }
}
