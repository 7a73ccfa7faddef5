/*
 * Shows a modal loading dialog with an animated gray spinner and a description line, and dismisses
 * it on request. keyListener consumes the back key, so back never closes the dialog, but a touch
 * outside still does.
 */
package com.solnevex.wccomic.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.wedjet.smartrefresh.layout.drawable.LoadingDrawable;

/**
 * Holds one static progress dialog. Each show dismisses an earlier dialog before replacing the
 * reference.
 */
public class ProgressDialogHelper {

    /**
     * Points at the description view of the most recently shown dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private static TextView descTextView;

    @SuppressLint("StaticFieldLeak")
    private static TextView proTextView;


    private static Dialog dialog;


    public static Dialog showProgressDialog(Context context, String desc) {
        // Closes any dialog still showing, so only one is on screen and the static fields refer to
        // the new one.
        dismissProgressDialog();
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.progress_dialog);

        Window window = dialog.getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.per_fade);

        }

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(keyListener);
        ImageView progress = dialog.findViewById(R.id.iv_progress);
        LoadingDrawable loadingDrawable = new LoadingDrawable();
        // Opaque mid-gray in ARGB.
        loadingDrawable.setColor(0xFF666666);
        progress.setImageDrawable(loadingDrawable);
        loadingDrawable.start();
        descTextView = dialog.findViewById(R.id.tv_desc);
        descTextView.setText(desc);
        proTextView = dialog.findViewById(R.id.tv_pro);
        if (!dialog.isShowing()) {
            dialog.show();
        }

        return dialog;
    }

    public static void dismissProgressDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }


    }
    /**
     * Returning true marks the back key as handled, so it is swallowed. Other keys return false
     * and follow the dialog's normal handling.
     */
    private static DialogInterface.OnKeyListener keyListener = (dialog, keyCode, event) -> isBackKey(dialog, keyCode, event);

    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;

        return false;
    }
}
