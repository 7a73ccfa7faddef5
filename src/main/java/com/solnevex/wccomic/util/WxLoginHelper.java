/*
 * Drives WeChat login in stages. startWxLogin sends an authorization request through the WeChat
 * SDK. requestWxToken then exchanges the returned code for an access token, which is verified
 * before the user profile is fetched, each request chained from the previous response. The token,
 * the openid and the result Handler are kept in static fields shared across the stages, so
 * requestWxToken must run first, and a second overlapping login would overwrite them. Successful
 * stages post Handler messages (1 token, 2 openid, 5 unionid, 4 profile bean). Any request error
 * or bad payload posts a LoginResultEvent of -2 on the default EventBus.
 */
package com.solnevex.wccomic.util;

import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.base.BaseApplication;
import com.solnevex.wccomic.model.WxInfoBean;
import com.solnevex.wccomic.model.WxTokenBean;
import com.solnevex.wccomic.model.WxTokenVerifyBean;
import com.solnevex.wccomic.model.record.GetWxTokenRecord;
import com.solnevex.wccomic.model.record.VerifyTokenRecord;
import com.solnevex.wccomic.model.record.WxUserInfoRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.util.json.GsonHolder;

import org.greenrobot.eventbus.EventBus;

public class WxLoginHelper {

    /**
     * Set by handleTokenResponse and read by the verify and user-info requests.
     */
    private static String accessToken;
    private static String openId;

    /**
     * Set by requestWxToken. The user-info stage posts to this field, not to a parameter, so a
     * later requestWxToken call changes where that stage reports.
     */
    private static Handler handler;

    /**
     * Returns early with a toast when WeChat is not installed or the network type is neither 1 nor
     * 2. This method only sends the request; nothing in it receives the reply.
     */
    public static void startWxLogin() {
        if (!BaseApplication.wxApi.isWXAppInstalled()) {
            ToastUtil.show(BaseApplication.getInstance().getResources().getString(R.string.noinstallvx));
            return;
        }
        int netWorkState = NetworkUtil.getNetworkType(BaseApplication.getInstance());
        if (netWorkState != 1
                && netWorkState != 2) {
            ToastUtil.show(BaseApplication.getInstance().getResources().getString(R.string.lianjiewl));
            return;
        }
        // 发送授权登录信息
        final SendAuth.Req sendReq = new SendAuth.Req();
        // 授权读取用户信息
        sendReq.scope = "snsapi_userinfo";
        // 自定义信息
        sendReq.state = "novel";
        // 向微信发送请求
        BaseApplication.wxApi.sendReq(sendReq);
    }

    public static void requestWxToken(final Handler handler, String appId, String secret,
                                      String code, String grant_type) {
        // Stored for the user-info stage, which has no handler parameter of its own.
        WxLoginHelper.handler = handler;
        GetWxTokenRecord.Input goldInput = GetWxTokenRecord.Input.buildInput(appId, secret, code,
                grant_type);
        RequestManager.request(new ApiRequest2<GetWxTokenRecord>(true, goldInput, new Listener<GetWxTokenRecord>() {
            @Override
            public void onResponse(GetWxTokenRecord record) {
                handleTokenResponse(handler, record);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                onTokenError(error);
            }
        }));
    }

    private static void onTokenError(VolleyError error) {
        notifyLoginFailed();

    }

    /**
     * The raw response text is in jsonHeader. Only errcode 0 moves on to the profile request. A
     * missing body, an unparseable result or a non-zero errcode ends the login as failed.
     */
    private static void handleVerifyResponse(final VerifyTokenRecord record) {
        if (record != null && !TextUtils.isEmpty(record.jsonHeader)) {
            String uploadResult = record.jsonHeader;
            WxTokenVerifyBean verifyBean = GsonHolder.getGson().fromJson(uploadResult,
                    WxTokenVerifyBean.class);
            if (verifyBean == null || verifyBean.errcode != 0) {
                notifyLoginFailed();
            } else {
                requestUserInfo();
            }
        } else {
            notifyLoginFailed();
        }
    }

    private static void handleUserInfoResponse(final WxUserInfoRecord record) {
        if (record != null && !TextUtils.isEmpty(record.jsonHeader)) {
            String uploadResult = record.jsonHeader;
            WxInfoBean wxInfoBean = GsonHolder.getGson().fromJson(uploadResult, WxInfoBean.class);
            // A profile without a nickname is treated as a failed login, even if the other fields
            // are present.
            if (wxInfoBean == null || TextUtils.isEmpty(wxInfoBean.nickname)) {
                notifyLoginFailed();
            } else {
                // what 5: unionid, what 4: user info bean
                handler.obtainMessage(5, wxInfoBean.unionid).sendToTarget();
                handler.obtainMessage(4, wxInfoBean).sendToTarget();
            }
        } else {
            notifyLoginFailed();
        }

    }

    /**
     * Requires a non-empty access_token; the openid is stored without any check.
     */
    private static void handleTokenResponse(final Handler handler, final GetWxTokenRecord record) {
        if (record != null && !TextUtils.isEmpty(record.jsonHeader)) {
            String uploadResult = record.jsonHeader;
            WxTokenBean wxTokenBean = GsonHolder.getGson().fromJson(uploadResult,
                    WxTokenBean.class);
            if (wxTokenBean == null || TextUtils.isEmpty(wxTokenBean.access_token)) {
                notifyLoginFailed();
            } else {
                accessToken = wxTokenBean.access_token;
                openId = wxTokenBean.openid;
                // Verification starts here, but messages 1 and 2 are posted regardless of whether
                // verification later succeeds.
                requestTokenVerify();

                // what 1: access token, what 2: openid
                handler.obtainMessage(1, accessToken).sendToTarget();
                handler.obtainMessage(2, openId).sendToTarget();
            }
        } else {
            notifyLoginFailed();
        }
    }

    /**
     * Uses the token and openid stored by handleTokenResponse, so it must run after that method
     * has set them.
     */
    private static void requestTokenVerify() {
        VerifyTokenRecord.Input goldInput = VerifyTokenRecord.Input.buildInput(accessToken,
                openId);
        RequestManager.request(new ApiRequest2<VerifyTokenRecord>(true, goldInput, new Listener<VerifyTokenRecord>() {
            @Override
            public void onResponse(VerifyTokenRecord response) {
                handleVerifyResponse(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                onVerifyError(error);
            }
        }));

    }

    private static void onVerifyError(VolleyError error) {
        notifyLoginFailed();
    }

    /**
     * Runs only after a successful verify and reuses the same stored token and openid.
     */
    private static void requestUserInfo() {
        WxUserInfoRecord.Input goldInput = WxUserInfoRecord.Input.buildInput(accessToken, openId);
        RequestManager.request(new ApiRequest2<WxUserInfoRecord>(true, goldInput, new Listener<WxUserInfoRecord>() {
            @Override
            public void onResponse(final WxUserInfoRecord response) {
                handleUserInfoResponse(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                onUserInfoError(error);
            }
        }));
    }

    private static void onUserInfoError(VolleyError error) {
        notifyLoginFailed();
    }

    /**
     * -2 is the single failure code for every stage; the VolleyError details received by the error
     * handlers are not passed on.
     */
    private static void notifyLoginFailed() {
        EventBus.getDefault().post(new Events.LoginResultEvent(-2));
    }

}
