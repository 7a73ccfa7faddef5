/*
 * On an authentication challenge, refreshes the guest session and repeats the request once with
 * the new token. authenticate hands the response to reauth, which checks canRetry, rebuilds the
 * failed session from the request's headers, asks the provider to refresh it, and re-signs the
 * original request through GuestAuthInterceptor.addAuthHeaders. Returning null makes OkHttp give
 * up and deliver the response.
 */
package com.twitter.sdk.android.core.internal.network;

import com.twitter.sdk.android.core.GuestSession;
import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class GuestAuthenticator implements Authenticator {
    final GuestSessionProvider guestSessionProvider;

    public GuestAuthenticator(GuestSessionProvider guestSessionProvider) {
        this.guestSessionProvider = guestSessionProvider;
    }

    Request resign(Request request, GuestAuthToken token) {
        Request.Builder builder = request.newBuilder();
        GuestAuthInterceptor.addAuthHeaders(builder, token);
        return builder.build();
    }

    Request reauth(Response response) {
        GuestAuthToken token;
        if (canRetry(response)) {
            GuestSession session = this.guestSessionProvider.refreshCurrentSession(getExpiredSession(response));
            if (session == null) {
                token = null;
            } else {
                token = session.getAuthToken();
            }
            if (token != null) {
                return resign(response.request(), token);
            }
        }
        return null;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        return reauth(response);
    }

    GuestSession getExpiredSession(Response response) {
        Headers headers = response.request().headers();
        String authorization = headers.get("Authorization");
        String guestToken = headers.get("x-guest-token");
        if (!(authorization == null || guestToken == null)) {
            // Reverses addAuthHeaders: "bearer abc" yields the access token "abc". If either
            // header is missing, null goes to the provider in place of a session.
            return new GuestSession(new GuestAuthToken("bearer", authorization.replace("bearer ", ""), guestToken));
        }
        return null;
    }

    // Retries only when the response has no prior response
    boolean canRetry(Response response) {
        boolean canRetry = true;
        // Counts this response plus each prior one; a response that is itself a retry has one
        // prior, giving 2 and no further try.
        int priorCount = 1;
        while (true) {
            response = response.priorResponse();
            if (response == null) {
                break;
            }
            priorCount++;
        }
        if (priorCount >= 2) {
            return false;
        }
        return canRetry;
    }
}
