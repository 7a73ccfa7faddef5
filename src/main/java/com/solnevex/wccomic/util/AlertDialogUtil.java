/*
 * Holds at most one retry dialog in a static field; showDialog replaces any earlier one and
 * dismissDialog closes it and drops the reference.
 */
package com.solnevex.wccomic.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.solnevex.wccomic.R;

/**
 * The pay check's retry prompt: bt_ok and bt_cancel both go to the listener.
 */
public class AlertDialogUtil {
    private static Dialog dialog;

    public static void showDialog(Activity activity, View.OnClickListener listener) {
        dismissDialog();
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.com_dialog);
        // Back cannot close it, so the listener must call dismissDialog; it tells the two buttons
        // apart by the view id.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.tv_description)).setText(activity.getString(R.string.fangwenshibai));
        dialog.findViewById(R.id.bt_ok).setOnClickListener(listener);
        dialog.findViewById(R.id.bt_cancel).setOnClickListener(listener);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
