package com.twitter.sdk.android.core.internal.a;

import c.ab;
import c.ad;
import c.v;

import com.twitter.sdk.android.core.GuestSession;
import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import java.io.IOException;

public class a_2 implements v {
    final GuestSessionProvider a;

    public a_2(GuestSessionProvider sessionManager) {
        this.a = sessionManager;
    }

    static void a(ab.a_2 builder, GuestAuthToken token) {
        builder.a("Authorization", token.getTokenType() + " " + token.getAccessToken());
        builder.a("x-guest-token", token.getGuestToken());
    }

    @Override
    public ad intercept(v.a_2 chain) throws IOException {
        GuestAuthToken token;
        ab request = chain.request();
        GuestSession session = this.a.getCurrentSession();
        if (session == null) {
            token = null;
        } else {
            token = session.getAuthToken();
        }
        if (token != null) {
            ab.a_2 builder = request.f();
            a(builder, token);
            return chain.a(builder.b());
        }
        return chain.a(request);
    }
}
