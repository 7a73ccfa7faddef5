// Stand-in for the Twitter SDK's obfuscated GuestSessionProvider (core.f): a() the current guest session,
// a(expired) refreshes it; no guest token can be had from Twitter here, so a refresh ends with none.
package com.twitter.sdk.android.core;

public class f {
    private e_2 current;

    public e_2 a() {
        return current;
    }

    public e_2 a(e_2 expired) {
        current = null;
        return null;
    }
}
