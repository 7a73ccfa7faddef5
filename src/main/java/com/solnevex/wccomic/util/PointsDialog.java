/*
 * Shows a static, single-instance dialog from the dialog_jifen_no layout that fills the window and
 * has two buttons routed to one caller listener. It sets no text; back and outside taps are
 * ignored, so it closes only when dismiss is called, typically from that listener.
 */
package com.solnevex.wccomic.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnevex.wccomic.R;

/**
 * 积分不足 充值提醒 提醒弹窗
 */

public class PointsDialog {
    private static Dialog dialog;

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
    public static void show(Context context, View.OnClickListener listener) {
        // A visible dialog blocks a second one, and the later listener is dropped.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_jifen_no);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.per_fade);
            // Stretched to fill the window in both directions rather than keeping the size from
            // the dialog style.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);

        TextView bt_ok = (TextView) dialog.findViewById(R.id.bt_ok);
        TextView bt_cancel = (TextView) dialog.findViewById(R.id.bt_cancel);

        bt_ok.setOnClickListener(listener);
        bt_cancel.setOnClickListener(listener);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private static DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        // True for back consumes it; every other key falls through.
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    };
}
