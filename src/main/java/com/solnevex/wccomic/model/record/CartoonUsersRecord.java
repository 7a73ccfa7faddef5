/*
 * Describes a paged request for the users who favourited a cartoon. Input sends cartoonId, size
 * and lastFavoriteId. The reply's result lists one Result per user, and the favoriteId of the last
 * one is the value the next page's lastFavoriteId carries.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

import java.util.List;

/**
 * Users who have a cartoon among their favourites.
 */
public class CartoonUsersRecord {
    public static final String URL_END = "favorite/listUsers";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    /**
     * Gson leaves this null when the reply has no result key.
     */
    @Expose
    @SerializedName("result")
    public List<Result> result;

    public static class Result {
        @Expose
        @SerializedName("userId")
        public String userId;
        @Expose
        @SerializedName("nickName")
        public String nickName;
        /**
         * A paging cursor, not a user id.
         */
        @Expose
        @SerializedName("favoriteId")
        public String favoriteId;
        @Expose
        @SerializedName("headImg")
        public String headImg;
        /** 1 man */
        @Expose
        @SerializedName("sex")
        public int sex;
    }

    public static class Input extends ApiRequest<CartoonUsersRecord> {
        @InputKey(name = "cartoonId")
        private String cartoonId;

        @InputKey(name = "size")
        private String size;

        /** favoriteId of the last user kept, "" for the first page */
        @InputKey(name = "lastFavoriteId")
        private String lastFavoriteId;

        public Input() {
            super(URL_END, 1, CartoonUsersRecord.class);
        }

        /**
         * Example: the first page is buildInput(id, "20", ""); if its last Result has favoriteId
         * "f7", the next page is buildInput(id, "20", "f7").
         */
        public static ApiRequest<CartoonUsersRecord> buildInput(String cartoonId, String size, String lastFavoriteId) {
            Input input = new Input();
            input.cartoonId = cartoonId;
            input.size = size;
            input.lastFavoriteId = lastFavoriteId;
            return input;
        }
    }
}
