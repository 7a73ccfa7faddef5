/*
 * Fetches a token and its bucket name in one reply. Input carries no parameters and passes only
 * URL_END and this class to ApiRequest, using the two-argument constructor rather than the
 * integer-taking one that the other records here call.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;

public class GetTokenRecord {
    @Expose
    @SerializedName("bucket")
    public String bucket;
    @Expose
    @SerializedName("token")
    public String token;
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    public static final String URL_END = "qiniu/tokenAndBucket";

    public static class Input extends ApiRequest<GetTokenRecord> {

        public Input() {
            super(URL_END, GetTokenRecord.class);
        }

        public static ApiRequest<GetTokenRecord> buildInput() {
            return new Input();
        }
    }
}
