/*
 * Builds the request to task/sign carrying appid and maps its reply of info and code. buildInput
 * sets appid on a new Input, whose constructor passes the path, the reply class and two 1s to
 * ApiRequest.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class SignInfoRecord {
    public final static String URL_END = "task/sign";

    @Expose
    @SerializedName(value = "info")
    public String info;

    @Expose
    @SerializedName(value = "code")
    public int code;

    public static class Input extends ApiRequest<SignInfoRecord> {

        @InputKey(name = "appid")
        String appid;

        public Input() {
            super(URL_END, 1, SignInfoRecord.class, 1);
        }

        /**
         * The appid goes in unchecked, null included.
         */
        public static ApiRequest<SignInfoRecord> buildInput(String appid) {

            Input input = new Input();

            input.appid = appid;
            return input;
        }
    }
}
