// Stand-in for the Twitter SDK's GuestSessionProvider: getCurrentSession() the current guest session,
// refreshCurrentSession(expired) refreshes it; no guest token can be had from Twitter here, so a refresh ends
// with none.
package com.twitter.sdk.android.core;

public class GuestSessionProvider {
    private GuestSession current;

    public GuestSession getCurrentSession() {
        return current;
    }

    public GuestSession refreshCurrentSession(GuestSession expired) {
        current = null;
        return null;
    }
}
