package com.twitter.sdk.android.core.internal.a;

import c.ab;
import c.ad;
import c.af;
import c.t;

import com.twitter.sdk.android.core.GuestSession;
import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import java.io.IOException;

public class c_2 implements c.b_2 {
    final GuestSessionProvider a;

    public c_2(GuestSessionProvider sessionManager) {
        this.a = sessionManager;
    }

    ab a(ab request, GuestAuthToken token) {
        ab.a_2 builder = request.f();
        a_2.a(builder, token);
        return builder.b();
    }

    ab a(ad response) {
        GuestAuthToken token;
        if (c(response)) {
            GuestSession session = this.a.refreshCurrentSession(b(response));
            if (session == null) {
                token = null;
            } else {
                token = session.getAuthToken();
            }
            if (token != null) {
                return a(response.request(), token);
            }
        }
        return null;
    }

    @Override
    public ab authenticate(af route, ad response) throws IOException {
        return a(response);
    }

    GuestSession b(ad response) {
        t headers = response.request().c();
        String authorization = headers.a("Authorization");
        String guestToken = headers.a("x-guest-token");
        if (!(authorization == null || guestToken == null)) {
            return new GuestSession(new GuestAuthToken("bearer", authorization.replace("bearer ", ""), guestToken));
        }
        return null;
    }

    // Retries only when the response has no prior response
    boolean c(ad response) {
        boolean canRetry = true;
        int priorCount = 1;
        while (true) {
            response = response.g();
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
