/*
 * Models the info and code reply of the task/watchAd endpoint and builds its request. buildInput
 * creates an Input, whose constructor hands URL_END, this class and two further values to
 * ApiRequest, then stores the given appid under the InputKey name appid.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class WatchAdInfoRecord {

	public static final String URL_END = "task/watchAd";

	@Expose
	@SerializedName("info")
	public String info;

	@Expose
	@SerializedName("code")
	public int code;

	public static class Input extends ApiRequest<WatchAdInfoRecord> {

		@InputKey(name = "appid")
		String appid;

		public Input() {
			super(URL_END, 1, WatchAdInfoRecord.class,
					1);
		}

		public static ApiRequest<WatchAdInfoRecord> buildInput(String appid) {
			Input input = new Input();
			input.appid = appid;
			return input;
		}
	}
}
