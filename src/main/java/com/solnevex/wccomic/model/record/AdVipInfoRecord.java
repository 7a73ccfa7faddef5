/*
 * Describes the advip/buy call. Input holds the appid and goodsType sent with the request.
 * AdVipInfoRecord is the reply Gson maps back: a status code, info text and the no-ad VIP expiry
 * date.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class AdVipInfoRecord {
    public static final String URL_END = "advip/buy";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    /**
     * Gson fills this only from a JSON key spelled exactly noAdVipExipreDate; if the key differs
     * in the reply, the field stays null.
     */
    @Expose
    @SerializedName("noAdVipExipreDate")
    public String  noAdVipExipreDate ;

    public static class Input extends ApiRequest<AdVipInfoRecord> {

        @InputKey(name = "appid")
        String appid ;

        @InputKey(name = "goodsType")
        private int  goodsType;


        public Input() {
            super(URL_END, 1, AdVipInfoRecord.class , 1);
        }


        /**
         * Both fields are filled directly on the new instance. The result is returned as the base
         * ApiRequest type.
         */
        public static ApiRequest<AdVipInfoRecord> buildInput( String apid,  int type) {


            Input input = new Input();
            input.  goodsType = type ;
            input.appid = apid;
            return input;
        }
    }
}
