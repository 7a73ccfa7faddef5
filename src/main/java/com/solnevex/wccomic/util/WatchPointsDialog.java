/*
 * Shows a static, single-instance full-window dialog that states a price and offers two buttons
 * plus a toggle whose selected state acts as a checkbox. Both buttons go to one caller listener,
 * and back and outside taps are ignored. dismiss saves the toggle into lastChecked before dropping
 * it, so isChecked gives the live value while the dialog is open and the saved one afterwards.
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
 * 积分扣除提醒 提醒弹窗
 */

public class WatchPointsDialog {
    private static Dialog dialog;

    public static void show(Context context, int price, View.OnClickListener listener) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_jifen);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.per_fade);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);

        TextView tv_description1 = (TextView) dialog.findViewById(R.id.tv_description1);
        // guankan_xiaohao is a format string and price is passed as text, so a price of 30 fills
        // its placeholder with 30.
        tv_description1.setText(String.format(context.getResources().getString(R.string.guankan_xiaohao), price + ""));
        TextView bt_ok = (TextView) dialog.findViewById(R.id.bt_ok);
        TextView bt_cancel = (TextView) dialog.findViewById(R.id.bt_cancel);
        // The last tap is kept on dismiss, so isChecked reports it even after
        // the dialog closes.
        checkBox = (TextView) dialog.findViewById(R.id.tv_check);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the selected state.
                if (checkBox.isSelected()) {
                    checkBox.setSelected(false);
                } else {
                    checkBox.setSelected(true);
                }
            }

        });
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
        // Before any show this returns false, the default of lastChecked.
        if (checkBox != null) {
            return checkBox.isSelected();
        }
        return lastChecked;
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            // Must run before checkBox is nulled on the next line, or it would always save false.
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
     * Package-visible and nulled by dismiss, which is how isChecked knows to return the saved
     * value.
     */
    static TextView checkBox;
    private static boolean lastChecked;
}
