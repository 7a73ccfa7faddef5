// Stand-in for the Facebook SDK's obfuscated GraphResponse (com.facebook.u): b() the JSON, a() the error.
package com.facebook;

import org.json.JSONObject;

public class u {
    private final JSONObject object;
    private final RequestError error;

    u(JSONObject object, RequestError error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject b() {
        return object;
    }

    public RequestError a() {
        return error;
    }

    public static class RequestError {
        private final int code;
        private final String message;

        RequestError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int d() {
            return code;
        }

        public String e() {
            return message;
        }
    }
}
