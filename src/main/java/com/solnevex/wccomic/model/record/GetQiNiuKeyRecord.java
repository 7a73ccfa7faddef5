/*
 * Fetches an upload token with an empty request. Input only binds URL_END and this class to
 * ApiRequest, and the reply puts the token string in result alongside code and info.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;

/**
 * 获取七牛token
 */
public class GetQiNiuKeyRecord {

    public static final String URL_END = "qiniu/uploadToken";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("result")
    public String result;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Input extends ApiRequest<GetQiNiuKeyRecord> {

        public Input() {
            super(URL_END, 1, GetQiNiuKeyRecord.class);
        }

        public static ApiRequest<GetQiNiuKeyRecord> buildInput() {
            return new Input();
        }
    }
}
