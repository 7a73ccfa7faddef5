/*
 * Shows one app-wide confirmation dialog from the dialog_18_back layout, held in a static field so
 * these methods keep at most one on screen. show fills in the description and both button
 * captions, using string resources when a caption is empty, and gives both buttons the same caller
 * listener, which tells them apart by view id. The back key and outside taps cannot close it, so
 * the caller must call dismiss, usually from that listener.
 */
package com.solnevex.wccomic.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.base.BaseApplication;

/**
 * 成人确认提醒弹窗
 */

public class BackConfirmDialog {
    private static Dialog dialog;

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void show(Context context, String content, String ok, String cancel, View.OnClickListener listener) {
        // A second call while one is visible is ignored, so its text and listener are dropped.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_18_back);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.per_fade);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);

        TextView tv_description = (TextView) dialog.findViewById(R.id.tv_description);
        TextView bt_ok = (TextView) dialog.findViewById(R.id.bt_ok);
        TextView bt_cancel = (TextView) dialog.findViewById(R.id.bt_cancel);

        tv_description.setText(content);
        bt_ok.setText(TextUtils.isEmpty(ok) ? BaseApplication.getInstance().getResources().getString(R.string.yunxushouquan) : ok);
        bt_cancel.setText(TextUtils.isEmpty(cancel) ? BaseApplication.getInstance().getResources().getString(R.string.jujueshouquan) : cancel);
        bt_ok.setOnClickListener(listener);
        bt_cancel.setOnClickListener(listener);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private static DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        // Returning true for the back key consumes it, so back never closes the dialog; every
        // other key falls through.
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    };
}
