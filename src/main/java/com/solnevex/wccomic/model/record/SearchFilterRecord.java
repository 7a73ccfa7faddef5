/*
 * Describes the reply of searchFilter, a list of LastUpdateCartoonListRecord.Result items plus
 * info and code, and builds two request types that carry the same six keys. Input takes
 * cartoonType from ToastUtil.getCartoonType() each time an Input is constructed. InputHW fixes
 * cartoonType to "2" and passes an extra trailing 1 to ApiRequest. In both, buildInput copies the
 * other five values onto a fresh object unchanged.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;
import com.solnevex.wccomic.util.ToastUtil;

import java.util.List;

public class SearchFilterRecord {
    public final static String URL_END = "searchFilter";
    
    /**
     * Search hits reuse LastUpdateCartoonListRecord.Result as their element type, so a change to
     * that class changes this reply too. Gson leaves this null when the key is absent.
     */
    @Expose
    @SerializedName(value = "result")
    public List<LastUpdateCartoonListRecord.Result> result;

    @Expose
    @SerializedName(value = "info")
    public String info;

    @Expose
    @SerializedName(value = "code")
    public int code;

    public static class Input extends ApiRequest<SearchFilterRecord> {

        @InputKey(name = "cartoonName")
        private String cartoonName;

        @InputKey(name = "label")
        private String label;

        @InputKey(name = "author")
        private String author;

        /**
         * Field initializers run during construction, so the value reflects what getCartoonType
         * returns when buildInput runs, not when the class loads.
         */
        @InputKey(name = "cartoonType")
        private String cartoonType = ToastUtil.getCartoonType();

        /**
         * size and start are plain strings passed through as given, e.g. "20" and "0"; nothing
         * parses them or checks their range.
         */
        @InputKey(name = "size")
        private String size;

        @InputKey(name = "start")
        private String start;
        
        public Input() {
            super(URL_END, 1, SearchFilterRecord.class);
        }

        /**
         * cartoonType has no parameter: the field initializer has already set it, so callers can't
         * override it here.
         */
        public static ApiRequest<SearchFilterRecord> buildInput(String cartoonName, String label, String author, String size, String start) {

            Input input = new Input();

            input.cartoonName = cartoonName;
            input.label = label;
            input.author = author;
            input.size = size;
            input.start = start;

            return input;
        }
    }
    
    /**
     * Same keys as Input. It differs only in the fixed cartoonType and in the four-argument
     * superclass call.
     */
    public static class InputHW extends ApiRequest<SearchFilterRecord> {

        @InputKey(name = "cartoonName")
        private String cartoonName;

        @InputKey(name = "label")
        private String label;

        @InputKey(name = "author")
        private String author;

        @InputKey(name = "cartoonType")
        private String cartoonType = "2";           //NOTE: "2" for HW app.

        @InputKey(name = "size")
        private String size;

        @InputKey(name = "start")
        private String start;
        
        public InputHW() {
            // The trailing 1 is the only constructor difference from Input's three-argument call.
            super(URL_END, 1, SearchFilterRecord.class, 1);
        }

        public static ApiRequest<SearchFilterRecord> buildInput(String cartoonName, String label, String author, String size, String start) {

        	InputHW input = new InputHW();

            input.cartoonName = cartoonName;
            input.label = label;
            input.author = author;
            input.size = size;
            input.start = start;

            return input;
        }
    }
}
