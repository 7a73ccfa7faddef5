// Stand-in for the Twitter SDK's obfuscated Session (core.k): a() the auth token.
package com.twitter.sdk.android.core;

public class k<T extends s> {
    private final T authToken;

    public k(T authToken) {
        this.authToken = authToken;
    }

    public T a() {
        return authToken;
    }
}
