/*
 * Builds the request to favorite/updateReadProgress, which carries one params string, and maps its
 * reply of info and code. The constructor passes the path, a 1 and the reply class to ApiRequest.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class UpdadteProgressRecord {
    public final static String URL_END = "favorite/updateReadProgress";

    @Expose
    @SerializedName(value = "info")
    public String info;

    @Expose
    @SerializedName(value = "code")
    public int code;

    public static class Input extends ApiRequest<UpdadteProgressRecord> {

        /**
         * params is a single opaque string. The caller builds whatever structure it holds, and
         * this class neither encodes nor checks it.
         */
        @InputKey(name = "params")
        private String params;

        public Input() {
            super(URL_END, 1, UpdadteProgressRecord.class);
        }

        public static ApiRequest<UpdadteProgressRecord> buildInput(String params) {

            Input input = new Input();

            input.params = params;

            return input;
        }
    }
}
