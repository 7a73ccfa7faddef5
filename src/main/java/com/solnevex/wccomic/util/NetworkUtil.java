/*
 * Reports the active network as a small code; isConnected is true for any code but 0.
 */
package com.solnevex.wccomic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /** 0 offline, 1 Wi-Fi, 2 any other connected network. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network gives null, and a network still connecting counts as offline.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean isConnected(Context context) {
        return getNetworkType(context) != 0;
    }
}
