/*
 * Describes the JSON reply of getRouteDomain.do, with code, appId and a list of routes, and builds
 * the request that asks for it. Gson fills each field from the JSON key named in its
 * SerializedName. Input.buildInput puts the caller's appId on a new Input, whose constructor hands
 * URL_END, the reply class and fixed extra arguments to ApiRequest.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

import java.io.Serializable;
import java.util.List;

public class RouteListRecord{
	public final static String URL_END = "getRouteDomain.do";
	
	@Expose
	@SerializedName(value = "code")
	public int code;
	
	@Expose
	@SerializedName(value = "appId")
	public String appId;
	
	@Expose
	@SerializedName(value = "routes")
	public List<RouteListRecord.Result> routes;
	
	/**
	 * One route entry. It implements Serializable and holds only a boolean, Strings and an int, so
	 * entries can be written with Java serialization.
	 */
	public static class Result implements Serializable{
		@Expose
		@SerializedName(value = "defaultRoute")
		public boolean defaultRoute; // true表示默认路由
		
		@Expose
		@SerializedName(value = "domain")
		public String domain;
		
		@Expose
		@SerializedName(value = "routeArea")
		public int routeArea;
		
		@Expose
		@SerializedName(value = "routeName")
		public String routeName;
		
        @Override
        public String toString() {
        	// String concatenation prints null fields as "null", e.g.
        	// {defaultRoute:true,domain:null,routeArea:0,routeName:null}.
        	return "{defaultRoute:"+defaultRoute+",domain:"+domain+",routeArea:"+routeArea+",routeName:"+routeName+"}";
        }
	}
	
	public static class Input extends ApiRequest<RouteListRecord> {

        @InputKey(name = "appId")
        private String appId;

        public Input() {
            // Five arguments go to ApiRequest, the last an empty string; ApiRequest defines what
            // they mean.
            super(URL_END, 1, RouteListRecord.class, 1,"");
        }

        /**
         * appId is stored as given, null included, with no check.
         */
        public static ApiRequest<RouteListRecord> buildInput(String appId) {
        	Input input = new Input();
            input.appId = appId;
            return input;
        }
    }
}
