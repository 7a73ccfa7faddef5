package com.solnevex.wccomic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solnevex.wccomic.model.record.LoginNewRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.util.PrefUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** Starts the stubs/ backend on 127.0.0.1 and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        System.setProperty("wccomic.server", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        // no reply to this test's requests reaches the next test
        Field queue = RequestManager.class.getDeclaredField("queue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).cancelAll(request -> true);
        }
        server.stop();
        System.clearProperty("wccomic.server");
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), or fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Like idleUntil, but moves the main looper's clock on too, so delayed posts (auto refresh, retries) run. */
    public static void waitFor(BooleanSupplier condition) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Pulls a refresh layout's list up at its end, as a user asks for the next page, or down at its top, for a
     * refresh. A list takes the first moves itself; its scroll lays out the rows of no height at its end.
     */
    public static void pull(View refreshLayout, boolean up) {
        View content = ((ViewGroup) refreshLayout).getChildAt(0);
        // scrolled again while the content grows, as its covers arrive
        for (int i = 0; i < 50 && content.canScrollVertically(up ? 1 : -1); i++) {
            if (content instanceof AbsListView) {
                ((AbsListView) content).setSelection(up ? ((AbsListView) content).getCount() - 1 : 0);
            } else {
                content.scrollBy(0, up ? 1 << 20 : -(1 << 20));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        long t = SystemClock.uptimeMillis();
        int h = content.getHeight();
        int[] ys = up ? new int[]{h - 5, h - 25, h - 50, h - 75, 5, 5} : new int[]{5, 25, 50, 75, h - 5, h - 5};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
    }

    /** Logs in through LoginNewRecord and stores what LoginDialogFragment stores on success. */
    public static LoginNewRecord login(String name, String pwd) {
        LoginNewRecord[] got = new LoginNewRecord[1];
        RequestManager.request(new ApiRequest2<>(false, LoginNewRecord.Input.buildInput(name, pwd), r -> got[0] = r, e -> { }));
        idleUntil(() -> got[0] != null);
        PrefUtil.put("user_account_type", "zhanghao");
        PrefUtil.put("access_token", got[0].accessToken);
        PrefUtil.put("refresh_token", got[0].refreshToken);
        PrefUtil.put("login_userId", got[0].userId);
        return got[0];
    }
}
