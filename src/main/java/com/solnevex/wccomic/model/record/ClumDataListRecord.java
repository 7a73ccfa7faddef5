/*
 * Requests the label list. Input sends no parameters, and the reply's result is read as a plain
 * list of strings along with code and info.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;

import java.util.List;

public class ClumDataListRecord {
    public static final String URL_END = "getLabelList";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    @Expose
    @SerializedName("result")
    public List<String> result;




    public static class Input extends ApiRequest<ClumDataListRecord> {


        /**
         * <p>
         * 构造方法
         */
        public Input() {
            super(URL_END, 1, ClumDataListRecord.class);
        }

        public static ApiRequest<ClumDataListRecord> buildInput() {
            Input input = new Input();
            return input;
        }


    }


}
