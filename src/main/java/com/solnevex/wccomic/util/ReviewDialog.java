/*
 * Shows a static, single-instance two-button dialog from the haoping_dlg layout and routes both
 * buttons to one caller listener. Back and outside taps are ignored, so only dismiss closes it;
 * dismiss clears the field only while the dialog is visible, and show replaces any stale
 * reference.
 */
package com.solnevex.wccomic.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solnevex.wccomic.R;

/**
 * 点赞好评 提醒弹窗
 */

public class ReviewDialog {
    private static Dialog dialog;

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
    public static void show(Context context, View.OnClickListener listener) {
        // While one is showing, further calls return without touching it.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.haoping_dlg);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.per_fade);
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

        // Back is consumed, so the user has to pick one of the two buttons.
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    };
}
