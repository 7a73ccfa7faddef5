package com.twitter.sdk.android.core.internal.a;

import c.ad;
import c.v;

import java.io.IOException;

public class b_2 implements v {
    @Override
    public ad intercept(v.a_2 chain) throws IOException {
        ad response = chain.a(chain.request());
        // 403 responses are reported as 401
        if (response.a() == 403) {
            return response.f().a(401).a();
        }
        return response;
    }
}
