package com.twitter.sdk.android.core.internal.a;

import c.ab;
import c.ad;
import c.v;

import java.io.IOException;

public class a_2 implements v {
    final com.twitter.sdk.android.core.f a;

    public a_2(com.twitter.sdk.android.core.f sessionManager) {
        this.a = sessionManager;
    }

    static void a(ab.a_2 builder, com.twitter.sdk.android.core.internal.oauth.a_2 token) {
        builder.a("Authorization", token.c() + " " + token.d());
        builder.a("x-guest-token", token.a());
    }

    @Override
    public ad intercept(v.a_2 chain) throws IOException {
        com.twitter.sdk.android.core.internal.oauth.a_2 token;
        ab request = chain.request();
        com.twitter.sdk.android.core.e_2 session = this.a.a();
        if (session == null) {
            token = null;
        } else {
            token = session.a();
        }
        if (token != null) {
            ab.a_2 builder = request.f();
            a(builder, token);
            return chain.a(builder.b());
        }
        return chain.a(request);
    }
}
