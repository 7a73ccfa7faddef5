// Stand-in for the Facebook SDK's obfuscated FacebookSdk (com.facebook.o): a(context) initialises, nothing to set up here.
package com.facebook;

import android.content.Context;

public class o {
    public static void a(Context context) {
    }
}
