/*
 * Exercises the adult section: how MainActivity leads into ChenRenMainActivity through the
 * back-key prompt or the home tile, what its tabs and linked lists load, and which preference
 * switches keep it closed. Screens are built with Robolectric, and the tests wait until list
 * adapters reach the expected counts, pulling the refresh layouts to load further pages. Listed
 * comics are checked by id: allHw takes ids starting with "900" as HW comics, and opening one must
 * pass chenren_code 1 to CartoonInfoAndCatalogActivity. The fragment and tab helpers find
 * fragments in the support fragment manager, by class or by the tab host's tag.
 */
package com.solnevex.wccomic.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.solnevex.wccomic.BannerAppService;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ServerTestBase;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.ui.cartoon.CartoonChenRenFragment;
import com.solnevex.wccomic.ui.mainFragment.TagCartoonFragment;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.wedjet.BottomTabHost;
import com.solnevex.wccomic.wedjet.viewflow.MyViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AdultSectionTest extends ServerTestBase {

    @Before
    public void grantStorage() {
        // MainActivity asks for it at start; granted, its dialog stays away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Looks inside the fragment's own view, so the fragment must already have one.
     */
    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /**
     * A list whose adapter is not set yet counts as 0, so waits can poll it before the first load.
     */
    private static int count(View adapterView) {
        ListAdapter adapter = (ListAdapter) ((AdapterView<?>) adapterView).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * True when every item's id starts with "900"; an empty adapter also gives true, so callers
     * check the count first.
     */
    private static boolean allHw(View adapterView) {
        ListAdapter adapter = (ListAdapter) ((AdapterView<?>) adapterView).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (!((LastUpdateCartoonListRecord.Result) adapter.getItem(i)).id.startsWith("900")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts rows of type CartoonChenRenFragment.HEAD_VIEW, one per loaded section: 1 after the
     * first page, 2 after one pull-up.
     */
    private static int sections(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            n += list.getAdapter().getItemViewType(i) == CartoonChenRenFragment.HEAD_VIEW ? 1 : 0;
        }
        return n;
    }

    /** The home tab's list once its own first page is in (the list is shared by every instance). */
    private static RecyclerView homeList(FragmentActivity section) {
        Fragment home = fragment(section, CartoonChenRenFragment.class);
        View refresh = view(home, R.id.refreshLayout);
        RecyclerView list = (RecyclerView) view(home, R.id.recycler_view);
        // Lets 300 ms of looper time pass, then waits for exactly one section and for the refresh
        // layout's first child to be back at translation 0, so a later pull starts from an unmoved
        // layout.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> sections(list) == 1 && ((ViewGroup) refresh).getChildAt(0).getTranslationY() == 0);
        return list;
    }

    private static void assertStarted(Class<?> cls, Intent started) {
        // Compares class names and turns a missing intent into null, so a failure reports the
        // mismatch instead of throwing NullPointerException.
        assertEquals(cls.getName(), started == null ? null : started.getComponent().getClassName());
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns once MainActivity's start has stored is_adult as true.
        waitFor(() -> PrefUtil.getBoolean("is_adult"));
        return main;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // Returns the first fragment of that class; when none matches it throws AssertionError
        // naming the class.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getName());
    }

    private static Fragment tab(FragmentActivity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.tabhost)).getChildAt(index).performClick();
        // After the click and an idle, the fragment is found by BottomTabHost.TAB_INDEX_KEY plus
        // the index and must be visible.
        shadowOf(getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(BottomTabHost.TAB_INDEX_KEY + index);
        assertTrue(fragment.isVisible());
        return fragment;
    }

    @Test
    public void backKeyPromptLeadsIntoTheSectionWhoseTabsPageAndOpenComicsInHwMode() {
        MainActivity main = startMain();
        // The back key must show a dialog whose confirm button starts ChenRenMainActivity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        Intent entry = shadowOf(main).getNextStartedActivity();
        assertStarted(ChenRenMainActivity.class, entry);

        FragmentActivity section = Robolectric.buildActivity(ChenRenMainActivity.class, entry).setup().get();
        // home tab: a section per pull-up (s2, then s3)
        tab(section, 0);
        RecyclerView home = homeList(section);
        pull(view(fragment(section, CartoonChenRenFragment.class), R.id.refreshLayout), true);
        waitFor(() -> sections(home) == 2);
        // column tab: the HW comics of all states
        RecyclerView column = (RecyclerView) view(tab(section, 1), R.id.recycler_view);
        // The column tab must list 4 items.
        waitFor(() -> column.getAdapter().getItemCount() == 4);
        // gold and VIP zones: each pull-up adds another HW batch of the zone's tag
        for (int i = 2; i <= 3; i++) {
            Fragment zone = tab(section, i);
            View list = view(zone, R.id.listview);
            waitFor(() -> count(list) == 3);
            pull(view(zone, R.id.refreshLayout), true);
            waitFor(() -> count(list) == 6);
            assertTrue(allHw(list));
        }
        AdapterView<?> vipList = (AdapterView<?>) view(tab(section, 3), R.id.listview);
        // Clicking the first VIP item must open the detail with chenren_code 1 and a comic whose
        // id starts with "900".
        vipList.performItemClick(null, 0, 0);
        Intent detail = shadowOf(section).getNextStartedActivity();
        assertStarted(CartoonInfoAndCatalogActivity.class, detail);
        assertEquals(1, detail.getIntExtra("chenren_code", 0));
        assertTrue(((LastUpdateCartoonListRecord.Result) detail.getSerializableExtra("result")).id.startsWith("900"));
    }

    @Test
    public void switchesAndConsentKeepTheSectionClosed() {
        MainActivity main = startMain();
        // The tile may only appear once MainActivity has laid out its feed, so the test waits for
        // it.
        waitFor(() -> main.findViewById(R.id.chengren) != null);
        // the home feed's tile asks for consent; declining opens nothing
        View tile = main.findViewById(R.id.chengren);
        assertEquals(View.VISIBLE, tile.getVisibility());
        tile.performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.bt_cancel).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // an account of the over_sea kind is sent to sign in instead
        PrefUtil.put("user_account_type", "over_sea");
        tile.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertStarted(LoginAndRegistActivity.class, shadowOf(main).getNextStartedActivity());
        // with "don't remind" ticked, the consent is stored and the next tap goes straight in
        PrefUtil.put("user_account_type", "google");
        tile.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.tv_check).performClick();
        again.findViewById(R.id.bt_ok).performClick();
        assertTrue(PrefUtil.getBoolean("isshow_18"));
        assertStarted(ChenRenMainActivity.class, shadowOf(main).getNextStartedActivity());
        // The second tap needs no confirm click to start the section again.
        tile.performClick();
        assertStarted(ChenRenMainActivity.class, shadowOf(main).getNextStartedActivity());

        // switch 18 off: the back key only asks to press again
        PrefUtil.put("switch_18", false);
        Dialog last = ShadowDialog.getLatestDialog();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Comparing by identity with the dialog recorded before the key press shows that no new
        // dialog was created.
        assertTrue(ShadowDialog.getLatestDialog() == last);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void detailCellOpensTheSectionOnlyWithItsSwitch() {
        for (boolean on : new boolean[]{true, false}) {
            // Runs once with switch_xiangqing_18 on and once off, each time on a fresh detail
            // screen for comic 659.
            PrefUtil.put("switch_xiangqing_18", on);
            LastUpdateCartoonListRecord.Result comic = new LastUpdateCartoonListRecord.Result();
            comic.id = "659";
            comic.name = "Sky Harbor";
            comic.author = "Mina Sato";
            comic.lzStatus = "1";
            comic.label = "Adventure";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartoonInfoAndCatalogActivity.class)
                    .putExtra("result", comic).putExtra("chenren_code", 0);
            Activity detail = Robolectric.buildActivity(CartoonInfoAndCatalogActivity.class, intent).setup().get();
            // The user row fills after the screen is set up, so the wait reads the RecyclerView
            // until it has a child.
            waitFor(() -> {
                RecyclerView users = detail.findViewById(R.id.recycle_view_user);
                return users != null && users.getChildCount() > 0;
            });
            RecyclerView users = detail.findViewById(R.id.recycle_view_user);
            users.getChildAt(0).findViewById(R.id.iv_head).performClick();
            Intent next = shadowOf(detail).getNextStartedActivity();
            if (on) {
                assertStarted(ChenRenViewPageActivity.class, next);
            } else {
                // With the switch off, any other started activity, or none, passes.
                assertFalse(next != null && next.getComponent().getClassName().equals(ChenRenViewPageActivity.class.getName()));
            }
        }
    }

    @Test
    public void bannersNeedIsAdultAndTheGrantedStorageStartsThePromotedDownload() {
        // Without is_adult the section still loads its home list but sets no banner adapter.
        FragmentActivity closed = Robolectric.buildActivity(ChenRenMainActivity.class).setup().get();
        homeList(closed);
        assertNull(((MyViewFlow) closed.findViewById(R.id.viewflow)).getAdapter());

        // Storage is denied again after the @Before grant, so the banner path must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefUtil.put("is_adult", true);
        FragmentActivity section = Robolectric.buildActivity(ChenRenMainActivity.class).setup().get();
        MyViewFlow banners = section.findViewById(R.id.viewflow);
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        // Clicking the second banner and confirming must ask for WRITE_EXTERNAL_STORAGE; answering
        // with request code 1 and PERMISSION_GRANTED must start BannerAppService with the promoted
        // package in "pkg".
        banners.performItemClick(null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        String[] asked = shadowOf(section).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        section.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BannerAppService.class.getName(), download.getComponent().getClassName());
        assertEquals("com.example.starreader", download.getStringExtra("pkg"));
    }

    @Test
    public void sectionLinksOpenTheHwListsAndLoadMoreStaysHw() {
        FragmentActivity section = Robolectric.buildActivity(ChenRenMainActivity.class).setup().get();
        // The rank link must open RankChenRenActivity, whose list fills with 4 entries.
        waitFor(() -> section.findViewById(R.id.ll_rank) != null);
        section.findViewById(R.id.ll_rank).performClick();
        Intent rank = shadowOf(section).getNextStartedActivity();
        assertStarted(RankChenRenActivity.class, rank);
        Activity ranks = Robolectric.buildActivity(RankChenRenActivity.class, rank).setup().get();
        waitFor(() -> count(ranks.findViewById(R.id.listview)) == 4);

        // The hot link passes code 1 to BiaoQianActivity, whose list holds 2 entries and 4 after
        // one pull-up, all HW.
        section.findViewById(R.id.ll_hot).performClick();
        Intent hot = shadowOf(section).getNextStartedActivity();
        assertEquals(1, hot.getIntExtra("code", 0));
        Activity tagList = Robolectric.buildActivity(BiaoQianActivity.class, hot).setup().get();
        View list = tagList.findViewById(R.id.listview);
        waitFor(() -> count(list) == 2);
        pull(tagList.findViewById(R.id.refreshLayout), true);
        waitFor(() -> count(list) == 4);
        assertTrue(allHw(list));

        // the detail page's way in: the "yy" tag grid, then the latest HW updates
        FragmentActivity pages = Robolectric.buildActivity(ChenRenViewPageActivity.class).setup().get();
        Fragment yy = fragment(pages, TagCartoonFragment.class);
        View grid = view(yy, R.id.listview);
        // The grid holds 2 entries and 4 after one pull-up, all HW.
        waitFor(() -> count(grid) == 2);
        pull(view(yy, R.id.refreshLayout), true);
        waitFor(() -> count(grid) == 4);
        assertTrue(allHw(grid));
    }

    @Test
    public void latestHwListPagesAndOpensComicsInHwMode() {
        // The latest HW list holds 4 comics at once: a pull-up only raises R.string.zsmeiyoushuju
        // and leaves 4, and tapping the first opens the detail with chenren_code 1.
        Activity latest = Robolectric.buildActivity(ChenRenListActivity.class).setup().get();
        AdapterView<?> grid = latest.findViewById(R.id.listview);
        waitFor(() -> count(grid) == 4);
        pull(latest.findViewById(R.id.refreshLayout), true);
        String none = latest.getString(R.string.zsmeiyoushuju);
        waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, count(grid));
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(latest).getNextStartedActivity();
        assertStarted(CartoonInfoAndCatalogActivity.class, detail);
        assertEquals(1, detail.getIntExtra("chenren_code", 0));
    }
}
