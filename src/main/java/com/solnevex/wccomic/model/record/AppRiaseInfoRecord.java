/*
 * Describes the task/appraiseApp call. The nested Input carries only an appid, and the outer class
 * is the reply with a status code and info text.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class AppRiaseInfoRecord {
    public static final String URL_END = "task/appraiseApp";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Input extends ApiRequest<AppRiaseInfoRecord> {

        @InputKey(name = "appid")
        String appid ;


        public Input() {
            super(URL_END, 1, AppRiaseInfoRecord.class , 1);
        }


        /**
         * Only appid is set, because Input declares no other keyed field.
         */
        public static ApiRequest<AppRiaseInfoRecord> buildInput( String apid) {


            Input input = new Input();
            input.appid = apid;
            return input;
        }
    }
}
