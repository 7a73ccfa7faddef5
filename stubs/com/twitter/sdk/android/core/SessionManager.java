// Stand-in for the Twitter SDK's SessionManager: getActiveSession(), setActiveSession(session).
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T active;

    public T getActiveSession() {
        return active;
    }

    public void setActiveSession(T session) {
        active = session;
    }
}
