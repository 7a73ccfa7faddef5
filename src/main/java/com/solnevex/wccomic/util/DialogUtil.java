/*
 * Holds two independent static dialogs, a plain confirm dialog and a permission dialog, each with
 * its own show and dismiss pair, so both can be open at once. Both refuse the back key through one
 * shared key listener and ignore outside taps, so each stays until its matching dismiss method
 * runs. Each gives one caller listener to both buttons, and the caller tells them apart by view
 * id; PermissionUtil does this with bt_ok and bt_cancel after calling dismissPermissionDialog.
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
 * 常用Dialog封装调用类
 */

public class DialogUtil {

    /**
     * Separate fields mean the guard in each show method checks only its own kind of dialog.
     */
    private static Dialog commonDialog, permissionDialog;

    /**
     * Shared by both dialogs; it keeps no per-dialog state, so one instance is enough.
     */
    private static DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    };

    public static void dismissCommonDialog() {
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
            commonDialog = null;
        }
    }

    /**
     * 常用弹窗，可适用于单选，可设置文案内容
     *
     * @param context
     * @param content
     * @param listener
     */
    public static void showCommonDialog(Context context, String content, View.OnClickListener listener) {
        // If a common dialog is already visible, the new content and listener are discarded.
        if (commonDialog != null && commonDialog.isShowing()) {
            return;
        }
        commonDialog = new Dialog(context, R.style.dialog);
        commonDialog.setContentView(R.layout.com_dialog);
        Window window = commonDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.per_fade);
        }
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setOnKeyListener(keyListener);

        TextView tv_description = (TextView) commonDialog.findViewById(R.id.tv_description);
        TextView bt_ok = (TextView) commonDialog.findViewById(R.id.bt_ok);
        TextView bt_cancel = (TextView) commonDialog.findViewById(R.id.bt_cancel);

        // Button captions come from the com_dialog layout; only the description is set here.
        tv_description.setText(content);
        bt_ok.setOnClickListener(listener);
        bt_cancel.setOnClickListener(listener);

        if (!commonDialog.isShowing()) {
            commonDialog.show();
        }
    }

    /**
     * 权限申请弹框，适用于申请权限，用户点击拒绝提醒用户
     *
     * @param context
     * @param permissionTitle
     * @param ok
     * @param cancel
     * @param listener
     */
    public static void showPermissionDialog(Context context, String permissionTitle, String ok, String cancel, View.OnClickListener listener) {
        // Same guard as the common dialog but tracked separately, so a permission dialog can
        // appear on top of a common one.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new Dialog(context, R.style.dialog);
        permissionDialog.setContentView(R.layout.permision_dialog);
        Window window = permissionDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.per_fade);
        }
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setOnKeyListener(keyListener);

        TextView tv_permissionTitle = (TextView) permissionDialog.findViewById(R.id.tv_permision_title);
        TextView bt_ok = (TextView) permissionDialog.findViewById(R.id.bt_ok);
        TextView bt_cancel = (TextView) permissionDialog.findViewById(R.id.bt_cancel);

        tv_permissionTitle.setText(permissionTitle);
        // Empty or null captions use string resources instead; PermissionUtil passes empty strings
        // to get these defaults.
        bt_ok.setText(TextUtils.isEmpty(ok) ? BaseApplication.getInstance().getResources().getString(R.string.yunxushouquan) : ok);
        bt_cancel.setText(TextUtils.isEmpty(cancel) ? BaseApplication.getInstance().getResources().getString(R.string.jujueshouquan) : cancel);
        bt_ok.setOnClickListener(listener);
        bt_cancel.setOnClickListener(listener);

        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * Nulls the field only while the dialog is showing; a dialog closed some other way keeps its
     * reference until the next show replaces it.
     */
    public static void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

}
