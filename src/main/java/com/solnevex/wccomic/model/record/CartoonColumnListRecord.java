/*
 * Describes the classify-list request and its reply. Input and InputHW send the same filter and
 * paging fields plus cartoonType, both to URL_END. Input takes cartoonType from
 * ToastUtil.getCartoonType() when it is created, while InputHW fixes it at "2" and passes
 * ApiRequest a fourth argument, 1. The reply's result reuses LastUpdateCartoonListRecord.Result,
 * so these items have the same shape as that list's.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;
import com.solnevex.wccomic.util.ToastUtil;

import java.util.List;

/**
 * Cartoons filtered by status, region and label; an empty filter matches all.
 */
public class CartoonColumnListRecord {
    public static final String URL_END = "getCartoonListByClassify";

    @Expose
    @SerializedName("code")
    public int code;
    /**
     * Gson leaves this null when the reply has no result key.
     */
    @Expose
    @SerializedName("result")
    public List<LastUpdateCartoonListRecord.Result> result;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Input extends ApiRequest<CartoonColumnListRecord> {
        /** "1" ongoing, "2" finished, "" all */
        @InputKey(name = "lzStatus")
        private String lzStatus;

        @InputKey(name = "address")
        private String address;

        @InputKey(name = "label")
        private String label;

        @InputKey(name = "size")
        private String size;

        /**
         * size and start are sent as strings, so the caller formats any number itself, e.g. "20".
         */
        @InputKey(name = "start")
        private String start;

        /**
         * Evaluated once, when buildInput constructs the Input and before it sets the other
         * fields.
         */
        @InputKey(name = "cartoonType")
        private String cartoonType = ToastUtil.getCartoonType();

        public Input() {
            super(URL_END, 1, CartoonColumnListRecord.class);
        }

        /**
         * Returns the concrete Input type, unlike InputHW.buildInput, which returns ApiRequest.
         */
        public static Input buildInput(String lzStatus, String address, String label, String size, String start) {
            Input input = new Input();
            input.lzStatus = lzStatus;
            input.address = address;
            input.label = label;
            input.size = size;
            input.start = start;
            return input;
        }
    }

    public static class InputHW extends ApiRequest<CartoonColumnListRecord> {
        @InputKey(name = "lzStatus")
        private String lzStatus;

        @InputKey(name = "address")
        private String address;

        @InputKey(name = "label")
        private String label;

        @InputKey(name = "size")
        private String size;

        @InputKey(name = "start")
        private String start;

        /**
         * buildInput never changes this value.
         */
        @InputKey(name = "cartoonType")
        private String cartoonType = "2";

        public InputHW() {
            // The extra argument 1 is the only difference from the constructor call in Input.
            super(URL_END, 1, CartoonColumnListRecord.class, 1);
        }

        public static ApiRequest<CartoonColumnListRecord> buildInput(String lzStatus, String address, String label, String size, String start) {
            InputHW input = new InputHW();
            input.lzStatus = lzStatus;
            input.address = address;
            input.label = label;
            input.size = size;
            input.start = start;
            return input;
        }
    }
}
