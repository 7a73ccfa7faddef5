/*
 * Static entry points that build a specific request and parser pair and hand them to the
 * RequestDispatcher singleton. The requestId comes back to the callback and also sets the
 * priority, because the dispatcher treats ids of 1000 and above as high. Both methods return at
 * once, and the callback runs later through the task's Handler on the calling thread.
 */
package com.app.net.http;

import android.content.Context;

import org.apache.http.client.methods.HttpUriRequest;

import com.paysdk.net.active.CommitActiveRequest;
import com.paysdk.net.active.DefaultResponseParser;
import com.paysdk.net.paylog.PayLog;
import com.paysdk.net.paylog.PayLogRequest;
import com.paysdk.net.paylog.PayLogResponse;

public class RequestLauncher {

	public static String primaryUrl = "http://service.example:9840/mvideo/";
	public static String fallbackUrl = "http://203.0.113.10:7070/";

	public static void launch(int requestId, HttpContract.ResponseCallback callback, int code,
			Context context,String path, String partPath) {
		RequestDispatcher dispatcher = RequestDispatcher
				.getInstance(context);

		HttpContract.BaseRequest request = new CommitActiveRequest(code, context,path,partPath);

		DefaultResponseParser parser = new DefaultResponseParser();

		dispatcher.enqueue(callback, requestId, request, parser);
	}

	public static void launchWithModel(final int requestId,
			HttpContract.ResponseCallback callback, PayLog model, Context context,String path, String partPath) {

		RequestDispatcher dispatcher = RequestDispatcher
				.getInstance(context);

		HttpContract.BaseRequest request = new PayLogRequest(model, context,path, partPath);

		PayLogResponse parser = new PayLogResponse();

		dispatcher.enqueue(callback, requestId, request, parser);
	}

	/**
	 * GetRequest.buildRequest calls this before returning a request that has signing enabled.
	 */
	public static void prepareRequest(HttpUriRequest request) {
	}
}
