// Stand-in for trinea's android-common JSONUtils: the two getters the app calls, on org.json.
package cn.trinea.android.common.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static Long getLong(String json, String key, Long defaultValue) {
        try {
            return new JSONObject(json).getLong(key);
        } catch (JSONException | NullPointerException e) {
            return defaultValue;
        }
    }

    /** A nested object or array comes back as its JSON text. */
    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        try {
            return jsonObject.getString(key);
        } catch (JSONException | NullPointerException e) {
            return defaultValue;
        }
    }
}
