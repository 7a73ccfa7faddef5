/*
 * Reads the display width from the application's resources, so no Activity is needed.
 */
package com.solnevex.wccomic.util;

import com.solnevex.wccomic.base.BaseApplication;

public class ScreenUtil {

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        return BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
