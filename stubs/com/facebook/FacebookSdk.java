// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.FacebookSdk): sdkInitialize(context), nothing to set up here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
