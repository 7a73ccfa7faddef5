package com.twitter.sdk.android.core.internal.a;

import c.ab;
import c.ac;
import c.ad;
import c.r;
import c.u;
import c.v;

import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.internal.network.UrlUtils;
import com.twitter.sdk.android.core.internal.oauth.OAuth1aHeaders;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class d_2 implements v {
    final Session<? extends TwitterAuthToken> a;
    final TwitterAuthConfig b;

    public d_2(Session<? extends TwitterAuthToken> sessionManager, TwitterAuthConfig authConfig) {
        this.a = sessionManager;
        this.b = authConfig;
    }

    u a(u url) {
        u.a_2 urlBuilder = url.p().e(null);
        int size = url.m();
        for (int i = 0; i < size; i++) {
            urlBuilder.b(UrlUtils.percentEncode(url.a(i)), UrlUtils.percentEncode(url.b(i)));
        }
        return urlBuilder.c();
    }

    String a(ab request) throws IOException {
        return new OAuth1aHeaders().getAuthorizationHeader(this.b, this.a.getAuthToken(), null, request.b(), request.a().toString(), b(request));
    }

    Map<String, String> b(ab request) throws IOException {
        Map<String, String> params = new HashMap<>();
        if ("POST".equals(request.b().toUpperCase(Locale.US))) {
            ac postBody = request.d();
            if (postBody instanceof r) {
                r formBody = (r) postBody;
                for (int i = 0; i < formBody.a(); i++) {
                    params.put(formBody.a(i), formBody.c(i));
                }
            }
        }
        return params;
    }

    @Override
    public ad intercept(v.a_2 chain) throws IOException {
        ab request = chain.request();
        ab authenticatedRequest = request.f().a(a(request.a())).b();
        return chain.a(authenticatedRequest.f().a("Authorization", a(authenticatedRequest)).b());
    }
}
