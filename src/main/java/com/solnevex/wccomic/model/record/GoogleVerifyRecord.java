/*
 * Verifies purchases. buildInput copies the package, app, channel and version values into an Input
 * and fills tokens, orderIds and subIds from the given arrays. ApiRequest then sends the request
 * to URL_END, which, unlike in the other records here, is a full address rather than a relative
 * path. The reply gives a code, a desc text and purchaseStatus.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

import java.util.Map;

public class GoogleVerifyRecord {

    public static final String URL_END = "https://pay.comic-api.example/google/verify";
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("desc")
    public String desc;
    /**
     * Gson reads a JSON object into this map and parses each value as an Integer; a missing key
     * leaves the map null.
     */
    @Expose
    @SerializedName("purchaseStatus")
    public Map<String, Integer> purchaseStatus;

    public static class Input extends ApiRequest<GoogleVerifyRecord> {


        @InputKey(name = "packageName")
        String packageName;

        @InputKey(name = "appid")
        String appid;

        @InputKey(name = "channelCode")
        String channelCode;

        @InputKey(name = "version")
        String version;
        @InputKey(name = "tokens")
        String tokens;
        @InputKey(name = "orderIds")
        String orderIds;
        @InputKey(name = "subIds")
        String subIds;

        public Input() {
            super(URL_END, 1, GoogleVerifyRecord.class, "");
        }

        public static ApiRequest<GoogleVerifyRecord> buildInput(String[] tokens, String[] orderIds, String[] subIds,
                                                                String appid, String channelCode, String version,
                                                                String packageName) {
            Input in = new Input();
            in.packageName = packageName;
            in.appid = appid;
            in.channelCode = channelCode;
            in.version = version;
            // Each array must be non-null, because its length is read directly; an empty array
            // skips its loop and leaves the matching field null.
            if (tokens.length > 0) {
                for (int i = 0; i < tokens.length; i++) {
                    in.tokens = tokens[i];
                }
            }
            if (orderIds.length > 0) {
                for (int i = 0; i < orderIds.length; i++) {
                    in.orderIds = orderIds[i];
                }
            }
            if (subIds.length > 0) {
                for (int i = 0; i < subIds.length; i++) {
                    in.subIds = subIds[i];
                }
            }
            return in;
        }
    }
}
