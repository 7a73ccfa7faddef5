// Stand-in for the LINE SDK's LineLoginApi: getLoginIntent and getLoginIntentWithoutLineAppAuth give the login
// intents (app, web), getLoginResultFromIntent reads the result, which is cancelled unless a test set the account it
// returns (setNextAccount).
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LineLoginApi {
    private static LineLoginResult nextResult;

    /** Test hook: the account the next login returns. */
    public static void setNextAccount(String userId, String displayName, Uri pictureUrl, String accessToken) {
        nextResult = new LineLoginResult(LineLoginResult.Code.SUCCESS,
                new LineLoginResult.Profile(userId, displayName, pictureUrl),
                new LineLoginResult.Credential(new LineLoginResult.AccessToken(accessToken)), null);
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.LOGIN").putExtra("channelId", channelId);
    }

    public static Intent getLoginIntentWithoutLineAppAuth(Context context, String channelId,
            LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.LOGIN_WEB").putExtra("channelId", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        LineLoginResult result = nextResult;
        nextResult = null;
        if (result == null) {
            return new LineLoginResult(LineLoginResult.Code.CANCEL, null, null, "Login canceled.");
        }
        return result;
    }
}
