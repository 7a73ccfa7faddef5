/*
 * Passes each request on and returns the response as it is, except that a 403 becomes 401, the
 * code on which OkHttp asks its Authenticator.
 */
package com.twitter.sdk.android.core.internal.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class GuestAuthNetworkInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // 403 responses are reported as 401
        if (response.code() == 403) {
            return response.newBuilder().code(401).build();
        }
        return response;
    }
}
