// Stand-in for the Facebook SDK's obfuscated AccessToken (com.facebook.a_2): l() app id, m() user id, d() token.
// It also carries the profile that a Graph "me" request with this token answers.
package com.facebook;

import org.json.JSONObject;

public class a_2 {
    private final String applicationId;
    private final String userId;
    private final String token;
    final JSONObject me;

    public a_2(String applicationId, String userId, String token, JSONObject me) {
        this.applicationId = applicationId;
        this.userId = userId;
        this.token = token;
        this.me = me;
    }

    public String l() {
        return applicationId;
    }

    public String m() {
        return userId;
    }

    public String d() {
        return token;
    }
}
