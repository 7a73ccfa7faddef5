// Stand-in for the LINE SDK's LineLoginResult: getResponseCode(), getLineProfile(), getLineCredential(),
// getErrorData().
package com.linecorp.linesdk.auth;

import android.net.Uri;

public class LineLoginResult {
    private final Code code;
    private final Profile profile;
    private final Credential credential;
    private final String error;

    LineLoginResult(Code code, Profile profile, Credential credential, String error) {
        this.code = code;
        this.profile = profile;
        this.credential = credential;
        this.error = error;
    }

    public Code getResponseCode() {
        return code;
    }

    public Profile getLineProfile() {
        return profile;
    }

    public Credential getLineCredential() {
        return credential;
    }

    /**
     * Gives a String, where the LINE SDK gives a LineApiError.
     */
    public String getErrorData() {
        return error;
    }

    /**
     * Only two codes, unlike the LINE SDK, which also has error codes such as NETWORK_ERROR and
     * SERVER_ERROR.
     */
    public enum Code {
        SUCCESS, CANCEL
    }

    public static class Profile {
        private final String userId;
        private final String displayName;
        private final Uri pictureUrl;

        Profile(String userId, String displayName, Uri pictureUrl) {
            this.userId = userId;
            this.displayName = displayName;
            this.pictureUrl = pictureUrl;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getUserId() {
            return userId;
        }

        public Uri getPictureUrl() {
            return pictureUrl;
        }
    }

    public static class Credential {
        private final AccessToken accessToken;

        Credential(AccessToken accessToken) {
            this.accessToken = accessToken;
        }

        public AccessToken getAccessToken() {
            return accessToken;
        }
    }

    public static class AccessToken {
        private final String token;

        AccessToken(String token) {
            this.token = token;
        }

        public String getTokenString() {
            return token;
        }
    }
}
