/*
 * Robolectric tests of the app's first launch, run against the server that ServerTestBase
 * provides. Most tests go through start(), which launches WelcomeActivity from the launcher
 * intent, follows the intent it starts into MainActivity and waits for the tab host. The tests
 * then check toasts, PrefUtil values and server answers. A test may call start() twice to model a
 * relaunch with the stored state, because start() first tears down the previous MainActivity.
 * Stopping the server or pre-registering the account name steers registration into its failure
 * branches.
 */
package com.solnevex.wccomic.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.channel.util.ChannelHelper;
import com.sdk.common.DeviceUtil;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ServerTestBase;
import com.solnevex.wccomic.db.dao.JiFenDao;
import com.solnevex.wccomic.model.record.RegisterRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.UserAccountManager;
import com.solnevex.wccomic.wedjet.BottomTabHost;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class StartUpTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    /** Ends the last MainActivity (it leaves the EventBus). */
    @After
    public void close() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    /** Starts the launcher as a user does and follows it to MainActivity, until that has its tabs. */
    private void start() {
        // Ending the previous MainActivity first makes a second start() in one test behave like a
        // relaunch.
        close();
        // Granted before Welcome is set up, so it finds the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Welcome starts Main asynchronously, so this waits until an intent is queued; peeking
        // leaves that intent in place for getNextStartedActivity below.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertTrue(welcome.isFinishing());
        // Main is built from the very intent Welcome started, so whatever Welcome put in it
        // reaches Main.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        MainActivity activity = main.get();
        idleUntil(() -> activity.findViewById(R.id.welcome_rl).getVisibility() == View.GONE);
        BottomTabHost tabs = activity.findViewById(R.id.tabhost);
        // Checks both the fragment list and the child views, so a tab host that built fragments
        // without views still fails.
        assertEquals(5, tabs.fragments.size());
        assertEquals(5, tabs.getChildCount());
    }

    @Test
    public void firstStartRegistersAndStoresALoginMainAccepts() {
        start();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.zhucechenggong)));
        assertTrue(UserAccountManager.isLoggedIn());
        // Main took Welcome's login: no second account with the device id and Main's password
        assertEquals(ChannelHelper.getAccountName(app), PrefUtil.getString("user_account"));
        // the password is not kept
        assertEquals("", PrefUtil.getString("user_pwd"));
        // the server accepts the stored token: the task progress behind the gift dialog loads
        idleUntil(() -> !PrefUtil.getString("gold_info").isEmpty());
    }

    @Test
    public void secondStartWithThatLoginSkipsRegistering() {
        start();
        // Keeps the first start's user id for comparison, then clears the recorded toasts so only
        // the second start's toasts count.
        String user = PrefUtil.getString("login_userId");
        ShadowToast.reset();
        start();
        assertFalse(ShadowToast.showedToast(app.getString(R.string.zhucechenggong)));
        assertEquals(user, PrefUtil.getString("login_userId"));
    }

    @Test
    public void takenAccountNameStillOpensMain() {
        // A one-element array, because the lambda below cannot assign a local variable.
        boolean[] taken = new boolean[1];
        // Registers the channel account name beforehand with password "x", so the registration
        // during start() finds that name taken.
        RequestManager.request(new ApiRequest2<>(false, RegisterRecord.Input.buildInput(ChannelHelper.getAccountName(app), "x"),
                r -> taken[0] = true, e -> { }));
        idleUntil(() -> taken[0]);
        start();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.yonghuyizhuce)));
        // Main registers the device's account instead, with a password of its own that is not kept
        String device = DeviceUtil.getDeviceId(app).substring(0, 15);
        assertEquals(device, PrefUtil.getString("user_account"));
        assertEquals("", PrefUtil.getString("user_pwd"));
        assertEquals(3009, login(device, "123456789").code);
    }

    @Test
    public void aSplashLeftBeforeItEndsOpensNoMain() {
        server.stop();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.zhuceshibai)));
        // Welcome is closed after registration failed but before it moved on; idling two more
        // seconds lets delayed work run, and no activity start may come of it.
        welcome.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(shadowOf(welcome.get()).peekNextStartedActivity());
    }

    @Test
    public void serverDownStillOpensMain() {
        server.stop();
        // Registration fails here, yet start() still reaches Main with its five tabs.
        start();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.zhuceshibai)));
        assertFalse(UserAccountManager.isLoggedIn());
    }

    @Test
    public void dailyGiftAddsTheDaysCoinsOnce() {
        start();
        // The gift dialog appears some time after Main is up, so the test waits for it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog gift = ShadowDialog.getLatestDialog();
        gift.findViewById(R.id.bt_ok).performClick();
        idleUntil(() -> PrefUtil.getInt("total_jifen") > 0);
        // One confirmed gift gives exactly 5 points and one gain record.
        assertEquals(5, PrefUtil.getInt("total_jifen"));
        assertEquals(1, new JiFenDao(app).getGainRecords().size());

        // Clearing the dialog record and gold_info gives the relaunch something to detect:
        // gold_info filling again shows the reload finished.
        ShadowDialog.reset();
        PrefUtil.put("gold_info", "");
        start();
        idleUntil(() -> !PrefUtil.getString("gold_info").isEmpty());
        // Runs the remaining main-looper work, so a dialog queued after the reload would already
        // exist before the null check.
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Still 5, because the same day's gift is not credited a second time.
        assertEquals(5, PrefUtil.getInt("total_jifen"));
    }
}
