/*
 * Shows a seven-day sign-in reward dialog built from the cached gold_info preference; the dialog
 * belongs to the instance, unlike the static ones beside it. show parses the JSON into a
 * GoldInfoRecord, marks each day slot already signed as selected with an icon in place of its coin
 * count, fills the slots with amounts from signConfig, and puts the next reward into the confirm
 * caption. The close icon and close area dismiss directly, while the confirm and more buttons go
 * to the caller's listener. isChecked reports the toggle's selected state and keeps working after
 * dismiss, because checkBox is not cleared.
 */
package com.solnevex.wccomic.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.db.dao.JiFenDao;
import com.solnevex.wccomic.model.record.GoldInfoRecord;

/**
 * 福利中心 提醒弹窗
 */

public class GiftDialog {
    /**
     * Coins for the next sign-in, taken from the signConfig entry at signCount % 7 + 1.
     */
    int reward = 0;
    /**
     * Held per instance, so two GiftDialog objects can each show a dialog; the guard in show only
     * covers this instance.
     */
    private Dialog dialog;
    LinearLayout signLayout1, signLayout2, signLayout3, signLayout4, signLayout5, signLayout6, signLayout7, closeLayout;

    TextView signTextView1, signTextView2, signTextView3, signTextView4, signTextView5, signTextView6, signTextView7;

    ImageView signIcon1, signIcon2, signIcon3, signIcon4, signIcon5, signIcon6, signIcon7, closeIcon;

    /**
     * Toggle view whose selected state is the checked value; it stays assigned after dismiss, so
     * isChecked keeps returning its last state.
     */
    TextView checkBox;

    JiFenDao dbHelper;

    TextView signCountView1, signCountView2, signCountView3, signCountView4, signCountView5, signCountView6, signCountView7;

    public void show(Context context, View.OnClickListener listener) {
        // Returns early while this instance's dialog is visible, keeping its existing listener.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_fuli);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.per_fade);
        }
        dbHelper = new JiFenDao(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);

        signLayout1 = (LinearLayout) dialog.findViewById(R.id.fuli_ll_1);
        signLayout2 = (LinearLayout) dialog.findViewById(R.id.fuli_ll_2);
        signLayout3 = (LinearLayout) dialog.findViewById(R.id.fuli_ll_3);
        signLayout4 = (LinearLayout) dialog.findViewById(R.id.fuli_ll_4);
        signLayout5 = (LinearLayout) dialog.findViewById(R.id.fuli_ll_5);
        signLayout6 = (LinearLayout) dialog.findViewById(R.id.fuli_ll_6);
        signLayout7 = (LinearLayout) dialog.findViewById(R.id.fuli_ll_7);

        signCountView1 = (TextView) dialog.findViewById(R.id.fuli_tvcount_1);
        signCountView2 = (TextView) dialog.findViewById(R.id.fuli_tvcount_2);
        signCountView3 = (TextView) dialog.findViewById(R.id.fuli_tvcount_3);
        signCountView4 = (TextView) dialog.findViewById(R.id.fuli_tvcount_4);
        signCountView5 = (TextView) dialog.findViewById(R.id.fuli_tvcount_5);
        signCountView6 = (TextView) dialog.findViewById(R.id.fuli_tvcount_6);
        signCountView7 = (TextView) dialog.findViewById(R.id.fuli_tvcount_7);


        signTextView1 = (TextView) dialog.findViewById(R.id.fuli_tv_1);
        signTextView2 = (TextView) dialog.findViewById(R.id.fuli_tv_2);
        signTextView3 = (TextView) dialog.findViewById(R.id.fuli_tv_3);
        signTextView4 = (TextView) dialog.findViewById(R.id.fuli_tv_4);
        signTextView5 = (TextView) dialog.findViewById(R.id.fuli_tv_5);
        signTextView6 = (TextView) dialog.findViewById(R.id.fuli_tv_6);
        signTextView7 = (TextView) dialog.findViewById(R.id.fuli_tv_7);

        signIcon1 = (ImageView) dialog.findViewById(R.id.fuli_iv_1);
        signIcon2 = (ImageView) dialog.findViewById(R.id.fuli_iv_2);
        signIcon3 = (ImageView) dialog.findViewById(R.id.fuli_iv_3);
        signIcon4 = (ImageView) dialog.findViewById(R.id.fuli_iv_4);
        signIcon5 = (ImageView) dialog.findViewById(R.id.fuli_iv_5);
        signIcon6 = (ImageView) dialog.findViewById(R.id.fuli_iv_6);
        signIcon7 = (ImageView) dialog.findViewById(R.id.fuli_iv_7);

