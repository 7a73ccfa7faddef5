/*
 * Shows a bottom-anchored sheet with camera, photos and cancel options and forwards the tapped
 * choice to a PhotoChooseListener. The single static dialog reference keeps at most one sheet on
 * screen: showPhotoChooser returns early while one is showing, and the reference is cleared on
 * dismiss. Taps only call the listener, so closing the sheet after a choice is left to
 * dismissDialog.
 */
package com.solnevex.wccomic.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solnevex.wccomic.R;

public class PhotoChooseDialog {

    private static Dialog dialog;


    public static void showPhotoChooser(Context context, final PhotoChooseListener listener) {


        // A second call while a sheet is up is ignored, and its listener is never wired to any
        // button.
        if (isDialogShowing()) {
            return ;
        }

        dialog = new Dialog(context, R.style.dialog);
        View view = View.inflate(context, R.layout.choose_photo_layout, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.main_menu_animstyle);//添加动画
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.setCanceledOnTouchOutside(true);
        // The dismiss listener compares against this captured instance, so a late dismissal of an
        // older dialog cannot null out a newer one held in the field.
        final Dialog current = dialog;
        dialog.setOnDismissListener((d) -> {
            if (dialog == current) {
                dialog = null;
            }
        });
        view.findViewById(R.id.tv_camera).setOnClickListener((v) -> onCameraClicked(listener, v));
        view.findViewById(R.id.tv_photos).setOnClickListener((v) -> onPhotosClicked(listener, v));
        view.findViewById(R.id.tv_cancle).setOnClickListener((v) -> onCancelClicked(listener, v));
        dialog.show();
    }

    private static void onCancelClicked(PhotoChooseListener listener, View v) {
        listener.onCancel();
    }

    private static void onPhotosClicked(PhotoChooseListener listener, View v) {
        listener.onPhotos();
    }

    private static void onCameraClicked(PhotoChooseListener listener, View v) {
        listener.onCamera();
    }

    /**
     * Only a showing dialog is dismissed and cleared. A reference to one already closed by an
     * outside touch is cleared when that dialog is dismissed.
     */
    public static void dismissDialog() {
        if (isDialogShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public interface PhotoChooseListener {
        void onCamera();
        void onPhotos();
        void onCancel();
    }
}
