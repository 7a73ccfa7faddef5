/*
 * Drives one recharge from start to confirmation and logs each stage as a PayLog record. start()
 * stores the order details, builds the record with fillQueryRecord and reports it. onPayFinished
 * then reports it again and launches GooglePayUtil or BraintreePayUtil according to payPlatform.
 * Any payment result other than a cancel leads to onQueryFailed, which asks the server to confirm
 * the outcome. Failed checks retry every two seconds through retryHandler, then a retry-or-cancel
 * dialog appears. The record's pay status goes from 0 at start to 1 when payment begins, then to 2
 * on confirmed success or 3 on failure.
 */
package com.solnevex.wccomic.util.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.common.app.AppInfo;
import com.paysdk.net.paylog.PayLog;
import com.paysdk.net.paylog.PayLogSender;
import com.google.b.a_2;
import com.google.b.b_2;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.util.AlertDialogUtil;
import com.solnevex.wccomic.util.ProgressDialogHelper;
import com.solnevex.wccomic.util.RecordRequests;

/**
 * 用于充值回调的查询处理流程
 */

public class PayQueryManager {
    private Activity activity;

    private String sku;
    private a_2 resultListener;
    private int queryType = 0;
    private PayLog queryRecord;
    private int userType = 0;
    private int payPlatform = 0;//GOOGLE,BRAINTREE
    String price;
    String orderId;


    /**
     * The pay type encodes platform and user type: Google gives 2000 for userType 0 and 2001
     * otherwise, Braintree gives 2002 and 2003. The price slot holds the type passed to start(),
     * and the order id is built from elapsedRealtime.
     */
    private void fillQueryRecord() {
        if (queryRecord == null) {
            queryRecord = new PayLog();
        }
        queryRecord.setPayStatus(0);
        queryRecord.setPrice(queryType);
        queryRecord.setSubCode(1);
        if (payPlatform == 0){//google充值

            queryRecord.setPayType(userType == 0 ? 2000 : 2001 );

        }else{//braintree充值

            queryRecord.setPayType(userType == 0 ? 2002 : 2003 );
        }

        queryRecord.buildSelfOrderId(String.valueOf(SystemClock.elapsedRealtime()));
    }

    private void showLoading(Activity activity) {
        ProgressDialogHelper.showProgressDialog(activity,activity.getString(R.string.srl_header_loading));
    }


    private void onPayFinished(int payType) {
        queryRecord.setPrice(queryType);
        queryRecord.setPayStatus(1);
        queryRecord.setSubCode(0);
        reportRecord(queryRecord);

        if (payType == 0) {
            startGooglePay();
        }else{
            startBraintreePay();
        }


    }

    /**
     * Exceptions from sending are caught and dropped, so a logging failure does not interrupt the
     * payment flow.
     */
    private void reportRecord(PayLog record) {
        try {
            PayLogSender.getInstance();
            PayLogSender.send(record, activity, AppInfo.getAppId(activity), AppInfo.getChannel(activity));
        } catch (Exception e) {
        }

    }

