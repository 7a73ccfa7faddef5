/*
 * Shows a static, single-instance dialog from the dialog_18 layout with a description, two
 * caller-labelled buttons and a toggle view whose selected state acts as a checkbox. Both buttons
 * share one caller listener, and the dialog ignores back and outside taps, so it closes only
 * through dismiss. isChecked reads the live toggle while the dialog is open. After dismiss it
 * returns the value that dismiss saved into lastChecked, so a caller may dismiss first and ask
 * afterwards.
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
 * 成人确认 提醒弹窗
 */

public class CheckDialog {
    private static Dialog dialog;

    public static void show(Context context, String content, String ok, String cancel, View.OnClickListener listener) {
        // Returns early while one is visible, and checkBox keeps pointing at the open dialog's
        // toggle.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_18);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.per_fade);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);

        TextView tv_description = (TextView) dialog.findViewById(R.id.tv_description);
        TextView bt_ok = (TextView) dialog.findViewById(R.id.bt_ok);
        TextView bt_cancel = (TextView) dialog.findViewById(R.id.bt_cancel);
        // The last tap is kept on dismiss, so isChecked reports it even after the dialog
        // closes.
        checkBox = (TextView) dialog.findViewById(R.id.tv_check);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the selected state; selection is the only checked state, with no
                // separate flag.
                if (checkBox.isSelected()) {
                    checkBox.setSelected(false);
                } else {
                    checkBox.setSelected(true);
                }
            }

        });

        tv_description.setText(content);
        bt_ok.setText(TextUtils.isEmpty(ok) ? BaseApplication.getInstance().getResources().getString(R.string.yunxushouquan) : ok);
        bt_cancel.setText(TextUtils.isEmpty(cancel) ? BaseApplication.getInstance().getResources().getString(R.string.jujueshouquan) : cancel);
        bt_ok.setOnClickListener(listener);
        bt_cancel.setOnClickListener(listener);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 是否选择今日不在提醒
     */
    public static boolean isChecked() {
        // Before any dialog has been shown both fields hold their defaults, so this returns false.
        if (checkBox != null) {
            return checkBox.isSelected();
        }
        return lastChecked;
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            // Captured before checkBox is cleared on the next line; swapping the two lines would
            // always save false.
            lastChecked = checkBox != null && checkBox.isSelected();
            checkBox = null;
        }
    }

    private static DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    };
    /**
     * Package-visible and nulled in dismiss; isChecked uses null to choose between the live and
     * the saved state.
     */
    static TextView checkBox;
    private static boolean lastChecked;
}
