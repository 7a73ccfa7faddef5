/*
 * Fetches a list of ids from favorite/listCtIds with no request parameters and reads them as
 * strings in result. Input and InputHW differ only by the trailing 1 that InputHW passes to
 * ApiRequest, and each buildInput call returns a fresh object.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;

import java.util.List;

public class CollectIdsRecord {

    public static final String URL_END = "favorite/listCtIds";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    /**
     * The ids are kept as Strings, so comparing them with a numeric id needs a conversion first.
     */
    @Expose
    @SerializedName("result")
    public List<String> result;


    public static class Input extends ApiRequest<CollectIdsRecord> {

        /**
         * <p>
         * 构造方法
         */
        public Input() {
            super(URL_END, 1, CollectIdsRecord.class);
        }

        public static ApiRequest<CollectIdsRecord> buildInput() {
            Input input = new Input();
            return input;
        }
    }

    public static class InputHW extends ApiRequest<CollectIdsRecord> {

        /**
         * <p>
         * 构造方法
         */
        public InputHW() {
            super(URL_END, 1, CollectIdsRecord.class,1);
        }

        public static ApiRequest<CollectIdsRecord> buildInput() {
            InputHW input = new InputHW();
            return input;
        }
    }
}