    /**
     * 显示查询失败对话框
     *
     * @param failCode
     */
    private void showQueryFailDialog(int type, int failCode) {
        Log.e("PayGoogleUtil", "queryDialog.failCode=" + failCode);
        AlertDialogUtil.showDialog(activity, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialogUtil.dismissDialog();
                // OK starts another confirmation round. retryCount is already at least 3, so one
                // more failed query brings this dialog back; Cancel records the failure with the
                // original code.
                if (v.getId() == R.id.bt_ok) {
                    showLoading(activity);
                    onQueryFailed(failCode);
                } else if (v.getId() == R.id.bt_cancel) {
                    onPayFailed(failCode);
                }
            }
        });
    }

    //google支付及查询
    private void startGooglePay() {
        GooglePayUtil googlePayUtil = new GooglePayUtil();
        googlePayUtil.pay(activity, sku, new b_2() {

            @Override
            public void a(int resultCode, String desc, PayLog payLog) {
                // Only code 1 counts as a plain failure; every other code, including 0, goes
                // through a server check before success is reported.
                if (resultCode == 1) {//用户取消购买
                    onPayFailed(resultCode);
                } else {//其他
                    showLoading(activity);
                    onQueryFailed(resultCode);
                }

            }
        });
    }


    //braintree支付及查询
    private void startBraintreePay() {
        BraintreePayUtil braintreePayUtil = BraintreePayUtil.getInstance();
        braintreePayUtil.pay(activity, price,orderId, new b_2() {

            @Override
            public void a(int resultCode, String desc, PayLog payLog) {
                if (resultCode == 1) {//用户取消购买
                    onPayFailed(resultCode);
                } else {//其他
                    showLoading(activity);
                    onQueryFailed(resultCode);
                }

            }
        });
    }

    int retryCount = 0;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this manager. Messages 1 and 2 both re-enter onQueryFailed with the fail code from arg1.
     */
    private Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 2:
                    onQueryFailed(msg.arg1);
                    break;

            }
        }
    };

    /**
     * 查询失败处理
     */
    private void onQueryFailed(int failCode) {
        // Counts every attempt, including retries from retryHandler and the dialog's OK. Pay types
        // 2000 and 2002 (userType 0) confirm by refreshing the token, the others by reloading the
        // user's coin info.
        retryCount++;
        if (queryRecord.getPayType() == 2000 ||  queryRecord.getPayType() == 2002) {//VIP
            retryStartPay(failCode);
        } else {
            retryQueryPay(failCode);
        }


    }

    private void retryQueryPay(final int failCode) {
        RecordRequests.requestUserCoinInfoSilently(activity, new ActionCallback() {

            @Override
            public void onFailure(int errorCode) {
                // Example: the first check fails at retryCount 1 and the second, two seconds
                // later, at 2; the third failure at 3 hides the loading and shows the dialog.
                if (retryCount >= 3) {
                    hideLoading();
                    showQueryFailDialog(1, failCode);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = failCode;
                    retryHandler.sendMessageDelayed(msg, 2000L);
                }
            }

            @Override
            public void onSuccess(Object result) {
                hideLoading();
                onPaySuccess();
            }

        });
    }

    private void hideLoading() {
        ProgressDialogHelper.dismissProgressDialog();
    }
    /**
     * 查询是否vip充值成功
     *
     * @param failCode
     */
    private void retryStartPay(final int failCode) {
        Log.e("PayGoogleUtil", "startQueryPayVip.failCode=" + failCode);
        RecordRequests.refreshToken(activity, new ActionCallback() {

            @Override
            public void onFailure(int errorCode) {
                if (retryCount >= 3) {
                    hideLoading();
                    showQueryFailDialog(0, failCode);
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = failCode;
                    retryHandler.sendMessageDelayed(msg, 2000L);
                }
            }

            @Override
            public void onSuccess(Object result) {
                hideLoading();
                onPaySuccess();
            }

        });
    }

    /**
     * Status 2 marks confirmed success; the listener is told only if one was passed to start().
     */
    private void onPaySuccess() {
        queryRecord.setPayStatus(2);
        queryRecord.setSubCode(0);
        reportRecord(queryRecord);
        if (resultListener != null) {
            resultListener.a();
        }
    }

    private void onPayFailed(int subCode) {
        queryRecord.setPayStatus(3);
        queryRecord.setSubCode(subCode);
        reportRecord(queryRecord);
        if (resultListener != null) {
            resultListener.b();
        }
    }

    public void start(Activity activity, String sku, String price,int type, String orderId, int userType,int payPlatform, a_2 listener) {
        this.payPlatform = payPlatform;
        this.activity = activity;
        this.resultListener = listener;
        this.sku = sku;
        this.queryType = type;
        this.price = price;
        this.orderId = orderId;
        this.userType = userType;
        // Resets the retry budget so each start() gets three automatic checks before the dialog.
        retryCount = 0;
        fillQueryRecord();
        reportRecord(queryRecord);
        onPayFinished(payPlatform);

    }
}
