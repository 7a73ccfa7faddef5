// Stand-in for the maker's statistics library (SessionTracker): times sessions; no statistics service, so the log.
package com.stats.tracker;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

public class SessionTracker {
    private static long resumedAt = -1;
    private static long sessionMillis;

    public static void resumeTracking(Activity activity) {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void pauseTracking(Activity activity) {
        if (resumedAt >= 0) {
            sessionMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
    }

    public static void stopTracking(Activity activity) {
        pauseTracking(activity);
        Log.i("SessionTracker", activity.getClass().getSimpleName() + " session " + sessionMillis + " ms");
        sessionMillis = 0;
    }
}
