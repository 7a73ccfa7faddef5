package com.solnevex.wccomic.util;

import android.app.Activity;
import android.view.View;

/**
 * The pay screens colour the status bar cl_no_color first; this lets their header draw under it.
 */
public class AppInitializer {

    public void init(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
