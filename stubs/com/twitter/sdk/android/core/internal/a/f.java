// Stand-in for the Twitter SDK's obfuscated UrlUtils (core.internal.a.f): c(s) percent-encodes as OAuth wants.
package com.twitter.sdk.android.core.internal.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class f {
    public static String c(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
