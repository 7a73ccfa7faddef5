// Stand-in for the maker's logging library (Logger): writes to android.util.Log.
package com.app.util.log;

import android.util.Log;

public class Logger {
    public static final String TAG = "Logger";

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
