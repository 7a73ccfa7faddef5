/*
 * Builds the request to paypal/dmPay carrying a client nonce, goods id, user id, app id, channel
 * code and version, and maps the reply's desc and code. buildInput copies its six strings onto a
 * fresh Input. The constructor passes the path, the reply class and a boolean true to ApiRequest.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class SendNonceRecord {
    /**
     * The field is package-private and not final, and the Input constructor reads it at each
     * construction. A reassignment from this package therefore changes the path of every later
     * request.
     */
    static String PAYPAL_TOKEY_URL = "paypal/dmPay";

    @Expose
    @SerializedName("desc")
    public String desc;

    @Expose
    @SerializedName("code")
    public int code;

    public static class Input extends ApiRequest<SendNonceRecord> {

        /**
         * These fields have package access, not private, so code in this package can set them
         * directly besides through buildInput.
         */
        @InputKey(name = "goodsId")
        String goodsId;

        @InputKey(name = "clientNonce")
        String clientNonce;

        @InputKey(name = "userId")
        String userId;

        @InputKey(name = "appid")
        String appid;
        
        @InputKey(name = "channelCode")
        String channelCode;
        
        @InputKey(name = "version")
        String version;
        
        public Input() {
            // Unlike the other record requests, this one passes a boolean as the fourth argument.
            super(PAYPAL_TOKEY_URL, 1, SendNonceRecord.class, true);
        }

        /**
         * None of the six values is checked; nulls are stored as they come.
         */
        public static ApiRequest<SendNonceRecord> buildInput(String goodsId, String clientNonce
        		, String userId, String appid, String channelCode, String version) {

            Input input = new Input();

            input.goodsId = goodsId;
            input.clientNonce = clientNonce;
            input.userId = userId;
            input.appid = appid;
            input.channelCode = channelCode;
            input.version = version;
            
            return input;
        }
    }
}
