/*
 * Signs each request with an OAuth 1.0a Authorization header built from the app's auth config and
 * the session's token. intercept first rebuilds the URL with every query name and value
 * percent-encoded by UrlUtils. It then computes the header over that same request, its method,
 * full URL and any form fields, so the URL that is signed is exactly the one sent.
 */
package com.twitter.sdk.android.core.internal.network;

import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.internal.oauth.OAuth1aHeaders;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OAuth1aInterceptor implements Interceptor {
    final Session<? extends TwitterAuthToken> session;
    final TwitterAuthConfig authConfig;

    public OAuth1aInterceptor(Session<? extends TwitterAuthToken> session, TwitterAuthConfig authConfig) {
        this.session = session;
        this.authConfig = authConfig;
    }

    HttpUrl urlWorkaround(HttpUrl url) {
        // query(null) drops the query, and each pair is added back in order, duplicates included.
        // The pairs go in already encoded, so the builder keeps UrlUtils' encoding.
        HttpUrl.Builder urlBuilder = url.newBuilder().query(null);
        int size = url.querySize();
        for (int i = 0; i < size; i++) {
            urlBuilder.addEncodedQueryParameter(UrlUtils.percentEncode(url.queryParameterName(i)), UrlUtils.percentEncode(url.queryParameterValue(i)));
        }
        return urlBuilder.build();
    }

    String getAuthorizationHeader(Request request) throws IOException {
        return new OAuth1aHeaders().getAuthorizationHeader(this.authConfig, this.session.getAuthToken(), null, request.method(), request.url().toString(), getPostParams(request));
    }

    Map<String, String> getPostParams(Request request) throws IOException {
        Map<String, String> params = new HashMap<>();
        // The method is upper-cased, so "post" counts too. Only a FormBody contributes: names stay
        // encoded, values are decoded, and a repeated name keeps its last value. Any other body or
        // method gives an empty map.
        if ("POST".equals(request.method().toUpperCase(Locale.US))) {
            RequestBody postBody = request.body();
            if (postBody instanceof FormBody) {
                FormBody formBody = (FormBody) postBody;
                for (int i = 0; i < formBody.size(); i++) {
                    params.put(formBody.encodedName(i), formBody.value(i));
                }
            }
        }
        return params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request authenticatedRequest = request.newBuilder().url(urlWorkaround(request.url())).build();
        return chain.proceed(authenticatedRequest.newBuilder().header("Authorization", getAuthorizationHeader(authenticatedRequest)).build());
    }
}
