/*
 * Defines the contracts of an HTTP layer: a request that builds an Apache HttpUriRequest, a parser
 * that turns a response entity into an HttpResult and is told the content length, and a callback
 * that receives the request id, error id, status and result.
 */
package com.app.net.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpUriRequest;

import com.solnevex.wccomic.base.AppConstants;

public class HttpContract {

	public interface ResponseCallback {
		void onMPHttpClientResponse(int requestId, int errorId, int status, HttpResult result);
	}

	public static abstract class BaseRequest {
		protected String url;
		protected Context context;
		protected String path;
		protected String partPath;

		protected void init(String url, Context context, String path, String partPath) {
			// Goes through AppConstants.serverUrl, so when the wccomic.server property is set its
			// value replaces the url's scheme, host and port.
			this.url = AppConstants.serverUrl(url);
			this.context = context;
			this.path = path;
			this.partPath = partPath;
		}

		public abstract HttpUriRequest buildRequest() throws Exception;
	}

	public interface ResponseParser {
		HttpResult parseEntity(HttpEntity entity, int errorId, int status) throws ParseException, IOException;

		void onContentLength(String len);
	}
}
