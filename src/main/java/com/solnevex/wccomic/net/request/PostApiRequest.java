/*
 * Sends a record's request with a caller-supplied JSON text as the body in place of form
 * parameters.
 */
package com.solnevex.wccomic.net.request;

import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * An ApiRequest2 whose body is the given JSON text.
 */
public class PostApiRequest<T> extends ApiRequest2<T> {
    private final String jsonBody;

    public PostApiRequest(boolean raw, ApiRequest<T> input, String jsonBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(raw, input, listener, errorListener);
        this.jsonBody = jsonBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return jsonBody.getBytes(StandardCharsets.UTF_8);
    }
}
