/*
 * Asks for a list of id strings with an empty request; the reply's result holds the ids next to
 * code and info.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;

import java.util.List;

public class GoodIdsRecord {

    public static final String URL_END="good/listUserIds";
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    @Expose
    @SerializedName("result")
    public List<String> result;

    public static class Input extends ApiRequest<GoodIdsRecord> {


        public Input() {
            super(URL_END,1, GoodIdsRecord.class);
        }

        /**
         * This builder returns the concrete Input type rather than ApiRequest, unlike the other
         * builders here, but the object it returns is the same bare request.
         */
        public static Input buildInput() {
            Input in = new Input();
            return in;
        }
    }
}
