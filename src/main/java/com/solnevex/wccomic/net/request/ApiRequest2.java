package com.solnevex.wccomic.net.request;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solnevex.wccomic.base.AppConstants;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.json.GsonHolder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a record's Input and parses the reply into the record. raw marks an outside host: no
 * login is attached, and a record with a jsonHeader field gets the whole reply body in it.
 */
public class ApiRequest2<T> extends Request<T> {
    private final boolean raw;
    private final ApiRequest<T> input;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public ApiRequest2(boolean raw, ApiRequest<T> input, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(raw, input, params(raw, input), listener, errorListener);
    }

    private ApiRequest2(boolean raw, ApiRequest<T> input, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(input.getMethod(), address(input, params), errorListener);
        this.raw = raw;
        this.input = input;
        this.params = params;
        this.listener = listener;
    }

    /**
     * The session id of the stored login travels as a parameter.
     */
    private static Map<String, String> params(boolean raw, ApiRequest<?> input) {
        Map<String, String> params = input.getParams();
        String sessionId = PrefUtil.getString("session_id");
        if (!raw && !TextUtils.isEmpty(sessionId)) {
            params.put("sessionId", sessionId);
        }
        return params;
    }

    /**
     * A GET carries its parameters in the query, unless the record built the address itself.
     */
    private static String address(ApiRequest<?> input, Map<String, String> params) {
        StringBuilder url = new StringBuilder(input.getUrl());
        if (input.url == null && input.getMethod() == Method.GET) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&')
                        .append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
            }
        }
        return AppConstants.serverUrl(url.toString());
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /**
     * The access token of the stored login travels as a bearer header.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = PrefUtil.getString("access_token");
        if (!raw && !TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            T record = GsonHolder.getGson().fromJson(json, input.getResponseClass());
            if (raw) {
                try {
                    record.getClass().getField("jsonHeader").set(record, json);
                } catch (NoSuchFieldException ignored) {
                }
            }
            return Response.success(record, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
