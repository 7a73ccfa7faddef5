// Stand-in for the LINE SDK's obfuscated LineLoginResult (auth.d_2): a() code, b() profile, c() credential,
// d() error.
package com.linecorp.linesdk.auth;

import android.net.Uri;

public class d_2 {
    private final Code code;
    private final Profile profile;
    private final Credential credential;
    private final String error;

    d_2(Code code, Profile profile, Credential credential, String error) {
        this.code = code;
        this.profile = profile;
        this.credential = credential;
        this.error = error;
    }

    public Code a() {
        return code;
    }

    public Profile b() {
        return profile;
    }

    public Credential c() {
        return credential;
    }

    public String d() {
        return error;
    }

    public enum Code {
        SUCCESS, CANCEL
    }

    /** a() display name, b() user id, c() picture URL. */
    public static class Profile {
        private final String userId;
        private final String displayName;
        private final Uri pictureUrl;

        Profile(String userId, String displayName, Uri pictureUrl) {
            this.userId = userId;
            this.displayName = displayName;
            this.pictureUrl = pictureUrl;
        }

        public String a() {
            return displayName;
        }

        public String b() {
            return userId;
        }

        public Uri c() {
            return pictureUrl;
        }
    }

    /** a() the access token. */
    public static class Credential {
        private final AccessToken accessToken;

        Credential(AccessToken accessToken) {
            this.accessToken = accessToken;
        }

        public AccessToken a() {
            return accessToken;
        }
    }

    /** a() the token string. */
    public static class AccessToken {
        private final String token;

        AccessToken(String token) {
            this.token = token;
        }

        public String a() {
            return token;
        }
    }
}
