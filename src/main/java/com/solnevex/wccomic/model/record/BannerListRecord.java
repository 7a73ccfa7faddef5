/*
 * Maps a banner list reply, whose banners array Gson turns into Result entries. Two request
 * classes ask for it with the same three keys: appid, ver and index. Each passes an empty endpoint
 * suffix and its own complete fixed address to the ApiRequest constructor. Which class a caller
 * builds therefore decides which server receives the call.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

import java.util.List;

public class BannerListRecord {
    @Expose
    @SerializedName("code")
    public int code;
    /**
     * The JSON array arrives under the key banners but is stored in the field named list.
     */
    @Expose
    @SerializedName("banners")
    public List<Result> list;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Result {

        @Expose
        @SerializedName("captureImg")
        public String captureImg;
        @Expose
        @SerializedName("bannerTitle")
        public String bannerTitle;
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("contentTag")
        public String contentTag;
        @Expose
        @SerializedName("contentUrl")
        public String contentUrl;
        @Expose
        @SerializedName("updateTime")
        public String updateTime;
        @Expose
        @SerializedName("contentId")
        public String contentId;
        @Expose
        @SerializedName("bannerDesc")
        public String bannerDesc;
        @Expose
        @SerializedName("author")
        public String author;
        @Expose
        @SerializedName("contentPackage")
        public String contentPackage;
        @Expose
        @SerializedName("lzStatus")
        public String lzStatus;
        @Expose
        @SerializedName("bannerImgUrl")
        public String bannerImgUrl;
        /**
         * contentType is the only numeric banner field. A non-numeric value under this key makes
         * Gson fail instead of storing text.
         */
        @Expose
        @SerializedName("contentType")
        public int contentType;

    }

    public static class InputHW extends ApiRequest<BannerListRecord> {
        @InputKey(name = "appid")
        private String appid;
        @InputKey(name = "ver")
        private String ver;
        @InputKey(name = "index")
        private String index;

        /**
         * The empty first argument and the absolute address as fourth argument mean this request
         * does not rely on a URL_END constant.
         */
        public InputHW() {
            super("", 1, BannerListRecord.class, "http://upload.comic-a.example/upload/api/getBanner.do");
        }

        /**
         * All three values are stored as given. ver and index are strings, so callers pass them
         * already formatted.
         */
        public static ApiRequest<BannerListRecord> buildInput(String apid, String ver,String index) {


            InputHW input = new InputHW();
            input.appid = apid;
            input.ver = ver;
            input.index = index;
            return input;
        }
    }
    public static class Input extends ApiRequest<BannerListRecord> {
        @InputKey(name = "appid")
        private String appid;
        @InputKey(name = "ver")
        private String ver;
        @InputKey(name = "index")
        private String index;

        /**
         * Same keys and build steps as InputHW; only the fixed address passed to super differs.
         */
        public Input() {
            super("", 1, BannerListRecord.class, "https://upload.comic-b.example:9843/upload/api/getBanner.do");
        }


        public static ApiRequest<BannerListRecord> buildInput(String apid, String ver,String index) {


            Input input = new Input();
            input.appid = apid;
            input.ver = ver;
            input.index = index;
            return input;
        }
    }
}
