/*
 * Asks for update details of several favorited cartoons and maps the reply into Result entries.
 * Each entry carries a cartoon's latest chapter name, chapter id, chapter count and update time.
 * Both request classes build their complete address themselves in buildInput and store it in
 * input.url. Callers must therefore use buildInput, since the constructors alone leave the
 * endpoint suffix empty.
 */
package com.solnevex.wccomic.model.record;

import com.sdk.common.DeviceUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.base.BaseApplication;
import com.solnevex.wccomic.model.InputKey;

import java.io.Serializable;
import java.util.List;

public class CartoonUpdateInfoRecord {

    public static final String URL_END = "favorite/updateInfo";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("result")
    public List<Result> result;
    @Expose
    @SerializedName("info")
    public String info;

    /**
     * Serializable lets entries go where Java serialization is required. chapterId is a long,
     * while chapterTotalCount is an int.
     */
    public static class Result implements Serializable{

        @Expose
        @SerializedName("cartoonId")
        public String cartoonId;
        @Expose
        @SerializedName("lastChapterName")
        public String lastChapterName;
        @Expose
        @SerializedName("chapterTotalCount")
        public int chapterTotalCount;
        @Expose
        @SerializedName("updateTime")
        public String updateTime;
        @Expose
        @SerializedName("chapterId")
        public long chapterId;
    }
    public static class InputHW extends ApiRequest<CartoonUpdateInfoRecord> {
        @InputKey(name = "ids")
        private String ids;

        public InputHW() {
            super("", 0, CartoonUpdateInfoRecord.class,1);
        }


        /**
         * ids must not be null, because ids.length would throw a NullPointerException. For
         * {"a","b","c"} the loop yields "a&ids=b&ids=c", which after "?ids=" becomes three ids
         * parameters. An empty array yields "?ids=&z=...".
         */
        public static ApiRequest<CartoonUpdateInfoRecord> buildInput(String[] ids) {


            InputHW input = new InputHW();

           // the ids travel in the query string as repeated "ids" parameters
           if (ids.length > 0) {
               for (int i = 0; i < ids.length; i++) {
                   input.ids = i == 0 ? ids[0] : (input.ids + "&ids=" + ids[i]);
               }
           } else {
               input.ids = "";
           }


            // Assigning input.url replaces the empty suffix given to super. z is the device id
            // with the current milliseconds appended with no separator. Its value therefore
            // changes between calls made at different times.
            input.url = "http://dmn.comic-a.example/client" + "/" + URL_END + "?ids=" + input.ids + "&z=" + DeviceUtil.getDeviceId(BaseApplication.getAppContext()) + System.currentTimeMillis();



            return input;
        }
    }
 public static class Input extends ApiRequest<CartoonUpdateInfoRecord> {
        @InputKey(name = "ids")
        private String ids;

        public Input() {
            super("", 0, CartoonUpdateInfoRecord.class);
        }


        /**
         * Same joining as InputHW.buildInput. Only the host differs, and the super call lacks the
         * trailing argument 1.
         */
        public static ApiRequest<CartoonUpdateInfoRecord> buildInput(String[] ids) {


            Input input = new Input();

           // the ids travel in the query string as repeated "ids" parameters
           if (ids.length > 0) {
               for (int i = 0; i < ids.length; i++) {
                   input.ids = i == 0 ? ids[0] : (input.ids + "&ids=" + ids[i]);
               }
           } else {
               input.ids = "";
           }


            input.url = "http://api.comic-c.example:9842/client" + "/" + URL_END + "?ids=" + input.ids + "&z=" + DeviceUtil.getDeviceId(BaseApplication.getAppContext()) + System.currentTimeMillis();



            return input;
        }
    }
}
