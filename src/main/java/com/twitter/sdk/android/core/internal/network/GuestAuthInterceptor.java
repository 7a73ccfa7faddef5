/*
 * Adds guest credentials to outgoing requests. When the provider's current session has a token,
 * the request is rebuilt with an Authorization header of token type plus access token and an
 * x-guest-token header; with no session or no token it goes on unchanged.
 */
package com.twitter.sdk.android.core.internal.network;

import com.twitter.sdk.android.core.GuestSession;
import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GuestAuthInterceptor implements Interceptor {
    final GuestSessionProvider guestSessionProvider;

    public GuestAuthInterceptor(GuestSessionProvider guestSessionProvider) {
        this.guestSessionProvider = guestSessionProvider;
    }

    static void addAuthHeaders(Request.Builder builder, GuestAuthToken token) {
        // header replaces any header of the same name; a type "bearer" and a token "abc" give
        // "bearer abc". GuestAuthenticator also calls this to re-sign a request.
        builder.header("Authorization", token.getTokenType() + " " + token.getAccessToken());
        builder.header("x-guest-token", token.getGuestToken());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        GuestAuthToken token;
        Request request = chain.request();
        GuestSession session = this.guestSessionProvider.getCurrentSession();
        if (session == null) {
            token = null;
        } else {
            token = session.getAuthToken();
        }
        if (token != null) {
            Request.Builder builder = request.newBuilder();
            addAuthHeaders(builder, token);
            return chain.proceed(builder.build());
        }
        return chain.proceed(request);
    }
}
