/*
 * Builds the login request to user/loginByTwitter from an app id, an account, a third-party token
 * and a token secret. It maps the reply's accessToken, refreshToken, userId, code and info.
 * buildInput fills all five keys and fixes from to "app".
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class TwitterLoginRecord {
    public final static String URL_END = "user/loginByTwitter";

    @Expose
    @SerializedName(value = "accessToken")
    public String accessToken;

    @Expose
    @SerializedName(value = "refreshToken")
    public String refreshToken;

    @Expose
    @SerializedName(value = "code")
    public int code;

    @Expose
    @SerializedName(value = "info")
    public String info;

    @Expose
    @SerializedName(value = "userId")
    public String userId;

    public static class Input extends ApiRequest<TwitterLoginRecord> {

        @InputKey(name = "appid")
        String appid;

        /**
         * The Java field is userId but its key is "account", while the reply calls the same value
         * userId.
         */
        @InputKey(name = "account")
        private String userId;

        @InputKey(name = "tokenSecret")
        private String tokenSecret;

        @InputKey(name = "thirdToken")
        private String thirdToken;

        @InputKey(name = "from")
        private String from;

        public Input() {
            super(URL_END, 1, TwitterLoginRecord.class, 1);
        }

        /**
         * thirdToken comes before tokenSecret in the parameters, the reverse of the field order.
         * Swapping the two strings at a call site still compiles.
         */
        public static ApiRequest<TwitterLoginRecord> buildInput(String appid, String userId, String thirdToken, String tokenSecret) {
            Input input = new Input();

            input.appid = appid;
            input.userId = userId;
            input.thirdToken = thirdToken;
            input.tokenSecret = tokenSecret;
            // No parameter controls this key; every request from this builder says "app".
            input.from = "app";

            return input;
        }
    }
}
