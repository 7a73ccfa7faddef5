// Stand-in for the Twitter SDK's GuestAuthToken: getTokenType(), getAccessToken(), getGuestToken().
package com.twitter.sdk.android.core.internal.oauth;

/**
 * Unlike the SDK's token, it keeps no creation time or expiry.
 */
public class GuestAuthToken {
    private final String tokenType;
    private final String accessToken;
    private final String guestToken;

    public GuestAuthToken(String tokenType, String accessToken, String guestToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.guestToken = guestToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getGuestToken() {
        return guestToken;
    }
}
