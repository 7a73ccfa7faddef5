/*
 * Holds a response's error id and status code, each set through its setter.
 */
package com.app.net.http;

public class HttpResult {

	private int errorId;
	private int statusCode;

	public void setErrorId(int errorId) {
		this.errorId = errorId;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
