package com.solnevex.wccomic.util;

import android.util.Log;

import java.util.Map;

/**
 * Statistics events; there is no statistics service, so they go to the log.
 */
public class StatisticsUtil {

    public static void report(Map<String, String> params) {
        Log.i("statistics", String.valueOf(params));
    }
}
