/*
 * Shows one update prompt dialog at a time and keeps it in a static field, so a later show or an
 * explicit dismiss can close it. The dialog ignores outside touches and the back key, leaving its
 * two buttons as the only exits the dialog provides. Both buttons report to the caller's single
 * click listener.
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

public class UpdateDialogUtils {
	/**
	 * Holds the most recently shown dialog; it is cleared only when dismissUpdateDialog finds it
	 * still showing.
	 */
	private static Dialog dialog; // implements DialogInterface

	private static DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes every back key event, both down and up, so back never
			// cancels the dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Closing any previous dialog first keeps at most one on screen. The shared listener does not
	 * dismiss anything itself, so the caller must tell the two buttons apart, for example by the
	 * clicked view, and call dismissUpdateDialog to close.
	 */
	public static Dialog showUpdateDialog(Context context, String title, String text, String con, String can, View.OnClickListener onClickListener) {
		dismissUpdateDialog();
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.update_dialog);
		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			dialogWindow.setWindowAnimations(R.style.per_fade);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(keyListener);
		TextView tvPermisionTitle = (TextView) dialog.findViewById(R.id.tv_permision_title);
		TextView tvNotice = (TextView) dialog.findViewById(R.id.tv_description);
		TextView btnPermisionOk = (TextView) dialog.findViewById(R.id.bt_permision_ok);
		TextView btnPermisionCancel = (TextView) dialog.findViewById(R.id.bt_permision_cancel);

		tvPermisionTitle.setText(title);
		btnPermisionOk.setText(con);
		btnPermisionCancel.setText(can);
		tvNotice.setText(text);

		btnPermisionOk.setOnClickListener(onClickListener);
		btnPermisionCancel.setOnClickListener(onClickListener);
		dialog.show();
		return dialog;
	}

	/**
	 * A dialog that is no longer showing keeps its reference here until the next show replaces it.
	 */
	public static void dismissUpdateDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
