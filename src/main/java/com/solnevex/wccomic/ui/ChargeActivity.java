/*
 * Shows a grid of purchasable coin packs with the user's coin balance and hands the chosen pack to
 * PayQueryManager. onCreate parses cached gold info from preferences and asks the server for the
 * current coin count. Either outcome then runs initViews, which builds the adapter and requests
 * the goods list. The goods list, selectedIndex and payType are shared by the adapter, the pay tab
 * buttons and submitCharge, so a charge uses whichever pack and pay tab are selected when it
 * starts. The three a(...) methods pass their argument on to the BraintreePayUtil singleton.
 */
package com.solnevex.wccomic.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.braintreepayments.api.b.c_2;
import com.braintreepayments.api.b.l;
import com.braintreepayments.api.models.ae;
import com.common.app.AppInfo;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.db.dao.JiFenDao;
import com.solnevex.wccomic.model.record.ChargeRecord;
import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.model.record.UserCoinInfoRecord;
import com.solnevex.wccomic.ui.base.BaseActivity;
import com.solnevex.wccomic.util.AppInitializer;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ProgressDialogHelper;
import com.solnevex.wccomic.util.RecordRequests;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.StatusBarUtil;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.pay.BraintreePayUtil;
import com.solnevex.wccomic.util.pay.PayQueryManager;
import com.solnevex.wccomic.wedjet.NoScrollGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChargeActivity extends BaseActivity implements View.OnClickListener, com.braintreepayments.api.b.b_2, c_2, l {

    @ViewInject(id = R.id.iv_jifen_chongzhi, needClick = true)
    private ImageView iv_jifen_chongzhi;
    ChargeAdapter adapter;
    /**
     * Replaced, not merged, on each goods load. The adapter, its item click listeners and
     * submitCharge all index into it with selectedIndex.
     */
    private List<ChargeRecord.Good> goods = new ArrayList<>();
    /**
     * Index in goods of the highlighted pack. It starts at 0, so the first pack is preselected,
     * which matches the first price that onGoodsLoaded shows.
     */
    private int selectedIndex = 0;
    JiFenDao payHelper;
    /**
     * 0 marks the tv_google tab and 1 the tv_paypal tab (see selectTab). The value is passed
     * unchanged to PayQueryManager.start.
     */
    private int payType = 0;
    @ViewInject(id = R.id.tv_back_arrow, needClick = true)
    private TextView tv_back_arrow;
    @ViewInject(id = R.id.tv_google, needClick = true)
    private TextView tv_google;
    @ViewInject(id = R.id.tv_paypal, needClick = true)
    private TextView tv_paypal;
    @ViewInject(id = R.id.query_tv, needClick = true)
    private TextView query_tv;
    @ViewInject(id = R.id.vip_bottom_tv, needClick = true)
    private TextView vip_bottom_tv;
    @ViewInject(id = R.id.tv_title_center)
    private TextView tv_title_center;
    @ViewInject(id = R.id.recycler_view)
    private NoScrollGridView listview;
    @ViewInject(id = R.id.my_jifen)
    private TextView my_jifen;
    @ViewInject(id = R.id.btn_chargenow, needClick = true)
    private TextView btn_chargenow;


    /**
     * Parsed from the "gold_info" preference in onCreate and may be null. It is read only as a
     * fallback balance when the coin request fails.
     */
    GoldInfoRecord goldInfo;
    @ViewInject(id = R.id.paypal_rl)
    private RelativeLayout paypal_rl;

    /**
     * Removes goods whose goodsType is 1 from the given list in place and returns that same list,
     * so the response's own list is altered.
     */
    private List<ChargeRecord.Good> filterGoods(List<ChargeRecord.Good> results) {
        Iterator<ChargeRecord.Good> iterator = results.iterator();
        while (iterator.hasNext()) {
            ChargeRecord.Good result = iterator.next();
            if (result.goodsType == 1) {
                iterator.remove();
            }
        }
        return results;
    }

    /**
     * Shows the fetched coin count, or on failure goldInfo's stored total. Both branches then call
     * initViews, so the goods request starts only after this request has answered.
     */
    private void refreshCoinInfo() {
        RecordRequests.requestUserCoinInfo(this, new ActionCallback() {

            @Override
            public void onSuccess(Object object) {
                UserCoinInfoRecord.Result result1 = (UserCoinInfoRecord.Result) object;
                my_jifen.setText("" + result1.coin);
                initViews();
            }

            @Override
            public void onFailure(int errorCode) {
                if (goldInfo != null) {
                    my_jifen.setText("" + goldInfo.taskProgress.totalCoin);
                }
                initViews();
            }
        });
    }

    private static void onLoadError(VolleyError error) {
    }

    /**
     * Code 0 counts as success here. A null response or a nonzero code leaves the previous goods
     * and price text as they were.
     */
    private void onGoodsLoaded(ChargeRecord response) {
        if (response != null && response.code == 0) {
            goods = filterGoods(response.goods);
            adapter.notifyDataSetChanged();
            if (goods.size() > 0) {
                // Shows the first pack's price because selectedIndex begins at 0.
                vip_bottom_tv.setText(getString(R.string.zhifu) + goods.get(0).price);
            }
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(ThemeStyle.NONE_THEME, R.layout.charge_activity);
        StatusBarUtil.setStatusBarColor(this, R.color.cl_no_color);
        String goldInfoJson = PrefUtil.getString("gold_info");
        // Gson returns null for null or empty JSON, which is why refreshCoinInfo's failure path
        // checks goldInfo before use.
        goldInfo = GsonHolder.getGson().fromJson(goldInfoJson, GoldInfoRecord.class);
        AppInitializer appInitializer = new AppInitializer();
        appInitializer.init(this);


        refreshCoinInfo();

    }

    private void initViews() {
        // The price reads as zero until onGoodsLoaded replaces it.
        vip_bottom_tv.setText(this.getString(R.string.zhifu) + "0");
        iv_jifen_chongzhi.setVisibility(View.GONE);
        // The PayPal row shows only when the "switch_pay_88" preference is true.
        if (PrefUtil.getBoolean("switch_pay_88")) {
            paypal_rl.setVisibility(View.VISIBLE);
        } else {
            paypal_rl.setVisibility(View.GONE);
        }
        // Resets the pay tab to 0 each time this runs.
        selectTab(0);
        payHelper = new JiFenDao(this);

        tv_title_center.setText(this.getString(R.string.charge));
        // A new adapter is built on each call. It reads the activity's goods field directly, so
        // onGoodsLoaded only has to replace that field and notify.
        adapter = new ChargeAdapter();
        listview.setAdapter(adapter);
        loadGoods();
    }

    private void selectTab(int payType) {
        this.payType = payType;
        tv_google.setSelected(payType == 0);
        tv_paypal.setSelected(1 == payType);
    }

    private void loadGoods() {
        String ver = AppInfo.getChannel(this);
        RequestManager.request(new ApiRequest2<ChargeRecord>(false, ChargeRecord.Input.buildInput(ver), response -> onGoodsLoaded(response), error -> onLoadError(error)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class ChargeAdapter extends BaseAdapter {

        /**
         * Two columns share the screen width minus 65dp. For example, a 1080px screen with 65dp as
         * 195px gives (1080-195)/2 = 442px wide and 442*0.55 = 243px tall.
         */
        private int itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(65)) / 2;
        private int itemHeight = (int) ((double) itemWidth * 0.55);

        public ChargeRecord.Good getGood(int pos) {
            return goods.get(pos);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return getGood(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChargeItemHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.charge_item, null);
                holder = new ChargeItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChargeItemHolder) convertView.getTag();
            }
            // Size is reapplied on every bind, including recycled views.
            LinearLayout.LayoutParams rl_params = (LinearLayout.LayoutParams) holder.charge_item_ll.getLayoutParams();
            rl_params.height = itemHeight;
            rl_params.width = itemWidth;
            holder.charge_item_ll.setLayoutParams(rl_params);
            ChargeRecord.Good result = goods.get(position);

            holder.tv_jifen.setText(result.goodsDesc);
            holder.tv_price.setText(result.goodsName);
            // Selection styling is recomputed on each bind, so a recycled view drops the highlight
            // of the position it showed before.
            holder.charge_item_ll.setSelected(selectedIndex == position);

            holder.tv_jifen.setTextColor(selectedIndex == position ? ChargeActivity.this.getResources().getColor(R.color.cl_white) : ChargeActivity.this.getResources().getColor(R.color.cl_666));
            holder.tv_price.setTextColor(selectedIndex == position ? ChargeActivity.this.getResources().getColor(R.color.cl_white) : ChargeActivity.this.getResources().getColor(R.color.cl_333333));
            // A new listener per bind captures this position. A tap sets selectedIndex, shows that
            // pack's price and redraws every item, so only one item stays highlighted.
            holder.charge_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    vip_bottom_tv.setText(ChargeActivity.this.getString(R.string.zhifu) + goods.get(position).price);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    private static class ChargeItemHolder {

        public ChargeItemHolder(View viewRoot) {
            ViewInjector.injectView(this, viewRoot);
        }

        @ViewInject(id = R.id.tv_jifen)
        TextView tv_jifen;
        @ViewInject(id = R.id.tv_price)
        TextView tv_price;
        @ViewInject(id = R.id.charge_item_ll)
        LinearLayout charge_item_ll;

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back_arrow) {
            finish();
        } else if (v.getId() == R.id.vip_bottom_tv || v.getId() == R.id.btn_chargenow) {

            submitCharge();
        } else if (v.getId() == R.id.tv_google) {
            selectTab(0);
        } else if (v.getId() == R.id.tv_paypal) {
            selectTab(1);
        } else if (v.getId() == R.id.query_tv) {
            refreshGold();
        }
    }

    /**
     * Shows a loading dialog that both callbacks dismiss. On success the balance shown comes from
     * the "total_jifen" preference, not from returnData.
     */
    private void refreshGold() {

        ProgressDialogHelper.showProgressDialog(this, ChargeActivity.this.getString(R.string.srl_header_loading));
        RecordRequests.requestUserCoinInfoSilently(this, new ActionCallback() {
            @Override
            public void onSuccess(Object returnData) {
                ProgressDialogHelper.dismissProgressDialog();
                showLocalJifen();
            }

            @Override
            public void onFailure(int errorCode) {
                ProgressDialogHelper.dismissProgressDialog();
            }
        });
    }

    /**
     * Does nothing until goods have loaded. Otherwise it passes the selected pack's googleGoodsId,
     * its price string, the price times 100 as an int ("2.50" gives 250), its goodsId as text, the
     * constant 1 and payType.
     */
    private void submitCharge() {
        if (goods.size() == 0) {
            return;
        }
        PayQueryManager payQueryManager = new PayQueryManager();
        payQueryManager.start(this, goods.get(selectedIndex).googleGoodsId, goods.get(selectedIndex).price, (int) (Double.parseDouble(goods.get(selectedIndex).price) * 100), goods.get(selectedIndex).goodsId + "", 1, payType, new com.google.b.a_2() {
            @Override
            public void a() {
                // a() re-reads the displayed balance from preferences and shows the charge_success
                // toast. b() only shows the charge_fail toast.
                showLocalJifen();
                Toast.makeText(ChargeActivity.this, ChargeActivity.this.getString(R.string.charge_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void b() {
                Toast.makeText(ChargeActivity.this, ChargeActivity.this.getString(R.string.charge_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the "total_jifen" preference value as the balance. It is used after a charge and after
     * refreshGold.
     */
    private void showLocalJifen() {
        int jifen = PrefUtil.getInt("total_jifen");
        my_jifen.setText("" + jifen);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void a(int requestCode) {
        Log.e("main", "onCancel.requestCode=" + requestCode);
        BraintreePayUtil.getInstance().onCancel(requestCode);
    }

    @Override
    public void a(ae paymentMethodNonce) {
        BraintreePayUtil.getInstance().onPaymentMethodNonce(paymentMethodNonce);
    }

    @Override
    public void a(Exception error) {
        Log.e("main", "onCancel.onError");
        BraintreePayUtil.getInstance().onError(error);
    }

    private Handler handler = new Handler();

}
