package com.solnevex.wccomic.util;

import android.util.Log;
import android.widget.Toast;

import com.solnevex.wccomic.base.BaseApplication;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(BaseApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The cartoonType the normal app asks for; the HW inputs send "2".
     */
    public static String getCartoonType() {
        return "1";
    }
}
