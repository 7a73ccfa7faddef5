/*
 * Binds a push token to the server: buildInput stores the token and the app package name in a new
 * Input aimed at fcm/bindToken. The reply is read only for its code and info.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * @Description: 上传Token到服务器
 */
public class MessageTokenRecord2 {

    public static String URL_HEAD = "fcm/bindToken";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    public static class Input extends ApiRequest<MessageTokenRecord2> {

        @InputKey(name = "token")
        private String token;

        @InputKey(name = "packageName")
        private String packageName;

        public Input() {
            super(MessageTokenRecord2.URL_HEAD, MessageTokenRecord2.class);
        }

        /**
         * Arguments go token first, then package name; no check is made, so a null argument leaves
         * that field null.
         */
        public static Input buildInput(String token ,String packageName) {
            Input input = new Input();
            input.token = token;
            input.packageName = packageName;
            return input;
        }
    }
}
