/*
 * Describes the chapter-catalog request and its reply. All four input classes target URL_END:
 * Input and InputHW send cartoonId, start, size and sort, while InputAll and InputAllHW send
 * cartoonId alone. Each HW class differs from its partner only by the fourth constructor argument,
 * 1, passed to ApiRequest. The reply gives chapterCounts beside a result list of articleId and
 * articleName pairs.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

import java.util.List;

/**
 * A cartoon's chapters. sort "1" newest first, "0" oldest first; the InputAll variants ask for
 * every chapter.
 */
public class CatalogListRecord {
    public static final String URL_END = "chapter/catalog";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    /**
     * Read from its own key, so it does not depend on how many entries result holds.
     */
    @Expose
    @SerializedName("chapterCounts")
    public int chapterCounts;
    /**
     * Gson leaves this null when the reply has no result key.
     */
    @Expose
    @SerializedName("result")
    public List<Result> result;

    /**
     * Keeps two fields per chapter; Gson drops any other keys in each entry.
     */
    public static class Result {
        @Expose
        @SerializedName("articleId")
        public String articleId;
        @Expose
        @SerializedName("articleName")
        public String articleName;
    }

    public static class Input extends ApiRequest<CatalogListRecord> {
        @InputKey(name = "cartoonId")
        private String cartoonId;

        @InputKey(name = "start")
        private String start;

        @InputKey(name = "size")
        private String size;

        /**
         * Sent as the string "1" or "0", not as a number.
         */
        @InputKey(name = "sort")
        private String sort;

        public Input() {
            super(URL_END, 1, CatalogListRecord.class);
        }

        /**
         * The arguments go cartoonId, start, size, sort; all are strings, so swapping two still
         * compiles.
         */
        public static ApiRequest<CatalogListRecord> buildInput(String cartoonId, String start, String size, String sort) {
            Input input = new Input();
            input.cartoonId = cartoonId;
            input.start = start;
            input.size = size;
            input.sort = sort;
            return input;
        }
    }

    /**
     * Same four fields as Input.
     */
    public static class InputHW extends ApiRequest<CatalogListRecord> {
        @InputKey(name = "cartoonId")
        private String cartoonId;

        @InputKey(name = "start")
        private String start;

        @InputKey(name = "size")
        private String size;

        @InputKey(name = "sort")
        private String sort;

        public InputHW() {
            super(URL_END, 1, CatalogListRecord.class, 1);
        }

        public static ApiRequest<CatalogListRecord> buildInput(String cartoonId, String start, String size, String sort) {
            InputHW input = new InputHW();
            input.cartoonId = cartoonId;
            input.start = start;
            input.size = size;
            input.sort = sort;
            return input;
        }
    }

    /**
     * Declares no start, size or sort field, so none of those parameters is annotated for sending.
     */
    public static class InputAll extends ApiRequest<CatalogListRecord> {
        @InputKey(name = "cartoonId")
        private String cartoonId;

        public InputAll() {
            super(URL_END, 1, CatalogListRecord.class);
        }

        public static ApiRequest<CatalogListRecord> buildInput(String cartoonId) {
            InputAll input = new InputAll();
            input.cartoonId = cartoonId;
            return input;
        }
    }

    public static class InputAllHW extends ApiRequest<CatalogListRecord> {
        @InputKey(name = "cartoonId")
        private String cartoonId;

        public InputAllHW() {
            super(URL_END, 1, CatalogListRecord.class, 1);
        }

        /**
         * Same as InputAll.buildInput except for the class it builds.
         */
        public static ApiRequest<CatalogListRecord> buildInput(String cartoonId) {
            InputAllHW input = new InputAllHW();
            input.cartoonId = cartoonId;
            return input;
        }
    }
}
