// Stand-in for the Facebook SDK's obfuscated GraphRequest (com.facebook.r): the "me" request answers the token's
// profile, cut to the requested fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class r {
    private final a_2 token;
    private final c_2 callback;
    private Bundle parameters = new Bundle();

    private r(a_2 token, c_2 callback) {
        this.token = token;
        this.callback = callback;
    }

    public interface c_2 {
        void a(JSONObject object, u response);
    }

    public static r a(a_2 token, c_2 callback) {
        return new r(token, callback);
    }

    public void a(Bundle parameters) {
        this.parameters = parameters;
    }

    public void j() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token.me == null) {
                callback.a(null, new u(null, new u.RequestError(190, "Invalid OAuth access token.")));
                return;
            }
            JSONObject object = new JSONObject();
            String fields = parameters.getString("fields", "id");
            try {
                for (String field : fields.split(",")) {
                    object.putOpt(field, token.me.opt(field));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.a(object, new u(object, null));
        });
    }
}
