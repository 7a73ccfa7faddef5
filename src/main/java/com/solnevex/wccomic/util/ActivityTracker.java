/*
 * Keeps a static list of the activities registered with add, so finishAll can close them together.
 */
package com.solnevex.wccomic.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, in start order.
 */
public class ActivityTracker {
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity. */
    public static void finishAll() {
        // The loop walks a copy, so it stays valid if finishing an activity leads to remove on the
        // list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
