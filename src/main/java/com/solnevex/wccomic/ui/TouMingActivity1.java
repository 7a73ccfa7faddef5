/*
 * Shows a screen that finishes itself one second after creation: onCreate posts one delayed
 * message, and the handler calls finish when it arrives. The back key is consumed, so back presses
 * do not close it sooner.
 */
package com.solnevex.wccomic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.solnevex.wccomic.R;

public class TouMingActivity1 extends Activity {

    int delaySeconds = 3;
    /**
     * Any message it receives closes the activity, whatever its what value.
     */
    Handler closeHandler = new Handler() {
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);

            //关闭当前Activity
            finish();

        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touming_activity1);
        //这个Handler在延迟1秒后，会给它自身发送消息
        closeHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
