// Stand-in for the Twitter SDK's obfuscated GuestSession (core.e_2): a() its guest auth token.
package com.twitter.sdk.android.core;

public class e_2 {
    private final com.twitter.sdk.android.core.internal.oauth.a_2 authToken;

    public e_2(com.twitter.sdk.android.core.internal.oauth.a_2 authToken) {
        this.authToken = authToken;
    }

    public com.twitter.sdk.android.core.internal.oauth.a_2 a() {
        return authToken;
    }
}
