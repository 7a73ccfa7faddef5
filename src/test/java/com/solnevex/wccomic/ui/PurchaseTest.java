/*
 * Drives the charge, points and VIP screens under Robolectric against the test server, and checks
 * that payments the server does not confirm leave the balance and VIP state unchanged. openCharge
 * and payAndExpectFailure are shared steps: the first waits for the price to load, and the second
 * clicks pay and waits for the failure toast. The retry test points the app at an unreachable
 * address through the wccomic.server system property and restores it mid-test, so the order of
 * those two setProperty calls matters. retryOffered reads the latest dialog to tell whether the
 * access-failure retry prompt is up.
 */
package com.solnevex.wccomic.ui;

import static com.solnevex.wccomic.ui.PointsTest.openPoints;
import static com.solnevex.wccomic.ui.PointsTest.text;
import static com.solnevex.wccomic.ui.PointsTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.braintreepayments.api.PayPal;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ServerTestBase;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.model.record.LoginNewRecord;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.RecordRequests;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class PurchaseTest extends ServerTestBase {

    /**
     * Returns only once the pay button reads the zhifu string followed by 0.99, which shows the
     * price has loaded, so later clicks act on a loaded screen.
     */
    static ChargeActivity openCharge() {
        ChargeActivity c = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        idleUntil(() -> text(c, R.id.vip_bottom_tv).equals(c.getString(R.string.zhifu) + "0.99"));
        return c;
    }

    static void payAndExpectFailure(ChargeActivity c) {
        // Clears earlier toasts first; otherwise a charge_fail toast from a previous attempt would
        // satisfy the wait at once.
        ShadowToast.reset();
        c.findViewById(R.id.vip_bottom_tv).performClick();
        idleUntil(() -> toasted(c.getString(R.string.charge_fail)));
    }

    @Test
    public void coinPurchasesWithoutAPaymentEndUnpaid() {
        login("reader", "reader123");
        // This preference turns on the PayPal row checked below, and setting it false at the end
        // hides the row on a fresh charge screen.
        PrefUtil.put("switch_pay_88", true);
        ChargeActivity c = openCharge();
        assertEquals("500", text(c, R.id.my_jifen));
        assertEquals(View.VISIBLE, c.findViewById(R.id.paypal_rl).getVisibility());
        // There are four attempts: with no purchase, with a Google Play purchase, with PayPal
        // chosen but no nonce, and with PayPal and a nonce; each must end with the failure toast.
        payAndExpectFailure(c);
        // a purchase that the server's verification reports unpaid is not consumed and pays nothing
        BillingClient.setPurchase(new Purchase("GPA.1", "coins_100", "token-1", ""));
        payAndExpectFailure(c);
        c.findViewById(R.id.tv_paypal).performClick();
        payAndExpectFailure(c);
        PayPal.setNextNonce("nonce-1");
        payAndExpectFailure(c);
        // The balance is still the 500 shown before any attempt.
        assertEquals("500", text(c, R.id.my_jifen));

        PrefUtil.put("switch_pay_88", false);
        assertEquals(View.GONE, openCharge().findViewById(R.id.paypal_rl).getVisibility());
    }

    @Test
    public void aPaymentTheServerCannotConfirmIsPolledThenOffersARetry() {
        login("reader", "reader123");
        // Fetches the gold info first so the app holds a cached balance for the later confirmation
        // check, and waits for it before the charge screen opens.
        boolean[] gold = new boolean[1];
        RecordRequests.requestGoldInfo(RuntimeEnvironment.getApplication(), new ActionCallback() {
            public void onSuccess(Object result) {
                gold[0] = true;
            }

            public void onFailure(int errorCode) {
            }
        });
        idleUntil(() -> gold[0]);
        ChargeActivity c = openCharge();
        BillingClient.setPurchase(new Purchase("GPA.2", "coins_100", "token-2", ""));
        // Points the app at port 1 on the loopback address, where no server is expected to listen,
        // so the payment confirmation fails to connect and the retry prompt appears.
        System.setProperty("wccomic.server", "http://127.0.0.1:1");
        c.findViewById(R.id.vip_bottom_tv).performClick();
        waitFor(PurchaseTest::retryOffered);
        // Restored before the retry is clicked, so the second attempt reaches the test server.
        System.setProperty("wccomic.server", server.baseUrl());
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.bt_ok).performClick();
        // reachable now, but the server's balance is no more than the cached one: not confirmed
        waitFor(() -> ShadowDialog.getLatestDialog() != first && retryOffered());
        ShadowToast.reset();
        // Declining the second prompt ends the payment: the failure toast shows and the balance
        // stays at 500.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        assertEquals(c.getString(R.string.charge_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("500", text(c, R.id.my_jifen));
    }

    static boolean retryOffered() {
        Dialog d = ShadowDialog.getLatestDialog();
        // t is null when there is no dialog or no description view; a prompt counts as the retry
        // offer only while it is showing with the fangwenshibai text.
        TextView t = d == null ? null : d.findViewById(R.id.tv_description);
        return d.isShowing() && t != null && t.getText().toString().equals(d.getContext().getString(R.string.fangwenshibai));
    }

    @Test
    public void theVipButtonOfAPointsPageThatFailedToLoadDoesNothing() {
        // With the server stopped, the points page cannot load; the wait lasts until its loading
        // dialog closes.
        server.stop();
        JiFenActivity a = Robolectric.buildActivity(JiFenActivity.class).setup().get();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.tv_tab3).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.vip_bottom_ll).getVisibility());
        // The click is the check itself: the test fails only if it throws.
        a.findViewById(R.id.vip_bottom_tv).performClick();
    }

    @Test
    public void aVipPurchaseOrCheckSendsALoggedOutUserToLogIn() {
        LoginNewRecord r = login("reader", "reader123");
        // Empty tokens with the session id kept make the app treat the user as logged out.
        PrefUtil.put("access_token", "");
        PrefUtil.put("refresh_token", "");
        PrefUtil.put("session_id", r.result.sessionId);
        JiFenActivity a = openPoints(2);
        View page = a.vipFragment2.getView();
        GridView grid = page.findViewById(R.id.recycler_view);
        // Waits for the two VIP offers so that the query and pay buttons act on a loaded page.
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        page.findViewById(R.id.query_tv).performClick();
        assertEquals(LoginAndRegistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.vip_bottom_tv).performClick();
        assertEquals(LoginAndRegistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The logged-out pay click left no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // logged in, the VIP purchase goes to Google Play, which ends unpaid without a purchase
        PrefUtil.put("access_token", r.accessToken);
        ShadowToast.reset();
        a.findViewById(R.id.vip_bottom_tv).performClick();
        idleUntil(() -> toasted(a.getString(R.string.charge_fail)));
        // The VIP label still reads vip_user_no after the failed purchase.
        assertEquals(a.getString(R.string.vip_user_no), text(a, R.id.vip_type));
    }
}
