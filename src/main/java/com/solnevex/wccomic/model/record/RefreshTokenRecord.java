/*
 * Exchanges a refresh token for fresh credentials at user/refreshToken. buildInput stores the
 * refresh token, with from set to "app", in a new Input. The reply returns a code, info, the user
 * id and a new access and refresh token pair.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * 刷新token
 */
public class RefreshTokenRecord {
    public static String URL_HEAD = "user/refreshToken";
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    @Expose
    @SerializedName("userId")
    public String userId;
    @Expose
    @SerializedName("accessToken")
    public String accessToken;
    @Expose
    @SerializedName("refreshToken")
    public String refreshToken;

    public static class Input extends ApiRequest<RefreshTokenRecord> {


        /**
         * 刷新token
         */
        @InputKey(name = "refreshToken")
        private String refreshToken;
        @InputKey(name = "from")
        private String from;

        public Input() {
            super(URL_HEAD, RefreshTokenRecord.class);
        }
        /**
         * Each call makes a new Input with from fixed to "app"; the refresh token is stored as
         * given, null included.
         */
        public static Input buildInput(String userId, String refreshToken) {
            Input input = new Input();
            input.refreshToken = refreshToken;
            input.from = "app";
            return input;
        }
    }
}
