/*
 * Describes the favourites request and its reply. Input pages with size and lastFavoriteId, and
 * the reply's result holds one Result per favourite; the favoriteId of the last Result is the
 * cursor for the next page. Result is also built locally through its six-argument constructor, and
 * rows built that way lack the fields only the server fills.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

import java.util.ArrayList;

/**
 * The user's favourites, newest first; also the row type of the local favourite table.
 */
public class CollectListRecord {
    public static final String URL_END = "favorite/list";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    /**
     * An ArrayList rather than a List; Gson leaves it null when the reply has no result key.
     */
    @Expose
    @SerializedName("result")
    public ArrayList<Result> result;

    public static class Result {
        @Expose
        @SerializedName("cartoonId")
        public String cartoonId;
        @Expose
        @SerializedName("name")
        public String name;
        /** cover path relative to the image host of position */
        @Expose
        @SerializedName("cover")
        public String cover;
        @Expose
        @SerializedName("articleName")
        public String articleName;
        /**
         * Absent from rows built locally, since the six-argument constructor leaves it null.
         */
        @Expose
        @SerializedName("favoriteId")
        public String favoriteId;
        @Expose
        @SerializedName("imgUrl")
        public String imgUrl;
        @Expose
        @SerializedName("longDesc")
        public String longDesc;
        @Expose
        @SerializedName("author")
        public String author;
        @Expose
        @SerializedName("label")
        public String label;
        @Expose
        @SerializedName("lzStatus")
        public String lzStatus;
        @Expose
        @SerializedName("updateTime")
        public String updateTime;
        /** chapter count when last read */
        @Expose
        @SerializedName("totals")
        public int totals;
        /** 1 = HW cartoon */
        @Expose
        @SerializedName("position")
        public int position;

        /**
         * Gson uses a no-argument constructor when one exists, so fields missing from the JSON
         * keep their defaults.
         */
        public Result() {
        }

        /**
         * Sets only cartoonId, name, cover, articleName, totals and position; favoriteId, imgUrl,
         * longDesc, author, label, lzStatus and updateTime stay null.
         */
        public Result(String cartoonId, String name, String cover, String articleName, int totals, int position) {
            this.cartoonId = cartoonId;
            this.name = name;
            this.cover = cover;
            this.articleName = articleName;
            this.totals = totals;
            this.position = position;
        }
    }

    public static class Input extends ApiRequest<CollectListRecord> {
        @InputKey(name = "size")
        private String size;

        /** favoriteId of the last item kept, "" for the first page */
        @InputKey(name = "lastFavoriteId")
        private String lastFavoriteId;

        public Input() {
            super(URL_END, 1, CollectListRecord.class);
        }

        /**
         * Example: buildInput("20", "") starts the list; if its last Result has favoriteId "f3",
         * buildInput("20", "f3") continues from there.
         */
        public static ApiRequest<CollectListRecord> buildInput(String size, String lastFavoriteId) {
            Input input = new Input();
            input.size = size;
            input.lastFavoriteId = lastFavoriteId;
            return input;
        }
    }
}
