/*
 * Describes the follow request and its reply: Input sends userId and type as parameters, and Gson
 * maps the reply JSON onto code and info through their serialized names.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * Follows (type 1) or unfollows (type -1) a user.
 */
public class CareRecord {
    public static final String URL_END = "attention/operate";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Input extends ApiRequest<CareRecord> {
        @InputKey(name = "userId")
        private String userId;

        @InputKey(name = "type")
        private int type;

        public Input() {
            super(URL_END, 1, CareRecord.class);
        }

        /**
         * Sets both fields on a new Input; type is not checked, so values other than 1 and -1 are
         * sent as given.
         */
        public static ApiRequest<CareRecord> buildInput(String userId, int type) {
            Input input = new Input();
            input.userId = userId;
            input.type = type;
            return input;
        }
    }
}
