/*
 * Sends the appid to the task/clickAd path and reads back only code and info, with no result body.
 * The trailing 1 matches the HW request classes.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.model.InputKey;
import com.solnevex.wccomic.net.request.ApiRequest;

public class ClickAdInfoRecord {
    public static final String URL_END = "task/clickAd";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;


    public static class Input extends ApiRequest<ClickAdInfoRecord> {

        @InputKey(name = "appid")
        String appid;

        /**
         * <p>
         * 构造方法
         */
        public Input() {
            super(URL_END, 1, ClickAdInfoRecord.class, 1);
        }

        /**
         * appid is package-private, but this factory is the only code in the class that sets it.
         */
        public static ApiRequest<ClickAdInfoRecord> buildInput(String appid) {
            Input input = new Input();
            input.appid = appid;
            return input;
        }
    }

}
