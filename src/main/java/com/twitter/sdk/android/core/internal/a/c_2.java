package com.twitter.sdk.android.core.internal.a;

import c.ab;
import c.ad;
import c.af;
import c.t;

import java.io.IOException;

public class c_2 implements c.b_2 {
    final com.twitter.sdk.android.core.f a;

    public c_2(com.twitter.sdk.android.core.f sessionManager) {
        this.a = sessionManager;
    }

    ab a(ab request, com.twitter.sdk.android.core.internal.oauth.a_2 token) {
        ab.a_2 builder = request.f();
        a_2.a(builder, token);
        return builder.b();
    }

    ab a(ad response) {
        com.twitter.sdk.android.core.internal.oauth.a_2 token;
        if (c(response)) {
            com.twitter.sdk.android.core.e_2 session = this.a.a(b(response));
            if (session == null) {
                token = null;
            } else {
                token = session.a();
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

    com.twitter.sdk.android.core.e_2 b(ad response) {
        t headers = response.request().c();
        String authorization = headers.a("Authorization");
        String guestToken = headers.a("x-guest-token");
        if (!(authorization == null || guestToken == null)) {
            return new com.twitter.sdk.android.core.e_2(new com.twitter.sdk.android.core.internal.oauth.a_2("bearer", authorization.replace("bearer ", ""), guestToken));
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
