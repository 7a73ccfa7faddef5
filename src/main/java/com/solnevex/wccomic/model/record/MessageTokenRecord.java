/*
 * Describes a push-topic operation whose request has no parameter fields and goes to a fixed
 * absolute URL. The reply holds a code, info, an int s and a Result telling whether every
 * sub-operation, or none, succeeded, with error text.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;

public class MessageTokenRecord {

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
    @SerializedName("result")
    public Result result;

    public static class Result {
        @Expose
        @SerializedName("allSuccess")
        public boolean allSuccess;
        @Expose
        @SerializedName("errInfo")
        public String errInfo;
        /**
         * Kept as a raw string rather than parsed into objects, so callers must interpret its
         * contents themselves.
         */
        @Expose
        @SerializedName("failOperateResults")
        public String failOperateResults;
        @Expose
        @SerializedName("allFail")
        public boolean allFail;
    }

    public static class Input extends ApiRequest<MessageTokenRecord> {

        public Input() {
            super("http://push.example/fcm/operateTopic", 1, MessageTokenRecord.class, "");
        }

        public static Input buildInput() {
            Input input = new Input();
            return input;
        }
    }

}
