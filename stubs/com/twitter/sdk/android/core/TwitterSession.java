// Stand-in for the Twitter SDK's TwitterSession: getUserId(), getUserName(). It also carries
// the account's profile, which a users/show lookup of this user answers.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterSession extends Session<TwitterAuthToken> {
    private final long userId;
    private final String userName;
    final User user;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName, User user) {
        super(authToken);
        this.userId = userId;
        this.userName = userName;
        this.user = user;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
