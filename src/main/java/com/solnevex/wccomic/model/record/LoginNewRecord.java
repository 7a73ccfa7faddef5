/*
 * Models password sign-in against user/appLogin: Input.buildInput packs a login name and password
 * into a new Input. The reply carries a status code and info text, the user id, access and refresh
 * tokens and their expiry, plus a nested Result with profile counts and a session id. The user id
 * appears both at the top level and inside Result, and each copy is filled only from its own JSON
 * key.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class LoginNewRecord {
    /**
     * Read each time an Input is constructed, so reassigning it affects only requests built
     * afterwards.
     */
    public static String URL_HEAD = "user/appLogin";
    @Expose
    @SerializedName("result")
    public Result result;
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
    @Expose
    @SerializedName("expireDate")
    public String expireDate;

    public static class Input extends ApiRequest<LoginNewRecord> {

        /**
         * 登陆名
         */
        @InputKey(name = "loginName")
        private String loginName;
        /**
         * 密码
         */
        @InputKey(name = "pwd")
        private String pwd;

        public Input() {
            super(LoginNewRecord.URL_HEAD, LoginNewRecord.class);
        }
        public static ApiRequest<LoginNewRecord> buildInput( String loginName, String pwd) {
            Input input = new Input();
            input.loginName = loginName;
            input.pwd = pwd;
            return input;
        }
    }

    /**
     * Unlike the nested types in the other records, this is an inner (non-static) class. Counts
     * such as goodCounts arrive as strings, while updateFavoriteCartoonCount is an int that stays
     * 0 when its key is missing.
     */
    public class Result {
        @Expose
        @SerializedName("nickName")
        public String nickName;
        @Expose
        @SerializedName("goodCounts")
        public String goodCounts;
        @Expose
        @SerializedName("attentionCounts")
        public String attentionCounts;
        @Expose
        @SerializedName("updateFavoriteCartoonCount")
        public int updateFavoriteCartoonCount;
        @Expose
        @SerializedName("userId")
        public String userId;
        @Expose
        @SerializedName("sessionId")
        public String sessionId;
    }
}
