/*
 * Asks chapter/turn for a chapter and reads back its image data, price and purchase state. Input
 * and InputHW locate the chapter relative to a current index, with a turn type and an
 * auto-purchase flag, while Input2 and InputHW2 name a chapter id directly. The HW variants call
 * the four-argument ApiRequest constructor with a trailing 1 and the others call the
 * three-argument one; otherwise each pair is field-for-field identical. Result is shared with
 * PurchaseChapterRecord, so changing it alters both replies.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * 翻开章节
 */
public class QueryChapterRecord {
    public static final String URL_END = "chapter/turn";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    @Expose
    @SerializedName("result")
    public Result result;

    public static class InputHW extends ApiRequest<QueryChapterRecord> {

        /**
         * 漫画id
         */
        @InputKey(name = "cartoonId")
        private String cartoonId;
        /**
         * 当前章节索引
         */
        @InputKey(name = "currIndex")
        private String currentArticleIndex;
        /**
         * 翻页类型
         */
        @InputKey(name = "turnType")
        private String type;
        /**
         * 漫画名
         */
        @InputKey(name = "cartoonName")
        private String cartoonName;
        /**
         * 是否自动购买
         */
        @InputKey(name = "autoPurchase")
        private boolean autoPurchase;

        public InputHW() {
            super(URL_END, 1, QueryChapterRecord.class, 1);
        }

        /**
         * Arguments run index, cartoon id, turn type, name, then auto-purchase flag, so
         * buildInput("5", "c3", t, "X", true) sets currentArticleIndex to "5" and cartoonId to
         * "c3". The index is passed as a string, not an int.
         */
        public static ApiRequest<QueryChapterRecord> buildInput(String currentArticleIndex, String cartoonId, String type, String cartoonName, boolean autoPurchase) {
            InputHW input = new InputHW();
            input.currentArticleIndex = currentArticleIndex;
            input.cartoonId = cartoonId;
            input.type = type;
            input.cartoonName = cartoonName;
            input.autoPurchase = autoPurchase;
            return input;
        }
    }
    /**
     * Identifies the chapter by chapterId instead of by an index and turn type, and carries no
     * auto-purchase flag.
     */
    public static class InputHW2 extends ApiRequest<QueryChapterRecord> {

        /**
         * 漫画id
         */
        @InputKey(name = "cartoonId")
        private String cartoonId;
        /**
         * 章节ID
         */
        @InputKey(name = "chapterId")
        private String chapterId;

        /**
         * 漫画名
         */
        @InputKey(name = "cartoonName")
        private String cartoonName;

        public InputHW2() {
            super(URL_END, 1, QueryChapterRecord.class, 1);
        }

        /**
         * The chapter id comes first and the cartoon id second, the same order as
         * PurchaseChapterRecord's builders.
         */
        public static ApiRequest<QueryChapterRecord> buildInput(String chapterId, String cartoonId, String cartoonName) {
            InputHW2 input = new InputHW2();
            input.cartoonId = cartoonId;
            input.chapterId = chapterId;
            input.cartoonName = cartoonName;
            return input;
        }
    }


    /**
     * Same fields and builder as InputHW2; only the superclass constructor differs, taking no
     * trailing argument.
     */
    public static class Input2 extends ApiRequest<QueryChapterRecord> {

        /**
         * 漫画id
         */
        @InputKey(name = "cartoonId")
        private String cartoonId;
        /**
         * 章节ID
         */
        @InputKey(name = "chapterId")
        private String chapterId;

        /**
         * 漫画名
         */
        @InputKey(name = "cartoonName")
        private String cartoonName;

        public Input2() {
            super(URL_END, 1, QueryChapterRecord.class);
        }

        public static ApiRequest<QueryChapterRecord> buildInput(String chapterId, String cartoonId, String cartoonName) {
            Input2 input = new Input2();
            input.cartoonId = cartoonId;
            input.chapterId = chapterId;
            input.cartoonName = cartoonName;
            return input;
        }
    }

    /**
     * Same fields and argument order as InputHW, but built through the three-argument ApiRequest
     * constructor.
     */
    public static class Input extends ApiRequest<QueryChapterRecord> {

        /**
         * 漫画id
         */
        @InputKey(name = "cartoonId")
        private String cartoonId;
        /**
         * 当前章节索引
         */
        @InputKey(name = "currIndex")
        private String currentArticleIndex;
        /**
         * 翻页类型
         */
        @InputKey(name = "turnType")
        private String type;
        /**
         * 漫画名
         */
        @InputKey(name = "cartoonName")
        private String cartoonName;
        /**
         * 是否自动购买
         */
        @InputKey(name = "autoPurchase")
        private boolean autoPurchase;

        public Input() {
            super(URL_END, 1, QueryChapterRecord.class);
        }

        /**
         * autoPurchase is a primitive boolean and so always holds true or false, never null,
         * unlike the string fields.
         */
        public static ApiRequest<QueryChapterRecord> buildInput(String currentArticleIndex, String cartoonId, String type, String cartoonName, boolean autoPurchase) {
            Input input = new Input();
            input.currentArticleIndex = currentArticleIndex;
            input.cartoonId = cartoonId;
            input.type = type;
            input.cartoonName = cartoonName;
            input.autoPurchase = autoPurchase;
            return input;
        }
    }

    /**
     * Gson fills only the keys present in the reply. When a key is absent, the int fields state,
     * vip, price, purchaseCoin and imgIndex stay 0 and the booleans stay false, so a missing
     * hasPurchase reads as not bought.
     */
    public static class Result {
        /**
         * 章节ID
         */
        @Expose
        @SerializedName("articleId")
        public String articleId;
        /**
         * 状态
         */
        @Expose
        @SerializedName("state")
        public int state;
        @Expose
        @SerializedName("vip")
        public int vip;
        /**
         * 章节名
         */
        @Expose
        @SerializedName("articleName")
        public String articleName;
        /**
         * 价格
         */
        @Expose
        @SerializedName("price")
        public int price;
        @Expose
        @SerializedName("purchaseCoin")
        public int purchaseCoin;
        /**
         * 是否是vip用户 true 是vip用户
         */
        @Expose
        @SerializedName("vipUser")
        public boolean vipUser;
        /**
         * 图片地址
         */
        @Expose
        @SerializedName("imgUrl")
        public String imgUrl;
        /**
         * imgIndex sits alongside the single imgUrl string; no list of images is held here.
         */
        @Expose
        @SerializedName("imgIndex")
        public int imgIndex;
        /**
         * 是否已购买 true 已购买
         */
        @Expose
        @SerializedName("hasPurchase")
        public boolean hasPurchase;
    }
}
