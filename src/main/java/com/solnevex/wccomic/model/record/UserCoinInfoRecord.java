/*
 * Builds the request to chapter/userCoin carrying appid and maps a reply that nests coin and
 * vipExpireTime inside Result, next to info and code. buildInput sets appid on a new Input, whose
 * constructor passes the path, a 1, the reply class and a 1 to ApiRequest.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class UserCoinInfoRecord{
	public final static String URL_END = "chapter/userCoin";

	@Expose
	@SerializedName(value = "info")
	public String info;
	
	/**
	 * Gson leaves result null when the key is missing or null, so callers read coin only after
	 * checking it.
	 */
	@Expose
	@SerializedName(value = "result")
	public Result result;
	
	@Expose
	@SerializedName(value = "code")
	public int code;
	
	public static class Result{
		@Expose
		@SerializedName(value = "coin")
		public int coin;
		
		/**
		 * The value is read as a long, and this class fixes no unit for it.
		 */
		@Expose
		@SerializedName(value = "vipExpireTime")
		public long vipExpireTime;
	}
	public static class Input extends ApiRequest<UserCoinInfoRecord> {

        @InputKey(name = "appid")
        String appid;

        public Input() {
            super(URL_END, 1, UserCoinInfoRecord.class, 1);
        }

        public static ApiRequest<UserCoinInfoRecord> buildInput(String appid) {

            Input input = new Input();

            input.appid = appid;
            return input;
        }
    }
}
