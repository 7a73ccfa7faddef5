/*
 * Models the JSON reply of the userinfo/detail endpoint and the request that asks for it. Gson
 * fills code, info and result from the matching keys. Result holds profile counts and three lists
 * whose element types are the Result classes of other record types. Input ties URL_END and this
 * class to ApiRequest, and buildInput sets the private userId field, which is tagged with the
 * InputKey name userId.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

import java.io.Serializable;
import java.util.List;

public class UserInfoRecord {
	
	/**
	 * Endpoint path handed to the ApiRequest constructor in Input.
	 */
	public static final String URL_END = "userinfo/detail";
	@Expose
    @SerializedName("result")
    public Result result;
	@Expose
	@SerializedName("code")
	public int code;
	@Expose
	@SerializedName("info")
	public String info;
	
	
	public static class Result implements Serializable {
		@Expose
	    @SerializedName("nickName")
	    public String nickName;
		@Expose
	    @SerializedName("headimgurl")
	    public String headImgurl;
		@Expose
	    @SerializedName("goodCounts")
	    public int goodCounts;
		@Expose
	    @SerializedName("attentionCounts")
	    public int attentionCounts;
		@Expose
	    @SerializedName("favoriteCounts")
	    public int favoriteCounts;
		@Expose
	    @SerializedName("sex")
	    public int sex;
		@Expose
	    @SerializedName("fromAttentionUserCount")
	    public int fromAttentionUserCount;
		@Expose
	    @SerializedName("fromAttentionUsers")
	    public List<FenSiUsersRecord.Result> fromAttentionUsers;
		@Expose
	    @SerializedName("toAttentionUserCount")
	    public int toAttentionUserCount;
		@Expose
	    @SerializedName("toAttentionUsers")
	    public List<GuanZhuUsersRecord.Result> toAttentionUsers;
		@Expose
	    @SerializedName("favorites")
	    public List<UserCartoonsRecord.Result> favorites;
	}
	
	public static class Input extends ApiRequest<UserInfoRecord> {
		
		@InputKey(name = "userId")
		private String userId;

		public Input() {
			super(URL_END, UserInfoRecord.class);
		}
		
		/**
		 * userId has no setter, so this factory is the only shown place that assigns it; a null
		 * argument is stored as is.
		 */
		public static ApiRequest<UserInfoRecord> buildInput(String userId) {
			Input input = new Input();
			input.userId = userId;
			return input;
		}
	}
}
