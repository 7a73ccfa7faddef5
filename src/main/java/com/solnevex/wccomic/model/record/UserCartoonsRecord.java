/*
 * Pages through another user's favourites: Input posts userId, size and a favoriteId cursor to
 * favorite/listByUser on the main host, and each reply row becomes a Result. Each row carries its
 * own favoriteId, which is the cursor for the next page, and a position flag that marks HW
 * cartoons.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

import java.util.List;

/**
 * Another user's favourites.
 */
public class UserCartoonsRecord {
    public static final String URL_END = "favorite/listByUser";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    @Expose
    @SerializedName("result")
    public List<Result> result;

    public static class Result {
        @Expose
        @SerializedName("cartoonId")
        public String cartoonId;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("imgUrl")
        public String imgUrl;
        @Expose
        @SerializedName("cover")
        public String cover;
        @Expose
        @SerializedName("favoriteId")
        public String favoriteId;
        @Expose
        @SerializedName("author")
        public String author;
        @Expose
        @SerializedName("articleName")
        public String articleName;
        @Expose
        @SerializedName("longDesc")
        public String longDesc;
        @Expose
        @SerializedName("lzStatus")
        public String lzStatus;
        @Expose
        @SerializedName("updateTime")
        public String updateTime;
        @Expose
        @SerializedName("label")
        public String label;
        /** 1 = HW cartoon */
        @Expose
        @SerializedName("position")
        public int position;
    }

    public static class Input extends ApiRequest<UserCartoonsRecord> {
        @InputKey(name = "userId")
        private String userId;

        @InputKey(name = "size")
        private String size;

        /** favoriteId of the last item kept, "" for the first page */
        @InputKey(name = "lastFavoriteId")
        private String lastFavoriteId;

        public Input() {
            // Method 1 is Volley's POST, so the three keys go in the form body along with the
            // stored session id.
            super(URL_END, 1, UserCartoonsRecord.class);
        }

        /**
         * Returns the concrete Input; a null argument is simply omitted from the parameters.
         */
        public static Input buildInput(String userId, String size, String lastFavoriteId) {
            Input input = new Input();
            input.userId = userId;
            input.size = size;
            input.lastFavoriteId = lastFavoriteId;
            return input;
        }
    }
}