        Gson gson = new Gson();
        // Needs "gold_info" to hold a record with taskProgress and taskConfig filled in.
        // signConfig is read at 1 through 7 and at signCount % 7 + 1.
        GoldInfoRecord goldInfoRecord = gson.fromJson(PrefUtil.getString("gold_info"), GoldInfoRecord.class);
        // signCount is how many days are already signed; day n counts as signed when signCount is
        // greater than n - 1. With signCount 3, days 1 to 3 are selected and show the icon, and
        // days 4 to 6 show their coin counts.
        int signCount = goldInfoRecord.taskProgress.signCount;
        // Signed slots are selected, hide the coin count and show the icon; unsigned slots do the
        // reverse.
        signLayout1.setSelected(signCount > 0);
        signTextView1.setSelected(signCount > 0);
        signCountView1.setVisibility(signCount > 0 ? View.GONE : View.VISIBLE);
        signIcon1.setVisibility(signCount > 0 ? View.VISIBLE : View.GONE);

        signLayout2.setSelected(signCount > 1);
        signTextView2.setSelected(signCount > 1);
        signCountView2.setVisibility(signCount > 1 ? View.GONE : View.VISIBLE);
        signIcon2.setVisibility(signCount > 1 ? View.VISIBLE : View.GONE);

        signLayout3.setSelected(signCount > 2);
        signTextView3.setSelected(signCount > 2);
        signCountView3.setVisibility(signCount > 2 ? View.GONE : View.VISIBLE);
        signIcon3.setVisibility(signCount > 2 ? View.VISIBLE : View.GONE);

        signLayout4.setSelected(signCount > 3);
        signTextView4.setSelected(signCount > 3);
        signCountView4.setVisibility(signCount > 3 ? View.GONE : View.VISIBLE);
        signIcon4.setVisibility(signCount > 3 ? View.VISIBLE : View.GONE);

        signLayout5.setSelected(signCount > 4);
        signTextView5.setSelected(signCount > 4);
        signCountView5.setVisibility(signCount > 4 ? View.GONE : View.VISIBLE);
        signIcon5.setVisibility(signCount > 4 ? View.VISIBLE : View.GONE);

        signLayout6.setSelected(signCount > 5);
        signTextView6.setSelected(signCount > 5);
        signCountView6.setVisibility(signCount > 5 ? View.GONE : View.VISIBLE);
        signIcon6.setVisibility(signCount > 5 ? View.VISIBLE : View.GONE);

        // With signCount 3, the reward is the entry at 4, the day to be claimed next; after day 7, entry 1.
        reward = goldInfoRecord.taskConfig.signConfig.get(signCount % 7 + 1);

        // Entries 1 to 7 of signConfig fill the seven day slots in order; appending an empty
        // string turns each amount into text.
        signCountView1.setText(goldInfoRecord.taskConfig.signConfig.get(1) + "");
        signCountView2.setText(goldInfoRecord.taskConfig.signConfig.get(2) + "");
        signCountView3.setText(goldInfoRecord.taskConfig.signConfig.get(3) + "");
        signCountView4.setText(goldInfoRecord.taskConfig.signConfig.get(4) + "");
        signCountView5.setText(goldInfoRecord.taskConfig.signConfig.get(5) + "");
        signCountView6.setText(goldInfoRecord.taskConfig.signConfig.get(6) + "");
        // The seventh day shows its amount as two halves joined by a plus sign, so an amount of 50
        // is shown as 25  +  25.
        signCountView7.setText(goldInfoRecord.taskConfig.signConfig.get(7) / 2 + "  +  " + goldInfoRecord.taskConfig.signConfig.get(7) / 2);

        closeIcon = (ImageView) dialog.findViewById(R.id.fuli_close);
        closeLayout = (LinearLayout) dialog.findViewById(R.id.close_ll);
        TextView bt_ok = (TextView) dialog.findViewById(R.id.bt_ok);
        TextView bt_more = (TextView) dialog.findViewById(R.id.bt_more);
        // fuli_lingqu is a format string whose placeholder receives the reward as text, so a
        // reward of 10 fills it with 10.
        bt_ok.setText(String.format(context.getResources().getString(R.string.fuli_lingqu), reward + ""));
        checkBox = (TextView) dialog.findViewById(R.id.tv_check);

        // Each tap flips the selected state.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isSelected()) {
                    checkBox.setSelected(false);
                } else {
                    checkBox.setSelected(true);
                }
            }

        });

        // The close icon and the close area around it both dismiss without calling the caller's
        // listener.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });
        // Confirm and more share one caller listener, which tells them apart by view id; the
        // dialog stays open unless that listener calls dismiss.
        bt_ok.setOnClickListener(listener);
        bt_more.setOnClickListener(listener);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 是否选择今日不在提醒
     */
    public boolean isChecked() {
        // checkBox is null only before this instance's first show.
        if (checkBox != null) {
            return checkBox.isSelected();
        }
        return false;
    }

    public void dismiss() {
        // Clears dialog but keeps checkBox, so isChecked still reads the toggle of the closed
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Static and stateless, so all instances share it; it consumes only the back key.
     */
    private static DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    };
}
