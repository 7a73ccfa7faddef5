// Stand-in for the Facebook SDK's AccessToken (com.facebook.AccessToken): the app id, user id and token.
// It also carries the profile that a Graph "me" request with this token answers.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private final String applicationId;
    private final String userId;
    private final String token;
    final JSONObject me;

    public AccessToken(String applicationId, String userId, String token, JSONObject me) {
        this.applicationId = applicationId;
        this.userId = userId;
        this.token = token;
        this.me = me;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
