/*
 * Describes the request that sends one favoriteId and reads back code and info.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * Marks a favourite as read up to its latest chapter.
 */
public class CollectUpdateRecord {
    public static final String URL_END = "favorite/update";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Input extends ApiRequest<CollectUpdateRecord> {
        @InputKey(name = "favoriteId")
        private String favoriteId;

        public Input() {
            super(URL_END, 1, CollectUpdateRecord.class);
        }

        /**
         * Takes the favoriteId of a CollectListRecord.Result, which is the only parameter sent; no
         * cartoon id or chapter count goes with it.
         */
        public static ApiRequest<CollectUpdateRecord> buildInput(String favoriteId) {
            Input input = new Input();
            input.favoriteId = favoriteId;
            return input;
        }
    }
}
