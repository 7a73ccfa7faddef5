/*
 * Builds the request to task/shareApp, which carries only an appid, and maps its reply of info and
 * code. buildInput sets appid on a new Input, whose constructor passes the path, the reply class
 * and two 1s to ApiRequest.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class ShareInfoRecord {
    public final static String URL_END = "task/shareApp";

    @Expose
    @SerializedName(value = "info")
    public String info;

    @Expose
    @SerializedName(value = "code")
    public int code;

    public static class Input extends ApiRequest<ShareInfoRecord> {

        /**
         * The key is spelled appid, in lower case, whereas RouteListRecord uses appId.
         */
        @InputKey(name = "appid")
        String appid;

        public Input() {
            super(URL_END, 1, ShareInfoRecord.class, 1);
        }

        public static ApiRequest<ShareInfoRecord> buildInput(String appid) {

            Input input = new Input();
            input.appid = appid;
            return input;
        }
    }
}
