package com.solnevex.wccomic.util;

import android.app.Activity;

import com.solnevex.wccomic.R;

/**
 * Asks for the adult confirmation; the answer goes to the callback (true on OK).
 */
public class AdultVerifyUtil {

    public interface VerifyCallback {
        void onResult(boolean confirmed);
    }

    public static void verify(Activity activity, final VerifyCallback callback) {
        DialogUtil.showCommonDialog(activity, activity.getString(R.string.chenren_title), v -> {
            DialogUtil.dismissCommonDialog();
            callback.onResult(v.getId() == R.id.bt_ok);
        });
    }
}
