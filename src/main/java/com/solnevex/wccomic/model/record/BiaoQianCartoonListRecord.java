/*
 * Requests cartoons matching given tags from the getRandomCartoonsByTags endpoint. The reply
 * reuses LastUpdateCartoonListRecord.Result for its entries. InputHW and Input send the same size,
 * tags and cartoonType keys. They differ in how cartoonType is defaulted and in the trailing
 * constructor argument.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;
import com.solnevex.wccomic.util.ToastUtil;

import java.util.List;

public class BiaoQianCartoonListRecord {
    public static final String URL_END = "getRandomCartoonsByTags";

    @Expose
    @SerializedName("code")
    public int code;
    /**
     * Entries share the element type of LastUpdateCartoonListRecord, so a change there changes
     * what this reply can hold.
     */
    @Expose
    @SerializedName("result")
    public List<LastUpdateCartoonListRecord.Result> result;
    @Expose
    @SerializedName("info")
    public String info;

    public static class InputHW extends ApiRequest<BiaoQianCartoonListRecord> {
        @InputKey(name = "size")
        private String size;
        /**漫画标签*/
        @InputKey(name = "tags")
        private String tags;
        /**漫画版块*/
        @InputKey(name = "cartoonType")
        private String   cartoonType = "2" ;


        /**
         * cartoonType keeps its fixed default of "2"; buildInput never overrides it.
         */
        public InputHW() {
            super(URL_END, 1, BiaoQianCartoonListRecord.class ,1);
        }

        public static ApiRequest<BiaoQianCartoonListRecord> buildInput(String size,String tags) {

            InputHW input = new InputHW();
            input.size = size;
            input.tags = tags;
        return input;
    }
    }
    /**
     * Here cartoonType comes from ToastUtil.getCartoonType(), read once each time an Input is
     * constructed. The super call omits the trailing argument 1 that InputHW passes.
     */
    public static class Input extends ApiRequest<BiaoQianCartoonListRecord> {
        @InputKey(name = "size")
        private String size;

        /**漫画标签*/
        @InputKey(name = "tags")
        private String tags;

        /**漫画版块*/
        @InputKey(name = "cartoonType")
        private String   cartoonType = ToastUtil.getCartoonType() ;


    public Input() {
        super(URL_END, 1, BiaoQianCartoonListRecord.class);
    }


    public static ApiRequest<BiaoQianCartoonListRecord> buildInput(String size,String tags) {


        Input input = new Input();
        input.size = size;
        input.tags = tags;
        return input;
    }
    }
}
