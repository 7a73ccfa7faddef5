// Stand-in for the Twitter SDK's obfuscated TwitterAuthConfig (core.p): the app's consumer key and secret.
package com.twitter.sdk.android.core;

public class p {
    private final String consumerKey;
    private final String consumerSecret;

    public p(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }
}
