/*
 * Sends a stored third-party account back to user/login as POST parameters on the main host and
 * reads the new session id from result.sessionId.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * Re-login of a WeChat or QQ account; the reply carries a new session id.
 */
public class LoginRecord {
    public static final String URL_END = "user/login";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    /**
     * Left null when the reply carries no result object, so read code before sessionId.
     */
    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {
        @Expose
        @SerializedName("sessionId")
        public String sessionId;
    }

    public static class Input extends ApiRequest<LoginRecord> {
        @InputKey(name = "account")
        private String account;

        @InputKey(name = "accessToken")
        private String accessToken;

        @InputKey(name = "unionId")
        private String unionId;

        /** "1" WeChat, "0" QQ */
        @InputKey(name = "qqWxFlag")
        private String qqWxFlag;

        @InputKey(name = "pf")
        private String pf;

        public Input() {
            super(URL_END, 1, LoginRecord.class);
        }

        /**
         * Returns the concrete Input, which still fits wherever an ApiRequest<LoginRecord> is
         * expected; null arguments are omitted from the parameters.
         */
        public static Input buildInput(String account, String accessToken, String unionId, String qqWxFlag, String pf) {
            Input input = new Input();
            input.account = account;
            input.accessToken = accessToken;
            input.unionId = unionId;
            input.qqWxFlag = qqWxFlag;
            input.pf = pf;
            return input;
        }
    }
}
