/*
 * Shows share targets as a bottom sheet. show keeps at most one menu open through the static
 * dialog, closing any earlier one first. sheet builds one row per label, and each row reports its
 * paired index. In show, a pick dismisses the menu before the callback runs.
 */
package com.solnevex.wccomic.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.util.login.ShareCallback;

/**
 * The share menu: 0 QQ, 1 Qzone, 2 WeChat, 3 WeChat Moments. A pick closes it and goes to the
 * callback.
 */
public class ShareMenu {
    private static Dialog dialog;

    public static void show(Activity activity, boolean cancelable, final ShareCallback callback) {
        // Dismisses any earlier menu so two never stack.
        release();
        dialog = sheet(activity, cancelable, new String[]{"QQ", "Qzone", "WeChat", "Moments"},
                new int[]{0, 1, 2, 3}, index -> {
                    // Closed first, so the callback runs with no menu open and may call show
                    // again.
                    release();
                    callback.onResult(index);
                });
    }

    public static void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Shows a bottom sheet with one row per label; a row reports its index.
     */
    public static Dialog sheet(Activity activity, boolean cancelable, String[] labels, int[] indexes,
                               final ShareCallback callback) {
        Dialog sheet = new Dialog(activity, R.style.dialog);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // 16 dp in pixels, truncated: density 1.5 gives 24 and density 2.75 gives 44.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < labels.length; i++) {
            // Rows report indexes[i], not i, so indexes needs at least as many entries as labels.
            final int index = indexes[i];
            TextView item = new TextView(activity);
            item.setText(labels[i]);
            item.setTextColor(Color.BLACK);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> callback.onResult(index));
            list.addView(item);
        }
        sheet.setContentView(list);
        // This governs only touches outside the sheet; the back key keeps the dialog's default
        // cancel behaviour.
        sheet.setCanceledOnTouchOutside(cancelable);
        // Bottom gravity with a full-width layout makes the dialog sit as a sheet along the foot
        // of the screen.
        sheet.getWindow().setGravity(Gravity.BOTTOM);
        sheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheet.show();
        // The static dialog is not set here, so a direct caller of sheet owns and dismisses the
        // returned dialog.
        return sheet;
    }
}
