// Stand-in for the maker's update checker (UpdateChecker): its update service can't be had, so it reports no update.
package com.sdk.update.check;

import android.app.Activity;
import android.util.Log;

public class UpdateChecker {

    public static void checkUpdate(int mode, Activity activity, String appId, String version) {
        Log.i("UpdateChecker", appId + " " + version + ": no update");
    }
}
