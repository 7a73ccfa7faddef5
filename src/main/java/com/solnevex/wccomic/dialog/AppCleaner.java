package com.solnevex.wccomic.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.solnevex.wccomic.share.ShareMenu;
import com.solnevex.wccomic.util.login.ShareCallback;

/**
 * The app-share sheet of ShareUtils: 0 Facebook, 2 Twitter, 3 system share. It stays open until
 * dismissShareDialog (ShareUtils closes it on the share result, screens on destroy).
 */
public class AppCleaner {
    private static Dialog dialog;

    public static void showShareDialog(Activity activity, String url, boolean cancelable, ShareCallback callback) {
        dismissShareDialog();
        dialog = ShareMenu.sheet(activity, cancelable, new String[]{"Facebook", "Twitter", "More"},
                new int[]{0, 2, 3}, callback);
    }

    public static void dismissShareDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
