/*
 * Wraps the default SharedPreferences of the application context: put stores by the value's
 * runtime type and each getter returns a fixed default when the key is absent.
 */
package com.solnevex.wccomic.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solnevex.wccomic.base.BaseApplication;

/**
 * The app's one preference store.
 */
public class PrefUtil {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
    }

    /**
     * Stores a String, Integer, Long or Boolean under its own type; null removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type, e.g. a Float, is stored as its toString text, so it must be read
            // back with getString.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background; the new value is readable at once.
        editor.apply();
    }

    public static String getString(String key) {
        // An absent key reads as empty, not null.
        return prefs().getString(key, "");
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    /** -1 when the key is absent. */
    public static long getLong(String key) {
        return prefs().getLong(key, -1);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }
}
