/*
 * Requests the latest-updated cartoons page by page from getLastUpdateCartoons. Input targets the
 * main host with the current cartoon type, and InputHW targets the HW host with type "2". Both
 * post size and start and read the rows into Result, which other list records reuse and which is
 * Serializable so it can travel in an Intent extra.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;
import com.solnevex.wccomic.util.ToastUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Latest updated cartoons. Result is the list item most other list records reuse.
 */
public class LastUpdateCartoonListRecord {
    public static final String URL_END = "getLastUpdateCartoons";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("result")
    public List<Result> result;
    @Expose
    @SerializedName("info")
    public String info;

    /**
     * The reader activity receives one of these as its "result" extra and stores it on the shelf
     * as Gson JSON.
     */
    public static class Result implements Serializable {
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("imgUrl")
        public String imgUrl;
        /** second, wide cover */
        @Expose
        @SerializedName("imgUrl2")
        public String imgUrl2;
        @Expose
        @SerializedName("author")
        public String author;
        @Expose
        @SerializedName("longDesc")
        public String longDesc;
        /** "1" ongoing, "2" finished */
        @Expose
        @SerializedName("lzStatus")
        public String lzStatus;
        @Expose
        @SerializedName("articleName")
        public String articleName;
        @Expose
        @SerializedName("updateTime")
        public String updateTime;
        @Expose
        @SerializedName("label")
        public String label;
        /**
         * An int, so a reply without the key leaves it at 0.
         */
        @Expose
        @SerializedName("vip")
        public int vip;
    }

    public static class Input extends ApiRequest<LastUpdateCartoonListRecord> {
        @InputKey(name = "size")
        private String size;

        @InputKey(name = "start")
        private String start;

        /**
         * Read from ToastUtil once, when the Input is constructed; a null value is left out of the
         * request.
         */
        @InputKey(name = "cartoonType")
        private String cartoonType = ToastUtil.getCartoonType();

        public Input() {
            super(URL_END, 1, LastUpdateCartoonListRecord.class);
        }

        public static ApiRequest<LastUpdateCartoonListRecord> buildInput(String size, String start) {
            Input input = new Input();
            input.size = size;
            input.start = start;
            return input;
        }
    }

    public static class InputHW extends ApiRequest<LastUpdateCartoonListRecord> {
        @InputKey(name = "size")
        private String size;

        @InputKey(name = "start")
        private String start;

        @InputKey(name = "cartoonType")
        private String cartoonType = "2";

        public InputHW() {
            // Host 1 with no base resolves to the HW host, and method 1 is POST.
            super(URL_END, 1, LastUpdateCartoonListRecord.class, 1);
        }

        public static ApiRequest<LastUpdateCartoonListRecord> buildInput(String size, String start) {
            InputHW input = new InputHW();
            input.size = size;
            input.start = start;
            return input;
        }
    }
}
