/*
 * Lists VIP goods fetched from the server and lets the user spend coins on one of them. initData
 * loads goldInfo from the gold_info preference, sets up the adapter and requests the goods, and
 * the success callback swaps in the new list. A tap on a row rereads gold_info and checks the
 * balance against the price before calling redeemVip. On success, onRedeemSuccess deducts the
 * price, writes the new balance back to preferences and to the coin label, and stores a pay record
 * in the local database. The coin label comes from outside and must be handed in through
 * setCoinTextView.
 */
package com.solnevex.wccomic.ui.mainFragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.db.bean.JiFenBean;
import com.solnevex.wccomic.db.dao.JiFenDao;
import com.solnevex.wccomic.model.record.AdVipInfoRecord;
import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.model.record.VipGooldsInfoRecord;
import com.solnevex.wccomic.ui.ChargeActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.RecordRequests;
import com.solnevex.wccomic.util.TimeUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/*兑换VIP页面*/
public class VipExchangeFragment extends BaseFragment2 implements View.OnClickListener {

    @ViewInject(id = R.id.charge_ll, needClick = true)
    private LinearLayout charge_ll;
    @ViewInject(id = R.id.listview)
    private ListView listView;
    @ViewInject(id = R.id.change_tv, needClick = true)
    private TextView change_tv;

    private VipGoodsAdapter adapter;
    private List<VipGooldsInfoRecord.VipGoods> vipGoods = new ArrayList<>();
    /**
     * Deserialized copy of the gold_info preference. It is replaced on each redeem tap and changed
     * in place by onRedeemSuccess before being written back.
     */
    GoldInfoRecord goldInfo;
    TextView coinTextView;

    JiFenDao jifenDao;

    // 兑换VIP
    private void redeemVip(int goodsId, final int price) {
        // price is captured here and carried through the callback unchanged, so the amount
        // deducted is the price that passed the balance check, not a value from the response. A
        // failed request only shows a toast and leaves goldInfo and preferences untouched.
        RecordRequests.requestAdVipInfo(getActivity(), goodsId, new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                AdVipInfoRecord record = (AdVipInfoRecord)data;
                onRedeemSuccess(record.noAdVipExipreDate, price);
            }

            @Override
            public void onFailure(int error) {
                Toast.makeText(getActivity(), getString(R.string.duihuan_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // vip兑换成功
    private void onRedeemSuccess(String advipExipreDate, int price) {
        // jinbi is read before the subtraction, so total_jifen gets the same number as the new
        // totalCoin. With 500 coins and a price of 300, both become 200.
        int jinbi = goldInfo.taskProgress.totalCoin;
        goldInfo.taskProgress.noAdVipExipreDate = advipExipreDate;
        goldInfo.taskProgress.totalCoin -= price;

        //把总金币数量更新到sp
        PrefUtil.put("total_jifen", (jinbi - price));
        // Writing the whole changed record keeps the expiry date and balance in gold_info in step
        // with total_jifen. The next redeem tap reads this value back.
        PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));
        // coinTextView must have been set through setCoinTextView before a redeem succeeds, since
        // it is used here without a check.
        coinTextView.setText(""+goldInfo.taskProgress.totalCoin);

        //把兑换记录保存到数据库
        jifenDao.addPayRecord(new JiFenBean("", "", 2,
                TimeUtil.getCurrentTime(), price, getString(R.string.duihuan_vip)));

        Toast.makeText(getActivity(), getString(R.string.duihuan_success), Toast.LENGTH_SHORT).show();
    }

    private void initData() {
        // goldInfo comes only from the "gold_info" pref, read again on each redeem click. The
        // checks and deductions work on that copy.
        goldInfo = GsonHolder.getGson().fromJson(PrefUtil.getString("gold_info"), GoldInfoRecord.class);
        jifenDao = new JiFenDao(getActivity());
        adapter = new VipGoodsAdapter();
        listView.setAdapter(adapter);
        loadVipGoods();
    }

    private void loadVipGoods() {
        RecordRequests.requestVipGooldsInfo(getActivity(), new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                VipGooldsInfoRecord record = (VipGooldsInfoRecord)data;
                // The reference is replaced rather than copied into, so record.vipGoods may be
                // null; getCount treats null as zero rows. On failure the previous list stays
                // shown.
                vipGoods = record.vipGoods;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int error) {
            }
        });
    }

    public void setCoinTextView(TextView coinTextView) {
        this.coinTextView = coinTextView;
    }

    @Override
    public void onClick(View v) {
        // Both the change text and the charge row open ChargeActivity.
        switch (v.getId()){
            case R.id.change_tv:
            case R.id.charge_ll:
                CartoonNavigator.startActivity(getActivity(), ChargeActivity.class);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jifenduihuan_fragment1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    private class VipGoodsAdapter extends BaseAdapter {

        public VipGooldsInfoRecord.VipGoods getGoods(int position) {
            return vipGoods.get(position);
        }

        @Override
        public int getCount() {
            // Checks for null because loadVipGoods may store a null list from the response.
            return vipGoods == null ? 0 : vipGoods.size();
        }

        @Override
        public Object getItem(int position) {
            return getGoods(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GoodsViewHolder viewHolder;
            // A recycled row keeps its holder in the view tag, so inflation and injection happen
            // once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jifenduihuan_fragment_item, null);
                viewHolder = new GoodsViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GoodsViewHolder) convertView.getTag();
            }

            // Listeners are attached again on every bind, so a recycled row acts on the goods now
            // at its position rather than the goods it first showed.
            final VipGooldsInfoRecord.VipGoods goods = vipGoods.get(position);
            viewHolder.title.setText(goods.title);
            viewHolder.price.setText(goods.price+getString(R.string.jinbi));

            viewHolder.vip_ll_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A balance equal to the price is enough. For example, 300 coins can redeem a
                    // 300-coin item. The tasks page may have changed the stored record since.
                    goldInfo = GsonHolder.getGson().fromJson(PrefUtil.getString("gold_info"), GoldInfoRecord.class);
                    if(goldInfo.taskProgress.totalCoin < goods.price){
                        Toast.makeText(getActivity(), getString(R.string.coin_count), Toast.LENGTH_SHORT).show();
                    }else{
                        redeemVip(goods.id, goods.price);
                    }
                }
            });

            // The text inside the row repeats the row's check, so a tap on either one redeems the
            // same goods.
            viewHolder.vip_tv_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goldInfo = GsonHolder.getGson().fromJson(PrefUtil.getString("gold_info"), GoldInfoRecord.class);
                    if(goldInfo.taskProgress.totalCoin < goods.price){
                        Toast.makeText(getActivity(), getString(R.string.coin_count), Toast.LENGTH_SHORT).show();
                    }else{
                        redeemVip(goods.id, goods.price);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Plain holder kept in the row's tag. ViewInjector fills its fields from the inflated row.
     */
    private static class GoodsViewHolder {
        @ViewInject(id = R.id.title)
        private TextView title;
        @ViewInject(id = R.id.price)
        private TextView price;
        @ViewInject(id = R.id.vip_ll_1)
        private LinearLayout vip_ll_1;
        @ViewInject(id = R.id.vip_tv_1)
        private TextView vip_tv_1;

        GoodsViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }
}
