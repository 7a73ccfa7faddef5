/*
 * Builds an HTTP GET for the URL held by the request and, when signing is on, passes it to
 * RequestLauncher.prepareRequest before HttpRequestTask sends it.
 */
package com.app.net.http;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetRequest extends HttpContract.BaseRequest {

	private HttpGet httpGet;

	private boolean signRequests;

	{
		// This initializer runs before the constructor body, which then replaces the default with
		// the caller's flag.
		signRequests = true;
	}

	public GetRequest(String url, boolean signRequest, Context context, String path, String partPath) {
		init(url, context, path,partPath);
		signRequests = signRequest;
	}

	@Override
	public HttpUriRequest buildRequest() {
		httpGet = new HttpGet(url);
		if (signRequests) {
			RequestLauncher.prepareRequest(httpGet);
		}

		return httpGet;
	}
}
