/*
 * Models a login call and its reply. buildInput puts the app id, the sub value and the third-party
 * token into an Input, with from fixed to "app", and ApiRequest sends it to URL_END. The reply has
 * the same fields as FaceBookLoginRecord.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class GoogleLoginRecord {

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

    public static final String URL_END="user/loginByGoogle";

    public static class Input extends ApiRequest<GoogleLoginRecord> {

        @InputKey(name = "appid")
        String appid;
        @InputKey(name = "sub")
        private String sub;
        @InputKey(name = "thirdToken")
        private String thirdToken;

        public Input() {
            super(URL_END,1, GoogleLoginRecord.class,1);
        }

        /**
         * Although it is declared after the constructor, from is still an instance field;
         * buildInput always sets it to "app".
         */
        @InputKey(name = "from")
        private String from;
        public static ApiRequest<GoogleLoginRecord> buildInput(String appid, String sub,String thirdToken) {
            Input in = new Input();
            in.appid=appid;
            in.sub=sub;
            in.thirdToken=thirdToken;
            in.from="app";
            return in;
        }
    }
}
