// Stand-in for the Tencent (QQ) Open SDK: a share ends cancelled unless a test set the result it returns
// (setNextShareResult).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    static final int REQUEST_QQ_SHARE = 10103;
    static final int REQUEST_QZONE_SHARE = 10104;
    private static Object nextShareResult;

    /** Test hook: what the next share returns to its listener's onComplete. */
    public static void setNextShareResult(Object result) {
        nextShareResult = result;
    }

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(new Intent("com.tencent.mobileqq.SHARE").putExtras(params), REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(new Intent("com.tencent.mobileqq.SHARE_QZONE").putExtras(params), REQUEST_QZONE_SHARE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        Object result = nextShareResult;
        nextShareResult = null;
        if (result == null) {
            listener.onCancel();
        } else {
            listener.onComplete(result);
        }
        return true;
    }
}
