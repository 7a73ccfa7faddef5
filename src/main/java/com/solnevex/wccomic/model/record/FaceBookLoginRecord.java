/*
 * Models a login call and its reply. buildInput copies the caller's app id, account and
 * third-party token into an Input and sets from to "app", and the base ApiRequest sends it to
 * URL_END. The reply carries an access token, a refresh token, the user id and a code/info pair.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class FaceBookLoginRecord {

    @Expose
    @SerializedName("accessToken")
    public String accessToken;
    @Expose
    @SerializedName("refreshToken")
    public String refreshToken;
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    @Expose
    @SerializedName("userId")
    public String userId;

    public static final String URL_END = "user/loginByFaceBook";

    public static class Input extends ApiRequest<FaceBookLoginRecord> {

        @InputKey(name = "appid")
        String appid;
        @InputKey(name = "account")
        private String account;
        @InputKey(name = "thirdToken")
        private String thirdToken;

        /**
         * The constructor only sets the endpoint and the reply type; a bare Input leaves all four
         * keyed fields null, so buildInput is the way to get a filled request.
         */
        public Input() {
			super(URL_END, 1, FaceBookLoginRecord.class, 1);
        }

        @InputKey(name = "from")
        private String from;

        public static ApiRequest<FaceBookLoginRecord> buildInput(String appid, String account,String thirdToken) {
            Input in = new Input();
            in.appid=appid;
            in.account=account;
            in.thirdToken=thirdToken;
            in.from="app";
            return in;
        }
    }
}
