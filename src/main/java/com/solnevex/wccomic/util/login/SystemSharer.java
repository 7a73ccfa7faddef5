/*
 * Opens the share chooser with a plain-text message whose subject is title and whose body is
 * title, desc and url on three lines.
 */
package com.solnevex.wccomic.util.login;

import android.app.Activity;
import android.content.Intent;

/**
 * The system share sheet with a text message.
 */
public class SystemSharer {

    public static void shareText(Activity activity, String url, String title, String desc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
