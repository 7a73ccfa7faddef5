/*
 * Fetches the feature switches by posting the app's package name as appid to getSwitch on the main
 * host. The reply's flag s and the coded Item rows are read into this class.
 */
package com.solnevex.wccomic.model.record;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

import java.util.List;

/**
 * Feature switches. s == 1 opens the adult section; list holds switches by code ("18", "66",
 * "88"), status 1 = on.
 */
public class SwitchRecord {
    public static final String URL_END = "getSwitch";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    @Expose
    @SerializedName("s")
    public int s;
    @Expose
    @SerializedName("list")
    public List<Item> list;

    public static class Item {
        @Expose
        @SerializedName("code")
        public String code;
        @Expose
        @SerializedName("status")
        public int status;
    }

    public static class Input extends ApiRequest<SwitchRecord> {
        @InputKey(name = "appid")
        private String appid;

        public Input() {
            super(URL_END, 1, SwitchRecord.class);
        }

        public static ApiRequest<SwitchRecord> buildInput(Context context) {
            Input input = new Input();
            // appid here is the running app's package name.
            input.appid = context.getPackageName();
            return input;
        }
    }
}
