/*
 * Requests a payment token with no parameters. Input has no keyed fields and only binds the path
 * PAYPAL_TOKEY_URL and this reply type to ApiRequest. The reply gives a code, a desc text and the
 * token.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;

public class GetPayTokenRecord {

    static String PAYPAL_TOKEY_URL = "paypal/token";
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("desc")
    public String desc;
    @Expose
    @SerializedName("token")
    public String token;
	public static class Input extends ApiRequest<GetPayTokenRecord> {


		public Input() {
			super(PAYPAL_TOKEY_URL, 1, GetPayTokenRecord.class,true);
		}

        public static ApiRequest<GetPayTokenRecord> buildInput() {
            return new Input();
        }
    }
}
