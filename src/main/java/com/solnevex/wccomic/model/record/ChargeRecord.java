/*
 * Describes the goods-list request and its reply. Input carries an appid, and Gson fills code,
 * desc and a list of Good entries from the response. Unlike the relative paths used by the other
 * records, URL_END here is a full address. Input also passes an extra empty-string argument to
 * ApiRequest.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.model.InputKey;
import com.solnevex.wccomic.net.request.ApiRequest;

import java.io.Serializable;
import java.util.List;

public class ChargeRecord {
    public static final String URL_END = "https://pay.comicstore.example/goods/list";

    @Expose
    @SerializedName("code")
    public int code;

    @Expose
    @SerializedName("desc")
    public String desc;

    @Expose
    @SerializedName("goods")
    public List<Good> goods;

    /**
     * Serializable, so a Good can go through Java serialization. The price is kept as the server's
     * String rather than as a number.
     */
    public static class Good implements Serializable{
        @Expose
        @SerializedName("goodsId")
        public int goodsId;

        @Expose
        @SerializedName("goodsDesc")
        public String goodsDesc;

        @Expose
        @SerializedName("goodsName")
        public String goodsName;

        @Expose
        @SerializedName("googleGoodsId")
        public String googleGoodsId;

        @Expose
        @SerializedName("price")
        public String price;

        @Expose
        @SerializedName("goodsType")
        public int goodsType;
    }

    public static class Input extends ApiRequest<ChargeRecord> {
        @InputKey(name = "appid")
        private String appid;



        /**
         * <p>
         * 构造方法
         */
        public Input() {
            super(URL_END, 1, ChargeRecord.class,"");
        }

        public static ApiRequest<ChargeRecord> buildInput(String appid) {
            Input input = new Input();
            input.appid = appid;
            return input;
        }
    }
}
