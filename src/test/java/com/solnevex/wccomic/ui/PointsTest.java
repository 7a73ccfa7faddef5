/*
 * Robolectric tests for the points screens: the daily sign claim, ad-watching tasks, buying no-ad
 * VIP with coins, and the rules NoAdVipUtils and GiftDialog apply to stored gold info. openPoints
 * opens JiFenActivity on tab "pos" and waits for that tab's fragment view. Checks then read the
 * coin total in tv_get_good, toasts, PrefUtil values and JiFenDao's gain and pay records.
 * MobileAds.setFill turns ad fill on for a test, and the @After resets it so later tests get no ad
 * fill.
 */
package com.solnevex.wccomic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ServerTestBase;
import com.solnevex.wccomic.db.dao.JiFenDao;
import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.util.GiftDialog;
import com.solnevex.wccomic.util.NoAdVipUtils;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.util.TimeUtil;
import com.solnevex.wccomic.util.json.GsonHolder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PointsTest extends ServerTestBase {

    @After
    public void noAds() {
        // Resets ad fill after every test, so one that turned it on does not affect the next.
        MobileAds.setFill(false);
    }

    static JiFenActivity openPoints(int pos) {
        JiFenActivity a = Robolectric.buildActivity(JiFenActivity.class, new Intent().putExtra("pos", pos)).setup().get();
        // Waits for the fragment matching pos: 2 the VIP tab, 1 the coin tab, anything else the
        // task tab; taskFragment2 is checked first so the others are not read before the fragments
        // are set.
        idleUntil(() -> a.taskFragment2 != null && (pos == 2 ? a.vipFragment2 : pos == 1 ? a.coinFragment2 : a.taskFragment2).getView() != null);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean toasted(String s) {
        return s.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * getDeclaredField only finds fields declared on c itself, not inherited ones, and throws
     * NoSuchFieldException otherwise.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Unlike BrowseTest.texts, a TextView's children are not walked; texts are collected
     * depth-first in child order.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void signClaimAddsItsCoinsOnceAndTheHistoryShowsThem() {
        login("reader", "reader123");
        JiFenActivity a = openPoints(0);
        // The account starts with 500 coins and no VIP.
        assertEquals("500", text(a, R.id.tv_get_good));
        assertEquals(a.getString(R.string.vip_user_no), text(a, R.id.vip_type));
        a.findViewById(R.id.btn_lingqu).performClick();
        // The claim adds 5 coins, 500 to 505; a second claim the same day toasts lingqu_fail and
        // leaves the total at 505.
        idleUntil(() -> "505".equals(text(a, R.id.tv_get_good)));
        assertEquals(a.getString(R.string.coin_hasget_today), text(a, R.id.btn_lingqu));
        a.findViewById(R.id.btn_lingqu).performClick();
        idleUntil(() -> toasted(a.getString(R.string.lingqu_fail)));
        assertEquals("505", text(a, R.id.tv_get_good));

        a.findViewById(R.id.myjifen_ll).performClick();
        // The history is started for a result, so it is read with getNextStartedActivityForResult.
        Intent history = shadowOf(a).getNextStartedActivityForResult().intent;
        JiFenMingxiActivity h = Robolectric.buildActivity(JiFenMingxiActivity.class, history).setup().get();
        idleUntil(() -> h.firstFragment != null && h.firstFragment.getView() != null
                && texts(h.firstFragment.getView()).contains("+5"));
        assertEquals("505", text(h, R.id.my_jifen));
        assertTrue(texts(h.firstFragment.getView()).contains(a.getString(R.string.jifen_qiandao)));
    }

    @Test
    public void aClaimAnsweredAfterThePointsScreenIsLeftIsStillRecorded() {
        login("reader", "reader123");
        // The controller is kept so the screen can be destroyed right after the claim.
        ActivityController<JiFenActivity> c = Robolectric.buildActivity(JiFenActivity.class, new Intent().putExtra("pos", 0)).setup();
        JiFenActivity a = c.get();
        idleUntil(() -> a.taskFragment2 != null && a.taskFragment2.getView() != null);
        a.findViewById(R.id.btn_lingqu).performClick();
        // Destroyed before the claim's reply arrives; the reply must still add one gain record and
        // store today's date under qian_current_day plus the user id.
        c.pause().stop().destroy();
        idleUntil(() -> new JiFenDao(a).getGainRecords().size() == 1);
        assertEquals(TimeUtil.today(), PrefUtil.getString("qian_current_day" + PrefUtil.getString("login_userId")));
    }

    @Test
    public void aLoadedAdClosedPaysTheAdTaskWithinItsSpacingAndLimit() throws Exception {
        // With fill on, the ad loads, so watching it can be paid.
        MobileAds.setFill(true);
        login("reader", "reader123");
        JiFenActivity a = openPoints(0);
        a.findViewById(R.id.btn_lingqu).performClick();
        idleUntil(() -> "505".equals(text(a, R.id.tv_get_good)));

        a.findViewById(R.id.kanguanggao_ll).performClick();
        // A watched ad pays 10 coins, 505 to 515, and shows progress (1/5); an immediate second
        // tap falls inside the spacing and toasts wait.
        idleUntil(() -> "515".equals(text(a, R.id.tv_get_good)));
        assertEquals("(1/5)", text(a, R.id.kanguangao_finish));
        a.findViewById(R.id.kanguanggao_ll).performClick();
        idleUntil(() -> toasted(a.getString(R.string.wait)));

        // the user taps the ad while it shows: the click-ad task pays too, and the next reward keeps it
        ((AdListener) field(field(a, JiFenActivity.class, "interstitialAd"), InterstitialAd.class, "listener")).onAdClicked();
        idleUntil(() -> "520".equals(text(a, R.id.tv_get_good)));
        for (int i = 2; i <= 5; i++) {
            // Resetting current_times to 0 lets each following ad pass the spacing check; with 10
            // coins per ad the total is 510 + 10i, for example 530 at i = 2 and 560 at i = 5.
            PrefUtil.put("current_times", 0L);
            a.findViewById(R.id.kanguanggao_ll).performClick();
            String paid = (510 + 10 * i) + "";
            idleUntil(() -> paid.equals(text(a, R.id.tv_get_good)));
        }
        PrefUtil.put("current_times", 0L);
        // A sixth ad is over the limit of five: it toasts lingqu_fail, the total stays 560 and the
        // task shows as finished.
        a.findViewById(R.id.kanguanggao_ll).performClick();
        idleUntil(() -> toasted(a.getString(R.string.lingqu_fail)));
        assertEquals("560", text(a, R.id.tv_get_good));
        assertEquals("(5/5)", text(a, R.id.kanguangao_finish));
        assertEquals(a.getString(R.string.hasfinish), text(a, R.id.kanguanggao_tv));

        a.findViewById(R.id.kanshipin_ll).performClick();
        // The video task pays 10, 560 to 570; the 8 gain records are 1 sign, 5 ads, 1 ad click and
        // 1 video.
        idleUntil(() -> "570".equals(text(a, R.id.tv_get_good)));
        assertEquals(8, new JiFenDao(a).getGainRecords().size());
    }

    @Test
    public void vipWithCoinsMovesTheNoAdDateAndSpendsTheCoinsButNotTooFew() {
        login("reader", "reader123");
        JiFenActivity a = openPoints(1);
        ListView list = a.coinFragment2.getView().findViewById(R.id.listview);
        idleUntil(() -> list.getChildCount() == 2);
        assertFalse(NoAdVipUtils.isNoAdActive());
        // The first option costs 100 coins, 500 to 400, and turns no-ad on.
        list.getChildAt(0).findViewById(R.id.vip_tv_1).performClick();
        idleUntil(() -> "400".equals(text(a, R.id.tv_get_good)));
        assertTrue(NoAdVipUtils.isNoAdActive());
        // the tasks page and this one both change the stored record: neither undoes the other
        a.findViewById(R.id.btn_lingqu).performClick();
        // Signing adds 5, 400 to 405; the second option then costs 300, leaving 105.
        idleUntil(() -> "405".equals(text(a, R.id.tv_get_good)));
        list.getChildAt(1).findViewById(R.id.vip_tv_1).performClick();
        idleUntil(() -> "105".equals(text(a, R.id.tv_get_good)));
        GoldInfoRecord g = GsonHolder.getGson().fromJson(PrefUtil.getString("gold_info"), GoldInfoRecord.class);
        // Together, the two purchases leave 37 days until the expiry date stored in gold_info.
        assertEquals(37, TimeUtil.getRemainDays(NoAdVipUtils.parseDateToMillis(g.taskProgress.noAdVipExipreDate, "yyyy-MM-dd HH:mm:ss")));
        assertEquals(2, new JiFenDao(a).getPayRecords().size());
        // the header's days come from date_noad, which the VIP page's query takes from the refreshed token
        a.findViewById(R.id.tv_tab3).performClick();
        idleUntil(() -> a.vipFragment2.getView() != null);
        a.vipFragment2.getView().findViewById(R.id.query_tv).performClick();
        // The header shows the day count with the day suffix once the query has run.
        idleUntil(() -> ("37" + a.getString(R.string.day)).equals(text(a, R.id.vip_type)));

        // This account has 0 coins, so a purchase is refused at once.
        login("artist", "artist123");
        JiFenActivity b = openPoints(1);
        ListView list2 = b.coinFragment2.getView().findViewById(R.id.listview);
        idleUntil(() -> list2.getChildCount() == 2);
        list2.getChildAt(0).findViewById(R.id.vip_tv_1).performClick();
        // Checked without waiting: the coin_count toast appears on the click itself, the total
        // stays 0 and no pay record is added.
        assertTrue(toasted(b.getString(R.string.coin_count)));
        assertEquals("0", text(b, R.id.tv_get_good));
        assertEquals(2, new JiFenDao(b).getPayRecords().size());
    }

    @Test
    public void noAdDateAndSignCycleRules() {
        // Milliseconds in one day.
        long day = 86400000L;
        // Gold info with a 7-day sign streak, an expiry date long past, a watch-ad limit of -1 and
        // a 7-day sign reward table.
        GoldInfoRecord g = GsonHolder.getGson().fromJson("{\"code\":1000,\"taskProgress\":{\"signCount\":7,\"noAdVipExipreDate\":\"2000-01-01 00:00:00\"},"
                + "\"taskConfig\":{\"watchAdTimeslimit\":-1,\"signConfig\":{\"1\":5,\"2\":5,\"3\":10,\"4\":10,\"5\":15,\"6\":15,\"7\":30}}}", GoldInfoRecord.class);
        PrefUtil.put("gold_info", GsonHolder.getGson().toJson(g));
        PrefUtil.put("date_noad", System.currentTimeMillis() - 1000);
        // date_noad one second in the past and a past expiry give no no-ad; a limit of -1 counts
        // as no watch-ad limit.
        assertFalse(NoAdVipUtils.isNoAdActive());
        assertFalse(NoAdVipUtils.hasWatchAdTimeLimit());
        // A date_noad three days ahead makes isNoAdByDate true on its own.
        PrefUtil.put("date_noad", System.currentTimeMillis() + 3 * day);
        assertTrue(NoAdVipUtils.isNoAdByDate());
        PrefUtil.put("date_noad", 0L);
        // Replacing the leading 4-digit year with 2999 keeps the date format but puts the expiry
        // in the future; a limit of 0 counts as having a watch-ad limit.
        g.taskProgress.noAdVipExipreDate = TimeUtil.getCurrentTime().replaceFirst("^\\d{4}", "2999");
        g.taskConfig.watchAdTimeslimit = 0;
        PrefUtil.put("gold_info", GsonHolder.getGson().toJson(g));
        assertTrue(NoAdVipUtils.isNoAdActive());
        assertTrue(NoAdVipUtils.hasWatchAdTimeLimit());

        // the day after a 7-day streak, the gift dialog offers day 1's coins again
        Activity host = Robolectric.setupActivity(Activity.class);
        new GiftDialog().show(host, v -> { });
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok);
        // With signCount 7 the dialog offers day 1's reward again, 5 coins from the table.
        assertEquals(String.format(host.getString(R.string.fuli_lingqu), "5"), ok.getText().toString());
    }
}
