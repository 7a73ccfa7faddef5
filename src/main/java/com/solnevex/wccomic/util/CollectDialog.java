/*
 * Shows a static, single-instance full-width dialog with two choices and reports the pick to a
 * CollectListener. Each button first dismisses the dialog and then calls onCollect or
 * onNotCollect, so the callback runs with no dialog on screen. Unlike the other dialogs here it
 * closes on an outside tap, and that calls neither listener method.
 */
package com.solnevex.wccomic.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnevex.wccomic.R;

/**
 * 收藏提醒弹窗
 */

public class CollectDialog {
    private static Dialog dialog;

    public static void show(Activity activity, CollectListener listener) {
        if (isShowing()) {
            return;
        }
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.collect_dialog);
        Window window = dialog.getWindow();
        // Buttons are wired and the dialog shown only when a window exists; without one the
        // instance is stored but never shown.
        if (window != null) {
            window.setWindowAnimations(R.style.per_fade);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView collectBtn = (TextView) dialog.findViewById(R.id.tv_collect);
            TextView collectNotBtn = (TextView) dialog.findViewById(R.id.tv_collect_not);

            collectBtn.setOnClickListener(v -> onCollectClick(listener, v));
            collectNotBtn.setOnClickListener(v -> onNotCollectClick(listener, v));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private static void onNotCollectClick(CollectListener listener, View view) {
        // Dismissing before the callback clears the static field, so a listener that calls show
        // again is not stopped by the guard.
        dismiss();
        listener.onNotCollect();
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private static void onCollectClick(CollectListener listener, View view) {
        dismiss();
        listener.onCollect();
    }

    public interface CollectListener {
        void onCollect();
        void onNotCollect();

    }
}
