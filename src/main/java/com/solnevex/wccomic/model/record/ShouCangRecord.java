/*
 * Maps the reply of favorite/cartoonDetail: comic fields such as name, author, label, longDesc,
 * imgUrl, lzStatus and updateTime, plus info and code. Every field but code is a String. Two
 * request types each send one id. Input uses the three-argument ApiRequest constructor, and
 * InputHW adds a trailing 1. Both buildInput methods create a fresh object each call and only
 * store the id.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class ShouCangRecord {
    public final static String URL_END = "favorite/cartoonDetail";

    /**
     * The id is a String in the reply as well, and it is the only field that toString shows.
     */
    @Expose
    @SerializedName(value = "id")
    public String id;

    @Expose
    @SerializedName(value = "articleName")
    public String articleName;

    @Expose
    @SerializedName(value = "lzStatus")
    public String lzStatus;

    @Expose
    @SerializedName(value = "imgUrl")
    public String imgUrl;

    @Expose
    @SerializedName(value = "label")
    public String label;

    @Expose
    @SerializedName(value = "longDesc")
    public String longDesc;

    @Expose
    @SerializedName(value = "name")
    public String name;

    @Expose
    @SerializedName(value = "author")
    public String author;

    @Expose
    @SerializedName(value = "updateTime")
    public String updateTime;

    @Expose
    @SerializedName(value = "info")
    public String info;

    @Expose
    @SerializedName(value = "code")
    public int code;

    public static class Input extends ApiRequest<ShouCangRecord> {

        @InputKey(name = "id")
        private String id;

        public Input() {
            super(URL_END, 1, ShouCangRecord.class);
        }

        public static ApiRequest<ShouCangRecord> buildInput(String id) {

            Input input = new Input();
            input.id = id;

            return input;
        }
    }

    @Override
    public String toString() {
        // Only the id is printed, e.g. "id=123", or "id=null" when it is missing. Names and other
        // fields never appear in logs of this object.
        return "id=" + id;
    }
    
    /**
     * Same single id key as Input. It differs only in passing an extra 1 to ApiRequest.
     */
    public static class InputHW extends ApiRequest<ShouCangRecord> {

        @InputKey(name = "id")
        private String id;

        public InputHW() {
            super(URL_END, 1, ShouCangRecord.class, 1);
        }

        /**
         * The id is not checked; a null is stored as is.
         */
        public static ApiRequest<ShouCangRecord> buildInput(String id) {

            InputHW input = new InputHW();
            input.id = id;
            return input;
        }
    }
}
