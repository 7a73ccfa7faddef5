/*
 * Turns HTML text into styled text on every Android version.
 */
package com.solnevex.wccomic.util;

import android.os.Build;
import android.text.Html;

public class HtmlUtils {

    public static CharSequence fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // LEGACY mode matches the older one-argument call, deprecated from Android 7.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
