package com.solnevex.wccomic.net.request;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solnevex.wccomic.base.BaseApplication;

/**
 * The one request queue; replies are delivered on the main looper.
 */
public class RequestManager {
    private static RequestQueue queue;

    public static void request(Request<?> request) {
        if (queue == null) {
            queue = Volley.newRequestQueue(BaseApplication.getAppContext());
        }
        queue.add(request);
    }
}
