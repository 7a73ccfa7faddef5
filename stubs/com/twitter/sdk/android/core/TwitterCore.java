// Stand-in for the Twitter SDK's TwitterCore: getInstance(), getSessionManager().
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();
    /**
     * Held in memory; the SDK persists sessions.
     */
    private final SessionManager<TwitterSession> sessions = new SessionManager<>();

    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessions;
    }
}
