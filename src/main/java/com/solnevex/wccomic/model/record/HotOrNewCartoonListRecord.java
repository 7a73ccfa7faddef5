/*
 * Requests one ranked cartoon list from getHotOrNewCartoons and reads its rows into the item type
 * shared with the latest-updates list. Input posts to the main host with the cartoon type taken
 * from ToastUtil when the Input is built. InputHW posts the same keys to the HW host with the
 * cartoon type fixed at "2".
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;
import com.solnevex.wccomic.util.ToastUtil;

import java.util.List;

/**
 * Ranked lists. type: "1" new, "2" hot, "5" week, "6" month, "7" classics.
 */
public class HotOrNewCartoonListRecord {
    public static final String URL_END = "getHotOrNewCartoons";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("result")
    public List<LastUpdateCartoonListRecord.Result> result;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Input extends ApiRequest<HotOrNewCartoonListRecord> {
        @InputKey(name = "size")
        private String size;

        @InputKey(name = "start")
        private String start;

        @InputKey(name = "type")
        private String type;

        /**
         * Field initializers run during construction, after super(), so this is read once per
         * built Input; a null result drops the key from the parameters.
         */
        @InputKey(name = "cartoonType")
        private String cartoonType = ToastUtil.getCartoonType();

        public Input() {
            super(URL_END, 1, HotOrNewCartoonListRecord.class);
        }

        public static ApiRequest<HotOrNewCartoonListRecord> buildInput(String size, String start, String type) {
            Input input = new Input();
            input.size = size;
            input.start = start;
            input.type = type;
            return input;
        }
    }

    public static class InputHW extends ApiRequest<HotOrNewCartoonListRecord> {
        @InputKey(name = "size")
        private String size;

        @InputKey(name = "start")
        private String start;

        @InputKey(name = "type")
        private String type;

        @InputKey(name = "cartoonType")
        private String cartoonType = "2";

        public InputHW() {
            // The trailing 1 selects the HW host through ApiRequest's host constructor, since no
            // base is given.
            super(URL_END, 1, HotOrNewCartoonListRecord.class, 1);
        }

        /**
         * Same keys as Input.buildInput, so a caller switches hosts only by choosing the class.
         */
        public static ApiRequest<HotOrNewCartoonListRecord> buildInput(String size, String start, String type) {
            InputHW input = new InputHW();
            input.size = size;
            input.start = start;
            input.type = type;
            return input;
        }
    }
}
