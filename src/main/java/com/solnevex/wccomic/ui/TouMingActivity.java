/*
 * Shows a countdown screen that closes itself: a handler message that reschedules itself ticks
 * once per second, and tapping the points text opens JiFenActivity. The back key is consumed, so
 * back presses do not close the screen.
 */
package com.solnevex.wccomic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.util.CartoonNavigator;

public class TouMingActivity extends Activity {
    TextView timeText, pointsText;
    int secondsLeft = 5;
    /**
     * Each message decrements secondsLeft, updates the label and posts the next tick; from 5 the
     * label reads 4, 3, 2, 1, 0 at one-second steps, and the activity finishes on the tick after
     * 0, about six seconds after onCreate.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (secondsLeft <= 0) {
                //关闭当前Activity
                finish();
            } else {
                secondsLeft--;
                timeText.setText(secondsLeft + "秒");
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touming_activity);
        timeText = (TextView) findViewById(R.id.tv_time);
        pointsText = (TextView) findViewById(R.id.tv_jifen);
        timeText.setText(secondsLeft + "秒");
        pointsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到赚钱页面
                CartoonNavigator.startActivity(TouMingActivity.this, JiFenActivity.class);
            }

        });
        countdownHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so it cannot close the screen early.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
