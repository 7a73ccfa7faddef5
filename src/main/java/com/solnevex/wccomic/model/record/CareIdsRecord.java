/*
 * Requests the attention/listUserIds endpoint, whose reply Gson maps to a list of id strings plus
 * a status code and info text.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;

import java.util.List;

public class CareIdsRecord {
    public static final String URL_END = "attention/listUserIds";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("result")
    public List<String> result;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Input extends ApiRequest<CareIdsRecord> {


        public Input() {
            super(URL_END, 1, CareIdsRecord.class);
        }


        /**
         * Returns the concrete Input type rather than ApiRequest. It sets nothing, since Input
         * declares no keyed fields.
         */
        public static Input buildInput() {


            Input input = new Input();
            return input;
        }
    }
}
