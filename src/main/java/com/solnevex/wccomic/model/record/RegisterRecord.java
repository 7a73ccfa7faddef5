/*
 * Registers an account through user/appRegister and reads back a code, info, user id, and access
 * and refresh tokens with their expiry. Input sends a login name, a password and from set to "app"
 * via a relative path. InputZhanghao adds nickname and email and, like RegisterCountRecord, writes
 * an absolute URL in buildInput over the empty one its constructor passes.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * 注册数据模型
 */
public class RegisterRecord {

    public static String URL_HEAD = "user/appRegister";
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
    public LoginNewRecord.Result result;

    public static class Input extends ApiRequest<RegisterRecord> {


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
        @InputKey(name = "from")
        private String from;

        public Input() {
            super(URL_HEAD, RegisterRecord.class);
        }
        public static ApiRequest<RegisterRecord> buildInput( String loginName, String pwd) {
            Input input = new Input();
            input.loginName = loginName;
            input.pwd = pwd;
            input.from = "app";
            return input;
        }

    }
    public static class InputZhanghao extends ApiRequest<RegisterRecord> {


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
        /**
         * 昵称
         */
        @InputKey(name = "nickName")
        private String nickName;
        /**
         * 邮箱
         */
        @InputKey(name = "email")
        private String email;
        @InputKey(name = "from")
        private String from;

        public InputZhanghao() {
            super("", 1, RegisterRecord.class);
        }
        /**
         * Arguments run login name, password, nickname, then email, and from is fixed to "app".
         * The URL is built from URL_HEAD at call time, so a reassigned URL_HEAD changes it.
         */
        public static ApiRequest<RegisterRecord> buildInput( String loginName, String pwd,String nickName , String email) {
            InputZhanghao input = new InputZhanghao();
            input.url = "https://api.example/client/" + URL_HEAD;
            input.loginName = loginName;
            input.pwd = pwd;
            input.nickName = nickName;
            input.email = email;
            input.from = "app";

            return input;
        }

    }
}
