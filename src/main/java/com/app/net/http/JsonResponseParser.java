/*
 * Reads the response body as JSON and keeps its "result" string. It returns itself as the
 * HttpResult, so each request needs its own parser instance.
 */
package com.app.net.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.app.util.log.Logger;

public class JsonResponseParser extends HttpResult implements HttpContract.ResponseParser {

	private String result = "0";

	private String errorCode = "0";

	@Override
	public HttpResult parseEntity(HttpEntity entity, int id, int code)
			throws ParseException, IOException {
		String html = EntityUtils.toString(entity);
		return parse(html, id, code);
	}

	public HttpResult parse(String json, int id, int code) {
		Logger.debug(Logger.TAG, "jason:" + json);
		setErrorId(id);
		setStatusCode(code);
		try {
			JSONObject jsonObj = new JSONObject(json);
			parseJson(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public void onContentLength(String len) {

	}

	public void parseJson(JSONObject obj) {
		try {
			result = obj.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
