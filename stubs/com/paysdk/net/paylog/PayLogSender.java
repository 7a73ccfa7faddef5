// Stand-in for the maker's pay SDK (com.paysdk): sends a PayLog through the app's com.app.net.http queue.
package com.paysdk.net.paylog;

import android.content.Context;

import com.app.net.http.RequestLauncher;

public class PayLogSender {
    private static final int REQUEST_ID = 1001;
    private static PayLogSender instance;

    public static synchronized PayLogSender getInstance() {
        if (instance == null) {
            instance = new PayLogSender();
        }
        return instance;
    }

    public static void send(PayLog log, Context context, String appId, String channel) {
        RequestLauncher.launchWithModel(REQUEST_ID, null, log, context, appId, channel);
    }
}
