// Stand-in for the Twitter SDK's SessionManager: b() the active session, a(session) sets it.
package com.twitter.sdk.android.core;

public class l<T> {
    private T active;

    public T b() {
        return active;
    }

    public void a(T session) {
        active = session;
    }
}
