/*
 * Describes the request that adds or removes a favourite: Input sends cartoonId, type, cover,
 * position and cartoonName, and the reply maps onto code and info.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * Adds (type "1") or removes (type "2") one favourite.
 */
public class CollectOnlyRecord {
    public static final String URL_END = "favorite/collect";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Input extends ApiRequest<CollectOnlyRecord> {
        @InputKey(name = "cartoonId")
        private String cartoonId;

        /**
         * A string here, "1" or "2", unlike CareRecord, whose type is an int.
         */
        @InputKey(name = "type")
        private String type;

        @InputKey(name = "cover")
        private String cover;

        /** 1 = HW cartoon */
        @InputKey(name = "position")
        private int position;

        @InputKey(name = "cartoonName")
        private String cartoonName;

        public Input() {
            super(URL_END, 1, CollectOnlyRecord.class);
        }

        /**
         * Sets all five fields for either type, so a removal is built with cover, position and
         * cartoonName as well; position is sent as a number.
         */
        public static ApiRequest<CollectOnlyRecord> buildInput(String cartoonId, String type, String cover, int position, String cartoonName) {
            Input input = new Input();
            input.cartoonId = cartoonId;
            input.type = type;
            input.cover = cover;
            input.position = position;
            input.cartoonName = cartoonName;
            return input;
        }
    }
}
