/*
 * Drives the app's push service, banner download, pay log, web page and share flows against the
 * stub backend that ServerTestBase starts, plus a few small screens. Push messages are fed
 * straight into MyFirebaseMessagingService, and the intents its notifications carry are followed
 * screen by screen, because Robolectric records started activities and services rather than
 * running them. Each test first clears the static RequestDispatcher and EventBus instances. Every
 * activity built through start is kept, so the After step tears it down. Replies arrive on the
 * main looper, so tests wait with idleUntil or waitFor before asserting.
 */
package com.solnevex.wccomic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.app.net.http.RequestDispatcher;
import com.app.net.http.RequestLauncher;
import com.facebook.share.widget.ShareDialog;
import com.paysdk.net.paylog.PayLog;
import com.tencent.tauth.Tencent;
import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.ui.AboutUsActivity;
import com.solnevex.wccomic.ui.CartoonInfoActivity;
import com.solnevex.wccomic.ui.CartoonInfoAndCatalogActivity;
import com.solnevex.wccomic.ui.ChargeActivity;
import com.solnevex.wccomic.ui.ChenRenMainActivity;
import com.solnevex.wccomic.ui.JiFenActivity;
import com.solnevex.wccomic.ui.MainActivity;
import com.solnevex.wccomic.ui.PopDialogActivity;
import com.solnevex.wccomic.ui.TouMingActivity;
import com.solnevex.wccomic.ui.TouMingActivity1;
import com.solnevex.wccomic.ui.WelcomeActivity;
import com.solnevex.wccomic.util.AppResUtils;
import com.solnevex.wccomic.util.CartoonSeeder;
import com.solnevex.wccomic.util.DataUtil;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.wedjet.BottomTabHost;
import com.solnevex.wccomic.wedjet.viewflow.MyViewFlow;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Push, the promoted app, the pay log through com.app.net.http, the web page and the share results. */
public class ServicesTest extends ServerTestBase {
    /**
     * Robolectric gives each test its own application, and JUnit builds a new instance of this
     * class per test, so this always refers to the current test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity opened through start, in the order they were opened, so
     * destroyActivities can tear each one down after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** A new process for each test, as each app start has: no dispatcher of an older application, no older screens on the bus. */
    @Before
    public void newProcess() throws Exception {
        // Sets both static singletons to null by reflection, so no dispatcher tied to an earlier
        // test's application and no subscriber registered by an earlier test's screens carries
        // over into this test.
        for (Field f : new Field[]{RequestDispatcher.class.getDeclaredField("instance"), EventBus.class.getDeclaredField("defaultInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // Robolectric treats permissions as denied until they are granted, and the banner download
        // writes its apk under the external files directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * JUnit runs this before the base class's stopServer, so every screen is destroyed while the
     * stub server is still up. It also runs when the test fails.
     */
    @After
    public void destroyActivities() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    /**
     * setup runs create, start, post-create, resume and visible in that order; the controller is
     * recorded for teardown and the live activity is returned.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    private void deliver(Intent message) {
        // Creates the service with the message intent and gives it one start command, the way a
        // delivery would start it.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Runs everything the service posted to the main looper, so its notifications and toasts
        // exist before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pushNotificationTapOpensItsComicAfterTheTokenRefreshWhichBindsThePushToken() {
        // Only userId is kept; the last line of the test waits for the stub to link a push token
        // to this id.
        String userId = login("reader", "reader123").userId;
        // The app's only listed process is marked as cached, so the messages below arrive as they
        // would while the app sits in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // Two messages with different cartoonIds are sent; the checks below show the second did
        // not replace the first.
        deliver(new Intent(app, MyFirebaseMessagingService.class).putExtra("gcm.notification.title", "Sky Harbor")
                .putExtra("gcm.notification.body", "Chapter 4 is out").putExtra("cartoonId", "659").putExtra("chenren_code", "0"));
        deliver(new Intent(app, MyFirebaseMessagingService.class).putExtra("gcm.notification.title", "Iron Lantern")
                .putExtra("gcm.notification.body", "Chapter 5 is out").putExtra("cartoonId", "39685").putExtra("chenren_code", "0"));

        // each message its own notification; the older one's tap opens its own comic
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        // The notification is found by its title and not by its position, since the order of
        // getAllNotifications is not relied on.
        Notification older = posted.stream().filter(n -> "Sky Harbor".equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()))
                .findFirst().get();
        // The notification's saved PendingIntent is replayed as the launch of WelcomeActivity,
        // then each screen's next started intent is opened by hand.
        WelcomeActivity welcome = start(WelcomeActivity.class, shadowOf(older.contentIntent).getSavedIntent());
        // waitFor also moves the looper clock, so a start the welcome screen posts with a delay
        // still runs.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        MainActivity main = start(MainActivity.class, shadowOf(welcome).getNextStartedActivity());
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CartoonInfoAndCatalogActivity.class.getName(), opened.getComponent().getClassName());
        // The opened comic arrives as a serialized Result under "result". Id 659 is the older
        // message's cartoonId and not the newer 39685, so the tap kept its own message's data.
        assertEquals("659", ((LastUpdateCartoonListRecord.Result) opened.getSerializableExtra("result")).id);
        assertEquals(0, opened.getIntExtra("chenren_code", -1));
        // The stub maps push tokens to user ids; once this user's id shows up, the token has been
        // bound to the logged-in account.
        idleUntil(() -> server.pushTokens().containsValue(userId));
    }

    @Test
    public void updateMessageToastsTheUpdatedComicsAndSchedulesTheWorker() throws Exception {
        // The instance is null until WorkManager has been initialised; only in that case is the
        // manifest's start-up provider set up here.
        if (WorkManagerImpl.getInstance() == null) {
            // the manifest's start-up provider, which Robolectric does not create by itself
            Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        }
        // This message has no notification title, only updateDetail, a JSON array that holds one
        // bookName per updated comic.
        deliver(new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("updateDetail", "[{\"bookName\":\"Sky Harbor\"},{\"bookName\":\"Iron Lantern\"}]"));
        // The expected toast joins both book names in array order and is passed through
        // AppResUtils.localizeText before the comparison.
        assertEquals(AppResUtils.localizeText(app, "Sky Harbor、Iron Lantern等作品有更新"), ShadowToast.getTextOfLatestToast());
        // get() blocks on the future. A non-empty list means at least one work request tagged with
        // the worker's class name was enqueued.
        assertFalse(WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get().isEmpty());
    }

    @Test
    public void newTokenIsSubscribedToTheTopic() {
        // A broadcast with the new-token action carries the fresh token in its "token" extra.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        // The stub records each topic's subscribed tokens, and this token must appear under
        // "all-cartoon".
        idleUntil(() -> server.topicTokens("all-cartoon").contains("token-1"));
    }

    @Test
    public void promotedAppIsDownloadedAndOfferedToTheInstallerOrLaunchedWhenInstalled() {
        PrefUtil.put("is_adult", true);
        Activity section = start(ChenRenMainActivity.class, new Intent(app, ChenRenMainActivity.class));
        MyViewFlow banners = section.findViewById(R.id.viewflow);
        // Two banners are expected from the stub; the adapter is null until the reply has arrived.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        // The banner at position 1 starts the download service from the application context, so
        // its intent is read from the application's shadow.
        banners.performItemClick(null, 1, 0);
        Intent download = shadowOf(app).getNextStartedService();
        // The recorded service intent is run by hand, as Robolectric only records started
        // services.
        Robolectric.buildService(BannerAppService.class, download).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer intent carries the apk MIME type and a content URI under the app's own
        // ".downloadprovider" authority.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".downloadprovider", install.getData().getAuthority());
        // The file name is the package name followed by ".apk", inside the app's external
        // "Download" directory.
        File apk = new File(app.getExternalFilesDir("Download"), "com.example.starreader.apk");
        assertTrue(apk.length() > 0);
        // The key is "download_state" followed by the package name, and 2 is the value it must
        // hold once the download has finished.
        assertEquals(2, PrefUtil.getInt("download_statecom.example.starreader"));

        // once installed, the banner opens the app
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.starreader";
        // Installing the package alone does not make its launcher intent resolve. The resolve info
        // added below gives a launch lookup for the package an activity to find.
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.starreader");
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.example.starreader";
        main.activityInfo.name = "com.example.starreader.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, main);
        // After the install, the same click must open the package's activity instead of starting
        // another download.
        banners.performItemClick(null, 1, 0);
        assertEquals("com.example.starreader", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aPurchaseLogsItsStepsOnThePayLogHost() {
        login("reader", "reader123");
        PrefUtil.put("switch_pay_88", true);
        ChargeActivity charge = start(ChargeActivity.class, new Intent(app, ChargeActivity.class));
        // The price text appears only after the product list has arrived, so waiting for its
        // "0.99" ending ensures the click below buys a listed product.
        waitFor(() -> ((TextView) charge.findViewById(R.id.vip_bottom_tv)).getText().toString().endsWith("0.99"));
        charge.findViewById(R.id.vip_bottom_tv).performClick();
        // One purchase must produce exactly three pay log posts on the stub.
        idleUntil(() -> server.payLogs().size() == 3);
        List<String> statuses = new ArrayList<>();
        for (Map<String, String> log : server.payLogs()) {
            // Every entry shares the same payType. The statuses are sorted because the three posts
            // can reach the stub in any order.
            assertEquals("2001", log.get("payType"));
            statuses.add(log.get("payStatus"));
        }
        Collections.sort(statuses);
        assertEquals(List.of("0", "1", "3"), statuses);
    }

    @Test
    public void payLogIsTriedTwiceThenFailsAndWithoutNetworkFailsAtOnce() throws Exception {
        // Counts how many full requests the dropping socket received, which is the number of times
        // the log was sent.
        AtomicInteger attempts = new AtomicInteger();
        // Port 0 takes a free port. Closing the socket at the end of the try block makes accept
        // throw, and that ends the thread.
        try (ServerSocket dropping = new ServerSocket(0)) {
            Thread t = new Thread(() -> {
                while (true) {
                    // Each request is read in full and then the connection is closed with no
                    // reply, so the client sees the connection drop.
                    try (Socket s = dropping.accept()) {
                        readRequest(s);
                        attempts.incrementAndGet();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            t.start();
            System.setProperty("wccomic.server", "http://127.0.0.1:" + dropping.getLocalPort());
            int[] result = send(1001);
            // Index 1 is the error id. -10004 is the value reported after the client has given up.
            assertEquals(-10004, result[1]);
            // Exactly two connections means the log was sent once and retried once before the
            // error.
            assertEquals(2, attempts.get());
        }

        System.setProperty("wccomic.server", server.baseUrl());
        // With no active network the send fails with -101 at once; the stub's empty log list shows
        // nothing was posted.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(-101, send(5)[1]);
        assertTrue(server.payLogs().isEmpty());
    }

    /** Reads one HTTP request (headers and body) off the socket, to drop the connection without an answer. */
    private static void readRequest(Socket s) throws Exception {
        // ISO-8859-1 maps each byte to one char, so skipping content-length chars skips exactly
        // the body's bytes.
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        int length = 0;
        // The header block ends at the first empty line, or at the end of the stream.
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            if (line.toLowerCase().startsWith("content-length:")) {
                // 15 is the length of "content-length:", so the rest of the line is the number.
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        // The body is read off too, so the socket closes only after the full request has been
        // received.
        in.skip(length);
    }

    /** Sends a pay log as PayLogSender does, with a callback; returns {requestId, errorId}. */
    private int[] send(int requestId) {
        int[][] got = {null};
        // The callback keeps the request id and error id; status and result are not used.
        RequestLauncher.launchWithModel(requestId, (id, error, status, result) -> got[0] = new int[]{id, error},
                new PayLog(), app, "appid", "channel");
        idleUntil(() -> got[0] != null);
        // The callback must report the same request id it was launched with.
        assertEquals(requestId, got[0][0]);
        return got[0];
    }

    @Test
    public void webPageLoadsItsUrlAndClosesWithoutOne() {
        // A bare Activity serves only as the host whose started intent is captured.
        Activity host = start(Activity.class, new Intent());
        DataUtil.openUrl(host, "http://www.example.com/");
        WebActivity web = start(WebActivity.class, shadowOf(host).getNextStartedActivity());
        // ShadowWebView records the last URL passed to loadUrl.
        assertEquals("http://www.example.com/", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.findViewById(R.id.tv_title_back).performClick();
        assertTrue(web.isFinishing());

        DataUtil.openUrl(host, "");
        // With an empty URL, the page is already finishing once setup returns.
        assertTrue(start(WebActivity.class, shadowOf(host).getNextStartedActivity()).isFinishing());
    }

    @Test
    public void aFavouriteSharedFromTheShelfGetsItsResultThroughMainActivity() {
        login("reader", "reader123");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // Three things must be ready: the gold info pref is stored, and the shelf tab's list
        // exists and holds more than one entry. shelf returns null until the fragment has a view.
        waitFor(() -> !PrefUtil.getString("gold_info").isEmpty() && shelf(main) != null && shelf(main).getAdapter().getCount() > 1);
        GoldInfoRecord gold = GsonHolder.getGson().fromJson(PrefUtil.getString("gold_info"), GoldInfoRecord.class);
        // The expected total comes from the stub's own numbers. For example, a stored total of 10
        // and a share reward of 5 means 15 is awaited after the first share.
        int coins = gold.taskProgress.totalCoin + gold.taskConfig.shareCoin;

        // Channel 1 of the share sheet starts an activity for result from MainActivity.
        share(main, 1); // Twitter: the composer's result comes back to MainActivity
        ShadowActivity.IntentForResult tweet = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1007, tweet.requestCode);
        // Giving RESULT_OK back to MainActivity stands for the composer returning after the post.
        shadowOf(main).receiveResult(tweet.intent, Activity.RESULT_OK, null);
        idleUntil(() -> PrefUtil.getInt("total_jifen") == coins);
        assertEquals(main.getString(R.string.loginsuccess), ShadowToast.getTextOfLatestToast());

        share(main, 0); // Facebook
        ShadowActivity.IntentForResult post = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(64207, post.requestCode);
        // Sets in advance the result the share dialog will report, before its activity result is
        // delivered.
        ShareDialog.setNextResult("post-1");
        // The toast count is reset here, so the next assertion counts only toasts caused by this
        // result.
        ShadowToast.reset();
        shadowOf(main).receiveResult(post.intent, Activity.RESULT_OK, null);
        idleUntil(() -> PrefUtil.getInt("total_jifen") == coins + gold.taskConfig.shareCoin);
        assertEquals(1, ShadowToast.shownToastCount()); // the reward's toast alone

        share(main, 1); // Twitter again, this time the composer broadcasts its failure
        // This time the failure arrives as a broadcast, not as an activity result.
        app.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE"));
        shadowOf(getMainLooper()).idle();
        assertEquals(main.getString(R.string.sharefail), ShadowToast.getTextOfLatestToast());
        // The total stays where the second share left it, so a failed share earns nothing.
        assertEquals(coins + gold.taskConfig.shareCoin, PrefUtil.getInt("total_jifen"));
    }

    @Test
    public void aComicPageSharesToQqAndQzoneAndHearsTheirResults() {
        LastUpdateCartoonListRecord.Result[] comic = {null};
        // Loads comic 659 through CartoonSeeder; the callback fills the one-slot array.
        CartoonSeeder.loadCartoonInfo(app, "659", 0, r -> comic[0] = r);
        idleUntil(() -> comic[0] != null);
        CartoonInfoActivity page = start(CartoonInfoActivity.class,
                new Intent(app, CartoonInfoActivity.class).putExtra("result", comic[0]).putExtra("chenren_code", 0));
        // For each channel index, the result to give back and the toast text expected from it.
        int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED};
        int[] texts = {R.string.sharesuccess, R.string.sharefail};
        // Channel 0 gets RESULT_OK, and channel 1 gets RESULT_CANCELED with no share response.
        for (int channel = 0; channel < 2; channel++) { // QQ answered, Qzone left
            page.findViewById(R.id.iv_right).performClick();
            pick(channel);
            ShadowActivity.IntentForResult qq = shadowOf(page).getNextStartedActivityForResult();
            // The two channels use consecutive request codes, starting at 10103.
            assertEquals(10103 + channel, qq.requestCode);
            Tencent.setNextShareResult(channel == 0 ? "{\"ret\":0}" : null);
            shadowOf(page).receiveResult(qq.intent, results[channel], null);
            assertEquals(page.getString(texts[channel]), ShadowToast.getTextOfLatestToast());
        }
        // WeChat is not installed: its SDK sends nothing
        shadowOf(page).clearNextStartedActivities();
        page.findViewById(R.id.iv_right).performClick();
        pick(3);
        // Picking entry 3 starts no activity at all.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void smallPagesCountDownCloseOnTapOrBackAndShowTheVersion() {
        TouMingActivity countdown = start(TouMingActivity.class, new Intent(app, TouMingActivity.class));
        countdown.findViewById(R.id.tv_jifen).performClick();
        assertEquals(JiFenActivity.class.getName(), shadowOf(countdown).getNextStartedActivity().getComponent().getClassName());
        // Back returns true, so the key is consumed, but the page keeps running.
        assertTrue(countdown.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // After 5.5 s the countdown text has reached its last value, yet the page is not
        // finishing. Only one more second finishes it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("0秒", ((TextView) countdown.findViewById(R.id.tv_time)).getText().toString());
        assertFalse(countdown.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(countdown.isFinishing());

        TouMingActivity1 blank = start(TouMingActivity1.class, new Intent(app, TouMingActivity1.class));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This page finishes on its own within one second of opening.
        assertTrue(blank.isFinishing());

        PopDialogActivity ad = start(PopDialogActivity.class, new Intent(app, PopDialogActivity.class));
        // Both a tap on read_ad_ll and the back key close the page; a separate instance is opened
        // for each.
        ad.findViewById(R.id.read_ad_ll).performClick();
        assertTrue(ad.isFinishing());
        PopDialogActivity ad2 = start(PopDialogActivity.class, new Intent(app, PopDialogActivity.class));
        ad2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ad2.isFinishing());

        AboutUsActivity about = start(AboutUsActivity.class, new Intent(app, AboutUsActivity.class));
        // The label string, " : " and the version name, as the about page shows them.
        assertEquals(about.getString(R.string.banbenhao) + " : 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    /** Picks an entry of the share sheet on screen. */
    private static void pick(int index) {
        // The latest dialog's content view. Its first child is the sheet layout, and that layout's
        // children are the channel entries in on-screen order.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(index).performClick();
    }

    private static AdapterView<?> shelf(MainActivity main) {
        // The tag is TAB_INDEX_KEY followed by 2. The fragment or its view is null until that tab
        // has been built.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(BottomTabHost.TAB_INDEX_KEY + 2);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
    }

    /** Selects the first favourite in edit mode, presses share and picks a channel of the share sheet. */
    private static void share(MainActivity main, int channel) {
        ((BottomTabHost) main.findViewById(R.id.tabhost)).getChildAt(2).performClick();
        AdapterView<?> grid = shelf(main);
        // The adapter builds a new cell for position 0, and clicks on it go through the listeners
        // the adapter bound to it.
        View cell = grid.getAdapter().getView(0, null, grid);
        // The long click turns on edit mode, and the following click selects the cell.
        cell.findViewById(R.id.ll_root).performLongClick();
        cell.findViewById(R.id.ll_root).performClick();
        ((ViewGroup) main.findViewById(R.id.local_tabhost)).getChildAt(2).performClick();
        pick(channel);
    }
}
