/*
 * Describes the like and unlike call: Input's two @InputKey fields become the POST parameters sent
 * to good/operate on the main host, and the reply's code and info are read into this class.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * Likes (type 1) or unlikes (type 2) a user.
 */
public class GoodRecord {
    public static final String URL_END = "good/operate";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Input extends ApiRequest<GoodRecord> {
        @InputKey(name = "userId")
        private String userId;

        @InputKey(name = "type")
        private int type;

        public Input() {
            // Method 1 is Volley's POST, so userId and type travel in the form body, along with
            // the stored session id.
            super(URL_END, 1, GoodRecord.class);
        }

        /**
         * type is an int, so it is always sent, as "0" if never set, while a null userId is left
         * out.
         */
        public static ApiRequest<GoodRecord> buildInput(String userId, int type) {
            Input input = new Input();
            input.userId = userId;
            input.type = type;
            return input;
        }
    }
}
