// Stand-in for the Twitter SDK's obfuscated TwitterAuthToken (core.s): b the token, c the secret.
package com.twitter.sdk.android.core;

public class s {
    public final String b;
    public final String c;

    public s(String token, String secret) {
        this.b = token;
        this.c = secret;
    }
}
