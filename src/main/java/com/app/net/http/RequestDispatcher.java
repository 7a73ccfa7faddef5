/*
 * A process-wide singleton that pairs each HttpRequestTask with the caller's callback and request
 * id. enqueue records the pair, then starts the task, or with no network posts -101 through the
 * task's own handler. Either way the outcome comes back through onResponse, which forwards it to
 * the matching callback and drops the pair.
 */
package com.app.net.http;

import android.content.Context;

import java.util.ArrayList;

import com.common.util.NetworkUtils;

public class RequestDispatcher implements HttpRequestTask.ResponseListener {

	private final ArrayList<PendingRequest> pending;
	private static RequestDispatcher instance;
	private final Context context;

	public static class PendingRequest {
		public int requestId;
		public HttpContract.ResponseCallback callback;
		public HttpRequestTask task;
	}

	private RequestDispatcher(Context context) {
		this.context = context;
		pending = new ArrayList<PendingRequest>();
	}

	/**
	 * Only the context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static synchronized RequestDispatcher getInstance(Context context) {
		if (instance == null) {
			instance = new RequestDispatcher(context);
		}
		return instance;
	}

	@Override
	public void onResponse(HttpRequestTask task, int e, int status,
			HttpResult result) {
		for (PendingRequest pendingRequest : pending) {
			// Entries match by task identity; the break right after remove ends the loop before
			// the changed list is iterated again.
			if (pendingRequest.task == task && pendingRequest.callback != null) {
				pendingRequest.callback.onMPHttpClientResponse(
						pendingRequest.requestId, e, status, result);
				pending.remove(pendingRequest);
				break;
			}
		}
	}

	protected void addPending(HttpContract.ResponseCallback callback, int flag, HttpRequestTask task) {
		PendingRequest pending = new PendingRequest();
		pending.requestId = flag;
		pending.callback = callback;
		pending.task = task;
		this.pending.add(pending);
	}

	public void enqueue(HttpContract.ResponseCallback callback, int flag,
			HttpContract.BaseRequest request, HttpContract.ResponseParser parser) {
		HttpRequestTask task = HttpRequestTask.create(request, parser, this);

		addPending(callback, flag, task);

		// Ids from 1000 up run at high priority; for example, 1000 is high and 999 is low.
		boolean highPriority = flag >= 1000;
		if (NetworkUtils.getNetworkType(context) == -1) {
			task.postResult(-101, 0, null);
		} else {
			task.execute(highPriority);
		}
	}
}
