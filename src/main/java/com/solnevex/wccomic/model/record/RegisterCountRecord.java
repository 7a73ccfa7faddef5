/*
 * Registers an account with a login name and password, and reads back a code, info and a
 * LoginNewRecord.Result with the new user's profile data. The request URL is set not by the
 * constructor but by buildInput, which overwrites it with an absolute address ending in
 * user/cliPwdRegister.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * 注册账号
 */
public class RegisterCountRecord {
    public static String URL_HEAD = "user/cliPwdRegister";
    @Expose
    @SerializedName("result")
    public LoginNewRecord.Result result;
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Input extends ApiRequest<RegisterCountRecord> {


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
            super("", 1, RegisterCountRecord.class);
        }
        public static ApiRequest<RegisterCountRecord> buildInput( String loginName, String pwd) {
            Input input = new Input();
            // Must run after construction, because the constructor passes an empty URL; an Input
            // made with new Input() alone keeps that empty URL.
            input.url = "https://api.example/client/" + URL_HEAD;
            input.loginName = loginName;
            input.pwd = pwd;
            return input;
        }
    }


}
