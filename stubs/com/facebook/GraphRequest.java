// Stand-in for the Facebook SDK's GraphRequest (com.facebook.GraphRequest): the "me" request answers the token's
// profile, cut to the requested fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers from the token's stored profile without any network call, unlike the real Graph
     * request.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token.me == null) {
                callback.onCompleted(null, new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token.")));
                return;
            }
            JSONObject object = new JSONObject();
            // Only id by default here; the Graph API also returns name.
            String fields = parameters.getString("fields", "id");
            try {
                for (String field : fields.split(",")) {
                    object.putOpt(field, token.me.opt(field));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onCompleted(object, new GraphResponse(object, null));
        });
    }
}
