/*
 * Runs a PayPal checkout through Braintree for one order. pay() stores the callback, activity and
 * price, then requestPayToken fetches a client token from the server. handleTokenResult passes
 * that token to startCheckout, which opens the PayPal flow on a BraintreeFragment. The public
 * onCancel, onError and onPaymentMethodNonce methods receive the outcome, and a nonce is posted to
 * the server by sendNonce. Each ending that reaches the callback hides the progress dialog first.
 * The one shared instance holds this state, so a new pay() replaces the callback, activity and
 * price of the previous one.
 */
package com.solnevex.wccomic.util.pay;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.ae;
import com.common.app.AppInfo;
import com.google.b.b_2;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.model.record.GetPayTokenRecord;
import com.solnevex.wccomic.model.record.SendNonceRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.ProgressDialogHelper;

public class BraintreePayUtil {
    String price;
    b_2 callback;
    static BraintreePayUtil instance;
    private String orderId;
    Activity activity;
    public static BraintreePayUtil getInstance(){
        if (instance == null){
            instance = new BraintreePayUtil();
        }
        return instance;
    }
    private void hideLoading() {
        ProgressDialogHelper.dismissProgressDialog();
    }

    private void showLoading(Activity activity) {
        ProgressDialogHelper.showProgressDialog(activity,activity.getString(R.string.srl_header_loading));
    }


    /**
     * Code 1 is the cancel code; PayQueryManager handles it differently from every other code.
     */
    public void onCancel(int requestCode) {
        Log.e("main","onCancel.requestCode=" + requestCode );
        hideLoading();
        if (callback != null) {
            callback.a(1, "onCancel", null);
        }


    }


    /**
     * The callback gets -1 before the error is inspected; the ErrorWithResponse branch only logs
     * the creditCard expirationMonth field error.
     */
    public void onError(Exception error) {
        Log.e("main","onCancel.onError");
        hideLoading();
        if (callback != null) {
            callback.a(-1, "onError error", null);
        }
        if ( error instanceof ErrorWithResponse) { // 指定的输入无效...
            ErrorWithResponse myErr = (ErrorWithResponse) error;

            BraintreeError creditCard = myErr.errorFor("creditCard");
            if (creditCard != null) {
                BraintreeError number = creditCard.errorFor("expirationMonth");

                if (number != null) {
                    Log.e("main","onCancel.onError.msg=" + number.a());
                }
            }
        }


    }

    /**
     * 获取token
     * @param activity
     */
    public void requestPayToken(final Activity activity,final String orderId) {
        // orderId is kept so onPaymentMethodNonce can send it later; the dialog shown here stays
        // up through checkout until a result arrives.
        this.orderId=orderId;

        showLoading(activity);

        RequestManager.request(new ApiRequest2<>(false, GetPayTokenRecord
                .Input.buildInput(),
                response -> {
                    handleTokenResult(activity,orderId, (GetPayTokenRecord) response);
                }, error -> onGetPayTokenError(error)));
    }
    /**
     * 处理token
     * @param activity
     * @param response
     */
    private void handleTokenResult(Activity activity,String orderId, GetPayTokenRecord response) {
        // A non-null response with code 0 goes on to checkout, and anything else ends with -4; a
        // network error ends with -3 in onGetPayTokenError. These paths expect callback to have
        // been set by pay().
        if (response != null && response.code == 0 ){
            String token = response.token;
            startCheckout(activity,orderId,token);
        }else {
            hideLoading();
            callback.a(-4,"gettoken failed",null);
        }
    }

    private void onGetPayTokenError(VolleyError error) {
        hideLoading();
        callback.a(-3,"gettoken error",null);
    }
    public void startCheckout(Activity activity,String orderId,String token) {

        // Creating the fragment with the token can throw InvalidArgumentException, which ends with
        // -2.
        try {

            BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(activity,token);
            PayPal.a(braintreeFragment,
                    new PayPalRequest(price)
                            .a("USD")
                            .b("authorize"));

        } catch (InvalidArgumentException e) {
            hideLoading();
            callback.a(-2,"Checkout error",null);
        }
    }

    /**
     * State is stored first because requestPayToken and every later result handler read these
     * fields.
     */
    public void pay(Activity activity, String price, String orderId, b_2 callback)  {
        this.callback = callback;
        this.activity = activity;
        this.price = price;
        requestPayToken(activity, orderId);
    }


    /**
     * Sends the nonce with the goods id stored by pay(), the saved user id, and app id, channel and
     * version read from the stored activity.
     */
    private void sendNonce(final String goodsId,final String nonce) {
        String userId = PrefUtil.getString("login_userId");
        String packageName = AppInfo.getAppId(activity);
        String  channel = AppInfo.getChannel(activity);
        String versionCode = AppInfo.getVersionCode(activity) + "";
        RequestManager.request(new ApiRequest2<>(false, SendNonceRecord
                .Input.buildInput(goodsId, nonce,userId,packageName,channel ,versionCode),
                response -> {
                    onSendNonceResult((SendNonceRecord) response);
                }, error -> onNonceError(error)));
    }

    private void onNonceError(VolleyError error) {
        hideLoading();
        callback.a(-5,"sendNonce error",null);
    }

    /**
     * Server code 0 becomes 0/success, any other server code is passed on unchanged, and a null
     * response gives -6; network failures give -5 in onNonceError.
     */
    private void onSendNonceResult(SendNonceRecord response) {
        hideLoading();
        if (response != null && response.code == 0){
            callback.a(0,"success",null);
        } else if (response != null && response.code != 0){
            callback.a(response.code,"sendNonce error1",null);
        }else {
            callback.a(-6,"sendNonce error",null);
        }
    }

    /**
     * The goods id sent is the one pay() stored, not anything carried by the nonce.
     */
    public void onPaymentMethodNonce(ae paymentMethodNonce) {
        String mNonce = paymentMethodNonce.b();

        sendNonce(orderId,mNonce);
    }
}
