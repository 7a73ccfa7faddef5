/*
 * Requests the purchase of one chapter at chapter/purchase and reads a reply whose result reuses
 * QueryChapterRecord.Result, so a purchase answers with the same chapter data as turning to it.
 * The two request types carry the same three fields and build them the same way. They differ only
 * in the ApiRequest constructor they call, with InputHW passing an extra trailing 1.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * 购买章节
 */
public class PurchaseChapterRecord {
    public static final String URL_END = "chapter/purchase";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    @Expose
    @SerializedName("result")
    public QueryChapterRecord.Result result;

    public static class InputHW extends ApiRequest<PurchaseChapterRecord> {

        /**
         * 漫画id
         */
        @InputKey(name = "cartoonId")
        private String cartoonId;
        /**
         * 章節ID
         */
        @InputKey(name = "articleId")
        private String articleId;

        @InputKey(name = "cartoonName")
        private String cartoonName;

        public InputHW() {
            super(URL_END, 1, PurchaseChapterRecord.class, 1);
        }

        /**
         * Parameter order is article id, cartoon id, then name, which is not the field order. For
         * example, buildInput("a7", "c3", "X") sets articleId to a7 and cartoonId to c3.
         */
        public static ApiRequest<PurchaseChapterRecord> buildInput(String articleId, String cartoonId, String cartoonName) {
            InputHW input = new InputHW();
            input.cartoonId = cartoonId;
            input.articleId = articleId;
            input.cartoonName = cartoonName;
            return input;
        }
    }

    public static class Input extends ApiRequest<PurchaseChapterRecord> {

        /**
         * 漫画id
         */
        @InputKey(name = "cartoonId")
        private String cartoonId;
        /**
         * 章節ID
         */
        @InputKey(name = "articleId")
        private String articleId;
        /**
         * 漫画名
         */
        @InputKey(name = "cartoonName")
        private String cartoonName;

        public Input() {
            super(URL_END, 1, PurchaseChapterRecord.class);
        }

        /**
         * Same argument order as InputHW.buildInput, with the article id first.
         */
        public static ApiRequest<PurchaseChapterRecord> buildInput(String articleId, String cartoonId, String cartoonName) {
            Input input = new Input();
            input.cartoonId = cartoonId;
            input.articleId = articleId;
            input.cartoonName = cartoonName;
            return input;
        }
    }
}
