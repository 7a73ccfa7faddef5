// Stand-in for the Twitter SDK's obfuscated TwitterCore (core.v): a() the instance, f() its session manager.
package com.twitter.sdk.android.core;

public class v {
    private static final v instance = new v();
    private final l<TwitterSession> sessions = new l<>();

    public static v a() {
        return instance;
    }

    public l<TwitterSession> f() {
        return sessions;
    }
}
