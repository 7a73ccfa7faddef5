/*
 * Pairs a sign-in request that carries a third-party token with the reply it yields.
 * Input.buildInput creates an Input, copies the app id, user id and token into its fields and sets
 * from to "app". The reply's code, info, user id and access and refresh tokens are read into the
 * outer class through their @SerializedName keys.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * 网络层数据
 */
public class LineLoginRecord {
    public static final String URL_END = "user/loginByLine";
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

    public static class Input extends ApiRequest<LineLoginRecord> {

        /**
         * appid
         */
        @InputKey(name = "appid")
        String appid;
        /**
         * userId
         */
        @InputKey(name = "userId")
        private String userId;
        @InputKey(name = "thirdToken")
        private String thirdToken;
        @InputKey(name = "from")
        private String from;


        public Input() {
            super(URL_END, 1, LineLoginRecord.class, 1);
        }
        /**
         * Every request built here has from set to "app". A bare new Input() leaves all four
         * fields null, so use this factory rather than the constructor when from must be filled.
         */
        public static ApiRequest<LineLoginRecord> buildInput( String appid,String userId, String thirdToken) {
            Input input = new Input();
            input.appid = appid;
            input.userId = userId;
            input.thirdToken = thirdToken;
            input.from = "app";
            return input;
        }
    }

}
