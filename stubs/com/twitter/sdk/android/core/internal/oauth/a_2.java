// Stand-in for the Twitter SDK's obfuscated GuestAuthToken (core.internal.oauth.a_2): c() type, d() access token,
// a() guest token.
package com.twitter.sdk.android.core.internal.oauth;

public class a_2 {
    private final String tokenType;
    private final String accessToken;
    private final String guestToken;

    public a_2(String tokenType, String accessToken, String guestToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.guestToken = guestToken;
    }

    public String c() {
        return tokenType;
    }

    public String d() {
        return accessToken;
    }

    public String a() {
        return guestToken;
    }
}
