/*
 * Describes the chapter catalog request and its reply. Four ApiRequest subclasses target the same
 * URL_END, and Gson reads the reply into code, info and a Result holding the chapter list. Input
 * and InputHW send a paged query (cartoonId, start, size, sort), while InputAll and InputAllHW
 * send only cartoonId. Each HW class differs from its partner solely by the trailing 1 passed to
 * the ApiRequest constructor. The fields are private with no setters, so values reach a request
 * only through the static buildInput factories.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.model.InputKey;
import com.solnevex.wccomic.net.request.ApiRequest;

import java.util.List;

/**
 * <p>
 * 漫画目录列表接口
 */
public class CatalogListRecord1 {
    /**
     * This relative path is shared by all four request classes, so changing it moves every catalog
     * variant at once.
     */
    public static final String URL_END = "chapter/catalog";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    @Expose
    @SerializedName("result")
    public Result result;

    public static class Chapters{
        /**
         * The field imgUrl is read from the JSON key coverImgUrl, so the payload has no imgUrl
         * key.
         */
        @Expose
        @SerializedName("coverImgUrl")
        public String imgUrl;

        @Expose
        @SerializedName("articleId")
        public String articleId;

        @Expose
        @SerializedName("articleName")
        public String articleName;

        @Expose
        @SerializedName("hasPurchase")
        public boolean hasPurchase;

        @Expose
        @SerializedName("price")
        public int price;

        @Expose
        @SerializedName("imgIndex")
        public String imgIndex;
    }

    public static class Result {
        @Expose
        @SerializedName("cartoonId")
        public String cartoonId;

        @Expose
        @SerializedName("chapterCounts")
        public int chapterCounts;

        /**
         * Stays null if the reply has no chapters key, because Gson leaves absent fields at their
         * default.
         */
        @Expose
        @SerializedName("chapters")
        public List<Chapters> chapters;

    }

    public static class Input extends ApiRequest<CatalogListRecord1> {
        @InputKey(name = "cartoonId")
        private String cartoonId;

        @InputKey(name = "start")
        private String start;

        @InputKey(name = "size")
        private String size;

        @InputKey(name = "sort")
        private String sort;


        /**
         * <p>
         * 构造方法
         */
        public Input() {
            super(URL_END, 1, CatalogListRecord1.class);
        }

        /**
         * All four parameters are Strings, so the compiler cannot catch a swapped start and size,
         * and callers must keep the order cartoonId, start, size, sort. The assignments below run
         * in a different order, which has no effect.
         */
        public static ApiRequest<CatalogListRecord1> buildInput(String cartoonId,String start,String size,String sort) {
            Input input = new Input();
            input.cartoonId = cartoonId;
            input.size = size;
            input.start = start;
            input.sort = sort;
            return input;
        }
    }

    public static class InputHW extends ApiRequest<CatalogListRecord1> {
        @InputKey(name = "cartoonId")
        private String cartoonId;

        @InputKey(name = "start")
        private String start;

        @InputKey(name = "size")
        private String size;

        @InputKey(name = "sort")
        private String sort;


        /**
         * <p>
         * 构造方法
         */
        public InputHW() {
            super(URL_END, 1, CatalogListRecord1.class,1);
        }

        public static ApiRequest<CatalogListRecord1> buildInput(String cartoonId,String start,String size,String sort) {
            InputHW input = new InputHW();
            input.cartoonId = cartoonId;
            input.size = size;
            input.start = start;
            input.sort = sort;
            return input;
        }
    }

    public static class InputAll extends ApiRequest<CatalogListRecord1> {
        @InputKey(name = "cartoonId")
        private String cartoonId;


        /**
         * <p>
         * 构造方法
         */
        public InputAll() {
            super(URL_END, 1, CatalogListRecord1.class);
        }

        /**
         * Builds an unpaged request: this class has no start, size or sort field, so it carries
         * only cartoonId.
         */
        public static ApiRequest<CatalogListRecord1> buildInput(String cartoonId) {
            InputAll input = new InputAll();
            input.cartoonId = cartoonId;
            return input;
        }
    }

    public static class InputAllHW extends ApiRequest<CatalogListRecord1> {
        @InputKey(name = "cartoonId")
        private String cartoonId;


        /**
         * <p>
         * 构造方法
         */
        public InputAllHW() {
            super(URL_END, 1, CatalogListRecord1.class,1);
        }

        public static ApiRequest<CatalogListRecord1> buildInput(String cartoonId) {
            InputAllHW input = new InputAllHW();
            input.cartoonId = cartoonId;
            return input;
        }
    }
}
