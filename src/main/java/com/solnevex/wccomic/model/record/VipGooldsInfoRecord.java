/*
 * Models the reply of the advip/listgoods endpoint and builds its request. Gson maps the code key
 * and the adVipTariff array, whose entries become VipGoods with id, title, price and vipDuration.
 * buildInput creates an Input, whose constructor passes URL_END, this class and two further values
 * to ApiRequest, and stores the appid.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

import java.util.List;

public class VipGooldsInfoRecord {

	public static final String URL_END = "advip/listgoods";

	@Expose
	@SerializedName("code")
	public int code;

	/**
	 * The JSON key and the field name differ; the key adVipTariff is what Gson reads.
	 */
	@Expose
	@SerializedName("adVipTariff")
	public List<VipGoods> vipGoods;
	
	public class VipGoods {
		@Expose
		@SerializedName("id")
		public int id;
		@Expose
		@SerializedName("title")
		public String title;
		@Expose
		@SerializedName("price")
		public int price;
		@Expose
		@SerializedName("vipDuration")
		public int vipDuration;
	}

	public static class Input extends ApiRequest<VipGooldsInfoRecord> {

		@InputKey(name = "appid")
		String appid;

		public Input() {
			super(URL_END, 1, VipGooldsInfoRecord.class,
					1);
		}

		public static ApiRequest<VipGooldsInfoRecord> buildInput(String appid) {
			Input input = new Input();
			input.appid = appid;
			return input;
		}
	}
}
