package com.app.net.http;

import android.content.Context;

/**
 * Wraps a parsed HttpResult together with a context and a code; success means the code is exactly
 * zero.
 */
public class ResultEnvelope {

	protected Context context;
	protected HttpResult result = null;
	private int code;

	public ResultEnvelope(Context context, HttpResult result, int code,
			int errCode) {
		this.result = result;
		this.code = code;
		this.context = context;
	}

	public boolean isSuccess() {
		return code == 0;
	}
}
