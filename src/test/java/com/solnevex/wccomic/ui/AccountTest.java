/*
 * Drives the account screens and account helpers under Robolectric, checking what the screens
 * show, what lands in PrefUtil and whom the server takes the stored token to belong to. Each flow
 * starts LoginAndRegistActivity or another account screen, clicks through it and then waits on the
 * main looper until a fragment view, a toast, a finish or a preference change appears. The helpers
 * send, whoAmI, storeLogin and loginAsNew issue the same request records the app uses, so a test
 * can create an account, store its tokens and later check them. Several tests rely on preferences
 * such as access_token that earlier steps in the same test wrote, so their steps must run in the
 * order written.
 */
package com.solnevex.wccomic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ServerTestBase;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.model.record.AdVipInfoRecord;
import com.solnevex.wccomic.model.record.CareRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.model.record.LoginNewRecord;
import com.solnevex.wccomic.model.record.RegisterRecord;
import com.solnevex.wccomic.model.record.UserInfoRecord;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.RecordRequests;
import com.solnevex.wccomic.util.UserAccountManager;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AccountTest extends ServerTestBase {

    /**
     * Resolves a string resource through the Robolectric application, so expected texts follow the
     * app's own resources.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Looks only at the latest toast; after ShadowToast.reset() this stays false until a new toast
     * is shown, because str(id).equals(null) is false.
     */
    private static boolean toastIs(int id) {
        return str(id).equals(ShadowToast.getTextOfLatestToast());
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The visible page of the account pager (login 0, register 1). */
    private static View page(LoginAndRegistActivity a, int index) {
        // The chosen pager fragment can still have no view right after setup, so this idles until
        // it has one before reading it; any index other than 0 selects the register fragment.
        idleUntil(() -> (index == 0 ? a.loginFragment : a.registerFragment).getView() != null);
        return (index == 0 ? a.loginFragment : a.registerFragment).getView();
    }

    /**
     * Builds LoginAndRegistActivity with the given "code" extra, waits for the third-party page's
     * view and clicks one of its buttons, which the tests use to pick account, e-mail or a
     * provider's sign-in.
     */
    private static LoginAndRegistActivity openLogin(String code, int button) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginAndRegistActivity.class).putExtra("code", code);
        LoginAndRegistActivity a = Robolectric.buildActivity(LoginAndRegistActivity.class, intent).setup().get();
        idleUntil(() -> a.thirdLoginFragment.getView() != null);
        a.thirdLoginFragment.getView().findViewById(button).performClick();
        return a;
    }

    /** Sends a record as the app does and waits for its reply. */
    private static <T> T send(ApiRequest<T> input) {
        // Holds whatever the success callback delivers; the error callback throws AssertionError,
        // so a failed request fails the test.
        AtomicReference<T> reply = new AtomicReference<>();
        RequestManager.request(new ApiRequest2<>(false, input, reply::set, e -> { throw new AssertionError(e); }));
        idleUntil(() -> reply.get() != null);
        return reply.get();
    }

    /** The nick name of the user the stored access token belongs to. */
    private static String whoAmI() {
        // Sends UserInfoRecord with a null argument, so the reply depends on the login stored in
        // preferences; tests compare its nickName with the name they expect the server to use,
        // such as "fb f1" for the Facebook login.
        return send(UserInfoRecord.Input.buildInput(null)).result.nickName;
    }

    @Test
    public void registerNewNameLogsInAndTakenNameSaysSo() {
        LoginAndRegistActivity a = openLogin("1", R.id.ll_login_to_zhanghu);
        View reg = page(a, 1);
        // Fills and submits the register page with e-mail, nickname and password.
        type(reg, R.id.et_zhanghao, "ann@example.com");
        type(reg, R.id.et_nicheng, "Ann");
        type(reg, R.id.et_mima, "annpass123");
        reg.findViewById(R.id.bt_ok).performClick();
        // After registering, the login page is expected to carry the new e-mail in its account
        // field while the user is still logged out.
        View login = page(a, 0);
        idleUntil(() -> "ann@example.com".equals(((TextView) login.findViewById(R.id.et_zhanghao)).getText().toString()));
        assertFalse(UserAccountManager.isLoggedIn());

        // Submitting the login page must finish the activity with result code 1003, leave user_pwd
        // empty, store the nickname and make the server report that nickname for the stored token.
        login.findViewById(R.id.bt_ok).performClick();
        idleUntil(a::isFinishing);
        assertEquals(1003, shadowOf(a).getResultCode());
        assertTrue(UserAccountManager.isLoggedIn());
        assertEquals("", PrefUtil.getString("user_pwd"));
        assertEquals("Ann", PrefUtil.getString("login_nickname"));
        assertEquals("Ann", whoAmI());

        // A second registration with the same e-mail and another password, with no nickname typed,
        // is expected to end in the R.string.yonghuyizhuce toast.
        LoginAndRegistActivity b = openLogin("1", R.id.ll_login_to_zhanghu);
        View reg2 = page(b, 1);
        type(reg2, R.id.et_zhanghao, "ann@example.com");
        type(reg2, R.id.et_mima, "otherpass123");
        reg2.findViewById(R.id.bt_ok).performClick();
        idleUntil(() -> toastIs(R.string.yonghuyizhuce));
    }

    @Test
    public void accountLoginChecksItsFieldsAndShowsTheServerCodes() {
        // Registers bob through the request record first, so the table below can meet the errors
        // of an existing account.
        send(RegisterRecord.InputZhanghao.buildInput("bob@example.com", "bobpass123", "Bob", "bob@example.com"));
        LoginAndRegistActivity a = openLogin("0", R.id.ll_login_to_email);
        View login = page(a, 0);
        // Each row is account, password and expected toast id; for example the third row pairs the
        // registered address with the five-letter password "short" and expects
        // R.string.passwordxiaoyueight, and the fourth uses an address never registered and
        // expects R.string.zhanghaobcz.
        Object[][] cases = {{"", "x", R.string.namenoempty}, {"bob", "bobpass123", R.string.denglu_zhang_right},
                {"bob@example.com", "short", R.string.passwordxiaoyueight}, {"eve@example.com", "bobpass123", R.string.zhanghaobcz},
                {"bob@example.com", "wrongpass1", R.string.mimacuowu}};
        for (Object[] c : cases) {
            // Clearing the toast first means the wait below can only be met by a toast raised by
            // this row's click.
            ShadowToast.reset();
            type(login, R.id.et_zhanghao, (String) c[0]);
            type(login, R.id.et_mima, (String) c[1]);
            login.findViewById(R.id.bt_ok).performClick();
            idleUntil(() -> toastIs((Integer) c[2]));
        }
        // No row in the table may log in or close the screen.
        assertFalse(UserAccountManager.isLoggedIn());
        assertFalse(a.isFinishing());
    }

    /** Starts the sign-in of one provider on the third-party page and hands back what its SDK screen answers. */
    private static LoginAndRegistActivity signIn(int button) {
        LoginAndRegistActivity a = openLogin("0", button);
        // Takes the activity the provider button started for a result and answers it with
        // RESULT_OK and an empty intent; what the provider yields comes from the account queued
        // before the call.
        Intent sdk = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(sdk, Activity.RESULT_OK, new Intent());
        return a;
    }

    private static void assertStoredLogin(LoginAndRegistActivity a, String type, String nick, String serverNick) {
        // Waits for the screen to finish, then checks result code 1003, the stored account type
        // and nickname, and the server's nick name for the stored token.
        idleUntil(a::isFinishing);
        assertEquals(1003, shadowOf(a).getResultCode());
        assertEquals(type, PrefUtil.getString("user_account_type"));
        assertEquals(nick, PrefUtil.getString("login_nickname"));
        assertEquals(serverNick, whoAmI());
    }

    @Test
    public void eachThirdPartySignInStoresTheLoginFromTheServer() throws Exception {
        // Each block queues one account for its provider, signs in through that provider's button
        // and expects the server to name the user as type and provider id; the Twitter session
        // with user id 42, for instance, must come back as "twitter 42".
        com.facebook.login.LoginManager.setNextAccount(new com.facebook.AccessToken("app", "f1", "fb-token",
                new JSONObject().put("id", "f1").put("name", "Fay")));
        assertStoredLogin(signIn(R.id.ll_login_to_fb), "fb", "Fay", "fb f1");

        GoogleSignIn.setNextAccount(new GoogleSignInAccount("g1", "g-token", "gus@example.com", "Gus", "Gus", "G", null));
        assertStoredLogin(signIn(R.id.ll_login_to_google), "google", "Gus", "google g1");

        com.linecorp.linesdk.auth.LineLoginApi.setNextAccount("l1", "Lin", Uri.parse("http://img.host/l1.png"), "line-token");
        assertStoredLogin(signIn(R.id.ll_login_to_line), "line", "Lin", "line l1");

        User profile = new User();
        profile.name = "Tess";
        profile.profileImageUrl = "http://img.host/t.png";
        com.twitter.sdk.android.core.identity.TwitterAuthClient.setNextSession(new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret"), 42L, "tess", profile));
        assertStoredLogin(signIn(R.id.ll_login_to_twitter), "twitter", "Tess", "twitter 42");
    }

    @Test
    public void aCancelledSignInLeavesTheUserLoggedOut() {
        // No provider account is queued here, so each sign-in answered with RESULT_OK must end in
        // the R.string.loginfal toast with the user logged out and the screen still open.
        for (int button : new int[]{R.id.ll_login_to_fb, R.id.ll_login_to_google, R.id.ll_login_to_line, R.id.ll_login_to_twitter}) {
            ShadowToast.reset();
            LoginAndRegistActivity a = signIn(button);
            // Runs the posted main-looper work so the failure toast exists before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(str(R.string.loginfal), ShadowToast.getTextOfLatestToast());
            assertFalse(UserAccountManager.isLoggedIn());
            assertFalse(a.isFinishing());
        }
    }

    private static void storeLogin(String accessToken, String refreshToken, String userId) {
        // Writes the preferences the tests treat as a stored login; the account type written here
        // is always "zhanghao".
        PrefUtil.put("user_account_type", "zhanghao");
        PrefUtil.put("access_token", accessToken);
        PrefUtil.put("refresh_token", refreshToken);
        PrefUtil.put("login_userId", userId);
    }

    /** Registers a new account and stores its login as the account login does. */
    private static void loginAsNew(String name) {
        // Every account made here shares the password "secret123"; callers pass distinct names
        // such as "fan-user2-0" to "fan-user2-24".
        RegisterRecord r = send(RegisterRecord.Input.buildInput(name, "secret123"));
        storeLogin(r.accessToken, r.refreshToken, r.userId);
    }

    @Test
    public void isLoggedInAcceptsOnlyAStoredAccessToken() {
        // Account type, account name and a cared id alone are not enough: isLoggedIn and
        // isCared("10002") both stay false until access_token is set, then both turn true with
        // nothing else changed.
        PrefUtil.put("user_account_type", "over_sea");
        PrefUtil.put("user_account", "traveller1");
        UserAccountManager.updateCareIds(true, "10002");
        assertFalse(UserAccountManager.isLoggedIn());
        assertFalse(UserAccountManager.isCared("10002"));
        PrefUtil.put("access_token", "token");
        assertTrue(UserAccountManager.isLoggedIn());
        assertTrue(UserAccountManager.isCared("10002"));
    }

    @Test
    public void overSeaRegisterAndLoginFollowTheirRulesAndStoreALogin() {
        OverSeaRegisteActivity r = Robolectric.buildActivity(OverSeaRegisteActivity.class).setup().get();
        View root = r.getWindow().getDecorView();
        // The six-letter name "travel", with the password fields still empty, is rejected with
        // R.string.namexiaoyueight, and the toast is read at once, so this check runs on the click
        // itself.
        type(root, R.id.et_name, "travel");
        r.findViewById(R.id.tv_login).performClick();
        assertTrue(toastIs(R.string.namexiaoyueight));
        type(root, R.id.et_name, "traveller1");
        type(root, R.id.et_pwd, "password12");
        // Mismatched password fields give R.string.mimabuyizhi, again without waiting; once they
        // match, registering finishes the screen and stores a login with a session_id and an empty
        // user_pwd.
        type(root, R.id.et_pwd_again, "password13");
        r.findViewById(R.id.tv_login).performClick();
        assertTrue(toastIs(R.string.mimabuyizhi));
        type(root, R.id.et_pwd_again, "password12");
        r.findViewById(R.id.tv_login).performClick();
        idleUntil(r::isFinishing);
        assertTrue(UserAccountManager.isLoggedIn());
        assertFalse(PrefUtil.getString("session_id").isEmpty());
        assertEquals("", PrefUtil.getString("user_pwd"));
        assertEquals("traveller1", whoAmI());

        // Clearing access_token logs the new account out, so the login that follows must come from
        // OverSeaLoginActivity itself.
        PrefUtil.put("access_token", "");
        OverSeaLoginActivity l = Robolectric.buildActivity(OverSeaLoginActivity.class).setup().get();
        View login = l.getWindow().getDecorView();
        type(login, R.id.et_num, "traveller1");
        // A wrong password must give R.string.mimacuowu without finishing; the right one then
        // finishes the screen and logs in.
        type(login, R.id.et_pwd, "password99");
        l.findViewById(R.id.tv_login).performClick();
        idleUntil(() -> toastIs(R.string.mimacuowu));
        type(login, R.id.et_pwd, "password12");
        l.findViewById(R.id.tv_login).performClick();
        idleUntil(l::isFinishing);
        assertTrue(UserAccountManager.isLoggedIn());
        assertEquals("", PrefUtil.getString("user_pwd"));
    }

    @Test
    public void aRejectedTokenLogsInAgainAndTheRetrySucceeds() {
        // Stores a real login, then swaps its access token for one the server is expected to
        // reject.
        loginAsNew("retry-user");
        PrefUtil.put("access_token", "revoked");
        LastUpdateCartoonListRecord.Result comic = new LastUpdateCartoonListRecord.Result();
        comic.id = "659";
        comic.name = "Sky Harbor";
        comic.lzStatus = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartoonInfoAndCatalogActivity.class)
                .putExtra("result", comic).putExtra("chenren_code", 0);
        Activity a = Robolectric.buildActivity(CartoonInfoAndCatalogActivity.class, intent).setup().get();
        // The first tap on ll_add is expected to fail with R.string.caozuoshibagain while a new
        // access token replaces "revoked"; only the second tap, made with that token, gets
        // R.string.shoucangcg.
        a.findViewById(R.id.ll_add).performClick();
        idleUntil(() -> !"revoked".equals(PrefUtil.getString("access_token")));
        assertTrue(toastIs(R.string.caozuoshibagain));
        a.findViewById(R.id.ll_add).performClick();
        idleUntil(() -> toastIs(R.string.shoucangcg));
    }

    @Test
    public void theTokenRefreshMovesDateNoadToTheTokensVipExpiry() {
        // Logs in as "reader" and stores its tokens; the three refreshes below depend on the VIP
        // record sent between them, so their order matters.
        LoginNewRecord r = send(LoginNewRecord.Input.buildInput("reader", "reader123"));
        storeLogin(r.accessToken, r.refreshToken, r.userId);
        AtomicReference<Object> outcome = new AtomicReference<>();
        // Stores either the success result or the error code, so each wait ends on whichever
        // callback comes, and getAndSet(null) readies the next round.
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onSuccess(Object result) {
                outcome.set(result);
            }

            @Override
            public void onFailure(int errorCode) {
                outcome.set(errorCode);
            }
        };
        RecordRequests.refreshToken(RuntimeEnvironment.getApplication(), callback);
        idleUntil(() -> outcome.get() != null);
        // Before any VIP record is sent, a refresh reports 1003 and date_noad reads -1.
        assertEquals(1003, outcome.getAndSet(null));
        assertEquals(-1, PrefUtil.getLong("date_noad"));

        // After AdVipInfoRecord is sent, a refresh succeeds and date_noad must lie more than six
        // days (6 × 86,400,000 ms) past now.
        send(AdVipInfoRecord.Input.buildInput("app", 1));
        RecordRequests.refreshToken(RuntimeEnvironment.getApplication(), callback);
        idleUntil(() -> outcome.get() != null);
        assertEquals("success", outcome.getAndSet(null));
        long until = PrefUtil.getLong("date_noad");
        assertTrue(until > System.currentTimeMillis() + 6 * 86400000L);

        // A third refresh reports 1004 and leaves date_noad at the value the second one stored.
        RecordRequests.refreshToken(RuntimeEnvironment.getApplication(), callback);
        idleUntil(() -> outcome.get() != null);
        assertEquals(1004, outcome.get());
        assertEquals(until, PrefUtil.getLong("date_noad"));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly; it returns on the first match and gives false for a leaf without that text or an
     * empty group.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean textIs(Activity a, int id, String text) {
        return text.equals(((TextView) a.findViewById(id)).getText().toString());
    }

    @Test
    public void userPageShowsFansAndFollowingAndFollowChangesTheCount() {
        // With a fresh login, user 10002's page is expected to show 1 in tv_get_fensi and
        // tv_get_care, 0 in tv_get_good, and the account "Reader" in both the fans and following
        // lists.
        loginAsNew("fan-user1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("userId", "10002").putExtra("name", "Artist").putExtra("sex", "2");
        UserDetailActivity a = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        idleUntil(() -> textIs(a, R.id.tv_get_fensi, "1"));
        assertTrue(textIs(a, R.id.tv_get_care, "1"));
        assertTrue(textIs(a, R.id.tv_get_good, "0"));
        idleUntil(() -> shows(a.fensiFragment.getView(), "Reader") && shows(a.guanzhuFragment.getView(), "Reader"));

        // Tapping tv_care raises the fan count from 1 to 2 and marks 10002 as cared; a second tap
        // takes both back, so the button toggles.
        a.findViewById(R.id.tv_care).performClick();
        idleUntil(() -> textIs(a, R.id.tv_get_fensi, "2"));
        assertTrue(UserAccountManager.isCared("10002"));
        a.findViewById(R.id.tv_care).performClick();
        idleUntil(() -> textIs(a, R.id.tv_get_fensi, "1"));
        assertFalse(UserAccountManager.isCared("10002"));
        // Tapping iv_right1 raises tv_get_good from 0 to 1.
        a.findViewById(R.id.iv_right1).performClick();
        idleUntil(() -> textIs(a, R.id.tv_get_good, "1"));
    }
    @Test
    public void fansAndFollowingListsAreThoseOfThePageUserPagedByCursor() {
        // 10002 gets 26 fans and 25 followings
        List<String> fans = new ArrayList<>();
        // Each of 25 new accounts follows 10002 and is remembered by user id; with the one fan the
        // page already had, that gives the 26 in totals.
        for (int i = 0; i < 25; i++) {
            loginAsNew("fan-user2-" + i);
            send(CareRecord.Input.buildInput("10002", 1));
            fans.add(PrefUtil.getString("login_userId"));
        }
        // Logged in as the artist, the test follows 24 of the new accounts, which with the one
        // following already there gives the 25 in totals.
        login("artist", "artist123");
        for (String fan : fans.subList(0, 24)) {
            send(CareRecord.Input.buildInput(fan, 1));
        }
        // Views the page as yet another new account, so none of the counts includes the viewer.
        loginAsNew("fan-user2");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("userId", "10002").putExtra("name", "Artist").putExtra("sex", "2");
        UserDetailActivity user = Robolectric.buildActivity(UserDetailActivity.class, page).setup().get();
        // both lists are laid out whole, each with its "More" row
        idleUntil(() -> user.fensiFragment.getView().findViewById(R.id.tv_more) != null
                && user.guanzhuFragment.getView().findViewById(R.id.tv_more) != null);
        // Index 0 pairs the fans screen with 26, index 1 the following screen with 25.
        int[] totals = {26, 25};
        List<Class<? extends Activity>> screens = Arrays.asList(FenSiMoreActivity.class, GuanZhuMoreActivity.class);
        for (int k = 0; k < 2; k++) {
            (k == 0 ? user.fensiFragment : user.guanzhuFragment).getView().findViewById(R.id.tv_more).performClick();
            // The More row must open the matching screen and pass the page user's id as "id".
            Intent intent = shadowOf(user).getNextStartedActivity();
            assertEquals(screens.get(k).getName(), intent.getComponent().getClassName());
            assertEquals("10002", intent.getStringExtra("id"));
            Activity a = Robolectric.buildActivity(screens.get(k), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            GridView grid = a.findViewById(R.id.listview);
            // The first page holds 20 entries; one pull-up must load the rest, 6 fans or 5
            // followings, and a further pull must only raise R.string.zsmeiyoushuju with the count
            // unchanged.
            idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pull(a.findViewById(R.id.refreshLayout), true);
            int total = totals[k];
            idleUntil(() -> grid.getAdapter().getCount() == total);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ShadowToast.reset();
            pull(a.findViewById(R.id.refreshLayout), true);
            idleUntil(() -> toastIs(R.string.zsmeiyoushuju));
            assertEquals(total, grid.getAdapter().getCount());
        }
    }

    @Test
    public void feedbackIsSentAndClosesItsScreen() {
        Activity a = Robolectric.buildActivity(ViewActivity.class).setup().get();
        // Committing with an empty description gives R.string.noempty on the click itself; with
        // text, the screen finishes and shows R.string.tijiaochenggong.
        a.findViewById(R.id.tv_commit).performClick();
        assertTrue(toastIs(R.string.noempty));
        ((EditText) a.findViewById(R.id.et_desc)).setText("More comics please");
        a.findViewById(R.id.tv_commit).performClick();
        idleUntil(a::isFinishing);
        assertTrue(toastIs(R.string.tijiaochenggong));

        // a screen left before the reply arrives drops it
        ActivityController<ViewActivity> left = Robolectric.buildActivity(ViewActivity.class).setup();
        ((EditText) left.get().findViewById(R.id.et_desc)).setText("And more");
        left.get().findViewById(R.id.tv_commit).performClick();
        // After the destroy, the test idles through a second of wall-clock time so the reply comes
        // in while the screen is gone; it passes as long as nothing throws.
        left.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void autoLoginRefreshesTheTokenAndOpensThePushedCartoon() {
        loginAsNew("push-user");
        String before = PrefUtil.getString("access_token");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With a fresh login stored, autoLogin gets a host activity and an intent naming cartoon
        // 659; it must start CartoonInfoAndCatalogActivity with the record of "Sky Harbor" and
        // store a new access token.
        UserAccountManager.autoLogin(host, new Intent().putExtra("cartoonId", "659"));
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(CartoonInfoAndCatalogActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Sky Harbor", ((LastUpdateCartoonListRecord.Result) opened.getSerializableExtra("result")).name);
        assertNotEquals(before, PrefUtil.getString("access_token"));
    }
}
