/*
 * Sends one params string to the favorite/delBath path and reads back only code and info.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.model.InputKey;
import com.solnevex.wccomic.net.request.ApiRequest;

public class CollectSomeRecord {
    public static final String URL_END = "favorite/delBath";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;




    public static class Input extends ApiRequest<CollectSomeRecord> {

        @InputKey(name = "params")
        private String params;

        /**
         * <p>
         * 构造方法
         */
        public Input() {
            // The two-argument ApiRequest constructor is used here, the only request in this
            // package without the numeric second argument.
            super(URL_END ,CollectSomeRecord.class);
        }

        /**
         * Despite its name, list is a single String stored under params exactly as given, so any
         * joining of several items is the caller's job.
         */
        public static ApiRequest<CollectSomeRecord> buildInput(String list) {
            Input input = new Input();
            input.params = list;
            return input;
        }
    }
}
