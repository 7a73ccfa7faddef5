// Stand-in for the Twitter SDK's obfuscated TwitterSession (core.y): c() user id, d() user name. It also carries
// the account's profile, which a users/show lookup of this user answers.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.a.o;

public class y extends k<s> {
    private final long userId;
    private final String userName;
    final o user;

    public y(s authToken, long userId, String userName, o user) {
        super(authToken);
        this.userId = userId;
        this.userName = userName;
        this.user = user;
    }

    public long c() {
        return userId;
    }

    public String d() {
        return userName;
    }
}
