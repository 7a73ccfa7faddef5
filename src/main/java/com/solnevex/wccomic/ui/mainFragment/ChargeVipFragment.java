/*
 * Lists VIP goods in a grid and starts a purchase for the chosen one. After the view is created,
 * initViews builds the adapter and requests the goods. The response replaces the goods list, with
 * goodsType 0 entries removed, and redraws the grid. Tapping an item moves selectedIndex and
 * vipType together and reports its price to OnGoodSelectedListener, while the two pay-channel
 * views set payType. startCharge hands the selected good to PayQueryManager; its success callback,
 * like the token refresh behind the query view, stores vipType under "vip_type" and calls
 * OnChargeSuccessListener.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.common.app.AppInfo;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.db.dao.JiFenDao;
import com.solnevex.wccomic.model.record.ChargeRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.LoginAndRegistActivity;
import com.solnevex.wccomic.ui.base.BaseFragment2;
import com.solnevex.wccomic.util.CartoonNavigator;
import com.solnevex.wccomic.util.NoAdVipUtils;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ProgressDialogHelper;
import com.solnevex.wccomic.util.RecordRequests;
import com.solnevex.wccomic.util.ScreenUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.inject.ViewInject;
import com.solnevex.wccomic.util.inject.ViewInjector;
import com.solnevex.wccomic.util.pay.PayQueryManager;
import com.solnevex.wccomic.wedjet.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ChargeVipFragment extends BaseFragment2 implements View.OnClickListener {
    @ViewInject(id = R.id.btn_chargenow, needClick = true )
    private TextView btn_chargenow;

    @ViewInject(id = R.id.query_tv , needClick = true)
    private TextView query_tv;

    @ViewInject(id = R.id.recycler_view)
    private NoScrollGridView listview;

    @ViewInject(id = R.id.tv_vip )
    private TextView tv_vip;

    @ViewInject(id = R.id.paypal_rl)
    private RelativeLayout paypal_rl;

    @ViewInject(id = R.id.tv_google , needClick = true)
    private TextView tv_google;

    @ViewInject(id = R.id.tv_paypal , needClick = true)
    private TextView tv_paypal;

    JiFenDao jiFenDao;
    GoodsAdapter adapter;
    /**
     * Backing list for the adapter. onGoodsLoaded swaps in the filtered server list, and
     * startCharge reads the selected entry from it.
     */
    private List<ChargeRecord.Good> goods = new ArrayList<>();
    /**
     * Index into goods of the highlighted item. It starts at 0, so the first good is charged if
     * the user never taps one.
     */
    private int selectedIndex = 0;
    /**
     * Always one above selectedIndex, so the defaults 0 and 1 agree. Tapping position 2 gives 3,
     * and saveVipType stores that value.
     */
    private int vipType = 1 ;   // 选中商品位置 + 1
    private int payType = 0;  // 0=谷歌 1=paypal

    /**
     * Walks the list with its iterator so entries can be removed during the loop without a
     * ConcurrentModificationException. Every good whose goodsType is 0 is dropped, and the same
     * list object is returned, so the caller's list is shortened in place. An empty list comes
     * back empty.
     */
    private List<ChargeRecord.Good> filterGoods(List<ChargeRecord.Good> src_goods) {
        java.util.Iterator<ChargeRecord.Good> iterator = src_goods.iterator();
        while (iterator.hasNext()) {
            ChargeRecord.Good value = iterator.next();
            if (value.goodsType == 0) {
                iterator.remove();
            }
        }
        return src_goods;
    }



    /**
     * payType is the channel that startCharge passes on. An argument of 0 or 1 marks exactly one
     * of the Google and PayPal views as selected; any other value leaves both unselected.
     */
    private void setPayType(int payType) {
        this.payType = payType;
        tv_google.setSelected(0 == payType);
        tv_paypal.setSelected(1 == payType);
    }

    /**
     * Binds goods into the grid and handles item taps. It reads the fragment's goods and
     * selectedIndex directly rather than keeping its own copy, so any change to those fields shows
     * after notifyDataSetChanged.
     */
    private class GoodsAdapter extends BaseAdapter {
        /**
         * Two columns share the screen width less 65dp, and each item's height is 55% of its
         * width. For example, on a 1080px screen where dpToPx(65) is 195, the width is (1080 −
         * 195) / 2 = 442 and the height is (int)(442 × 0.55) = 243.
         */
        private int itemWidth = (ScreenUtil.getScreenWidth() - AppResUtils.dpToPx(65)) / 2;
        private int itemHeight = (int)(itemWidth * 0.55);

        public ChargeRecord.Good getGood(int position) {
            return goods.get(position);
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
            GoodViewHolder vh;
            if (null == convertView) {
                // Each newly inflated view keeps its GoodViewHolder in its tag, so a recycled view
                // reuses the holder and its lookups.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.charge_item, null);
                vh = new GoodViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (GoodViewHolder) convertView.getTag();
            }
            // The size is reapplied on every bind, so a recycled view always has the computed
            // width and height.
            LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) vh.charge_item_ll.getLayoutParams();
            laParams.height = itemHeight;
            laParams.width = itemWidth;
            vh.charge_item_ll.setLayoutParams(laParams);

            ChargeRecord.Good good = goods.get(position);
            // goodsDesc goes into tv_jifen and goodsName into tv_price.
            vh.tv_jifen.setText(good.goodsDesc);
            vh.tv_price.setText(good.goodsName);


            // Only the item at selectedIndex is drawn selected and gets white text; the others use
            // the grey colors.
            vh.charge_item_ll.setSelected(selectedIndex == position);
            vh.tv_jifen.setTextColor( selectedIndex == position ?  getResources().getColor(R.color.cl_white) : getResources().getColor( R.color.cl_666));
            vh.tv_price.setTextColor( selectedIndex == position ?  getResources().getColor(R.color.cl_white) : getResources().getColor( R.color.cl_333333));

            vh.charge_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this bind's position. vipType and selectedIndex are
                    // updated before the price goes to the listener.
                    vipType = position + 1;
                    selectedIndex = position;

                    if (onGoodSelectedListener != null) {
                        onGoodSelectedListener.onPriceSelected(goods.get(position).price);
                    }

                    // Redraws every item, so the old selection loses its highlight and the new one
                    // gains it.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }

    /**
     * The body is empty, so a failed goods request leaves the list and the grid as they were.
     */
    private static void handleRequestError(VolleyError error) {
    }

    /** 商品信息加载成功 */
    private void onGoodsLoaded(ChargeRecord data) {
        // A null response, or any code other than 0, keeps the current goods.
        if (data == null) {
            return;
        }
        if (data.code == 0) {
            // filterGoods edits data.goods in place, and the adapter then reads that same list
            // through the goods field.
            goods = filterGoods(data.goods);
            adapter.notifyDataSetChanged();
        }
    }




    private static class GoodViewHolder  {
        @ViewInject(id = R.id.tv_jifen)
        TextView tv_jifen;
        @ViewInject(id = R.id.tv_price)
        TextView tv_price;
        @ViewInject(id = R.id.charge_item_ll)
        LinearLayout charge_item_ll;

        GoodViewHolder(View view) {
            ViewInjector.injectView(this, view);
        }
    }

    private void initViews(){

        // The PayPal row is shown only when the stored flag "switch_pay_88" is true; otherwise
        // only the Google option is visible.
        if (PrefUtil.getBoolean("switch_pay_88")){
            paypal_rl.setVisibility(View.VISIBLE);
        }else {
            paypal_rl.setVisibility(View.GONE);
        }
        // Google is the default channel each time the view is created.
        setPayType(0);
        // The label reflects NoAdVipUtils.isNoAdByDate when the view is created and is not updated
        // after a purchase here.
        tv_vip.setText( NoAdVipUtils.isNoAdByDate()? getString(R.string.vip_user) :  getString(R.string.vip_user_no ) );
        jiFenDao = new JiFenDao(getActivity());
        // The adapter must exist before requestGoods, because onGoodsLoaded calls
        // adapter.notifyDataSetChanged when the response arrives.
        adapter = new GoodsAdapter();
        listview.setAdapter(adapter);
        requestGoods();
    }


    private void requestGoods() {
        // The goods request is built from this app's package name.
        final String packageName = AppInfo.getPackageName(getActivity());
        RequestManager.request(new ApiRequest2<>(false, ChargeRecord.Input.buildInput(packageName),
                response -> onGoodsLoaded(response),
                error -> handleRequestError(error)));
    }

    // 更新token ，去重新查询VIP 时间
    private void syncVipStatus() {
        // The progress dialog is dismissed on both outcomes. Only success saves the selected
        // vipType and notifies the listener. A logged-out user has no token to refresh.
        if (!UserAccountManager.isLoggedIn()) {
            CartoonNavigator.startActivity(getActivity(), LoginAndRegistActivity.class);
            return;
        }
        // The dialog is shown before the refresh starts, so it covers the whole call.
        ProgressDialogHelper.showProgressDialog(getActivity(),getString(R.string.srl_header_loading));

        RecordRequests.refreshToken(getActivity(), new ActionCallback(){
            @Override
            public void onFailure(int resultCode) {
                ProgressDialogHelper.dismissProgressDialog();

            }

            @Override
            public void onSuccess(Object result) {
                ProgressDialogHelper.dismissProgressDialog();

                // Stores the item currently selected in the grid; nothing from the refresh result
                // is saved.
                saveVipType();
                if (onChargeSuccessListener!=null){
                    onChargeSuccessListener.onChargeSuccess();
                }
            }
        });

    }

    private void startCharge() {
        // 谈起支付
        if (goods.size() == 0) {
            // With no goods loaded, there is no entry at selectedIndex to charge, so the call
            // returns without feedback.
            return;
        }
        if (!UserAccountManager.isLoggedIn()) {
            // A logged-out user is sent to the login screen, and no payment starts.
            CartoonNavigator.startActivity(getActivity(), LoginAndRegistActivity.class);
            return;
        }

        PayQueryManager  pm= new PayQueryManager();

        // The arguments are the good's googleGoodsId, its price string, the price times 100
        // truncated to an int (for example "2.50" gives 250), its goodsId as text, a fixed 0, and
        // payType.
        pm.start(getActivity(),
                goods.get(selectedIndex).googleGoodsId,
                goods.get(selectedIndex).price,
                (int) (Double.parseDouble(goods.get(selectedIndex).price) * 100), goods.get(selectedIndex).goodsId+"", 0, payType, new com.google.b.a_2() {

                    @Override
                    public void a() {
                        // The selected vipType is stored first, then the toast, then the charge
                        // listener.
                        saveVipType();
                        // getActivity can be null if the callback arrives after the fragment has
                        // left its activity, so the toast is skipped in that case.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.charge_success), Toast.LENGTH_SHORT).show();
                        }
                        if (onChargeSuccessListener != null){
                            onChargeSuccessListener.onChargeSuccess();
                        }

                    }

                    @Override
                    public void b() {

                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.charge_fail), Toast.LENGTH_SHORT).show();
                        }

                    }
                } );
    }

    private void saveVipType() {
        // Stores the one-based vipType under "vip_type". For example, after tapping the third item
        // this writes 3.
        PrefUtil.put("vip_type",vipType);
    }

    /**
     * Optional. The purchase and token-refresh success paths check it for null before calling it.
     */
    OnChargeSuccessListener onChargeSuccessListener;
    public void setOnChargeSuccessListener(OnChargeSuccessListener onChargeSuccessListener) {
        this.onChargeSuccessListener = onChargeSuccessListener;
    }

    public interface OnChargeSuccessListener {
        void onChargeSuccess();
    }

    /**
     * Optional. Item taps call it with the tapped good's price string.
     */
    OnGoodSelectedListener onGoodSelectedListener;
    public void setOnGoodSelectedListener(OnGoodSelectedListener onGoodSelectedListener) {
        this.onGoodSelectedListener = onGoodSelectedListener;
    }

    public interface OnGoodSelectedListener {
        void  onPriceSelected(String price);
    }

    /**
     * Starts a charge for the selected good directly, without the isNoAdByDate check that onClick
     * applies to btn_chargenow.
     */
    public void pay(){
        startCharge();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_chargenow){
            // While isNoAdByDate is true, the charge button only shows the jifen_mian11 toast and
            // no payment starts.
            if (NoAdVipUtils.isNoAdByDate()){
                Toast.makeText(getActivity(),getString(R.string.jifen_mian11),Toast.LENGTH_SHORT).show();
            }else {
                startCharge();
            }
        } else if (v.getId() == R.id.tv_google){
            setPayType(0);
        } else if (v.getId() == R.id.tv_paypal){
            setPayType(1);
        } else if (v.getId() == R.id.query_tv){  //查询VIP 状态
            syncVipStatus();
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
        // Passing false uses the container only for layout parameters; the view is not attached to
        // it here.
        return inflater.inflate(R.layout.charge_vip, container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews uses the annotated view fields, so it runs after super.onViewCreated. All
        // loading starts here, not in onCreate.
        initViews();
    }
}
