package com.solnevex.wccomic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
