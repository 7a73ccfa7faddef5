/*
 * Exercises the home screen's shelf tabs, the reading history and a user's favourites list through
 * Robolectric, against the test server and the local databases. Every activity goes through start,
 * which keeps its controller so that destroyActivities can tear it down after the test and
 * returnTo can pause and resume it to simulate coming back. openPage and read put a comic on the
 * shelf the way a user would: they load its info, open its page, then open the reader until a read
 * position is stored. cell and names build each grid item afresh from the adapter and skip items
 * whose name is hidden, and favouriteIds asks the server directly so tests can compare both sides.
 */
package com.solnevex.wccomic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ServerTestBase;
import com.solnevex.wccomic.base.BaseApplication;
import com.solnevex.wccomic.db.dao.CollectDao;
import com.solnevex.wccomic.db.dao.RackDao;
import com.solnevex.wccomic.db.dao.ReadPositionDao;
import com.solnevex.wccomic.model.CartoonPicItem;
import com.solnevex.wccomic.model.record.CollectListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.util.CartoonSeeder;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.wedjet.BottomTabHost;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favourites shelf, its badges and edit mode, the other shelf tabs and the reading history. */
public class ShelfTest extends ServerTestBase {
    /**
     * Holds the controllers of every activity started through start, in start order;
     * destroyActivities and returnTo both walk this list.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<?> c : started) {
            // Runs each activity to destroyed so none carries over into the next test.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void favouriteFromPageShowsOnShelfWithBadgeAndEditModeDeletesIt() {
        login("reader", "reader123");
        CartoonInfoAndCatalogActivity page = openPage("39685", 0);
        // Toggles the favourite on the comic's page; the wait checks the local favourites table.
        page.findViewById(R.id.iv_right1).performClick();
        idleUntil(() -> new CollectDao(page).isCollected("39685"));
        read(page, "39685");
        // A new chapter on the server after reading gives the shelf one unread chapter to badge.
        server.addChapter("39685");

        MainActivity main = startMain(2);
        AdapterView<?> grid = grid(main, 2);
        // The count view is checked only once it is visible, since it can appear after the cell
        // itself does.
        idleUntil(() -> cell(grid, "Iron Lantern") != null
                && cell(grid, "Iron Lantern").findViewById(R.id.tv_count).getVisibility() == View.VISIBLE);
        View cell = cell(grid, "Iron Lantern");
        assertEquals("1", text(cell, R.id.tv_count));
        // The latest-chapter line ends with Chapter 4, the chapter just added.
        assertTrue(text(cell, R.id.tv_num).endsWith("Chapter 4"));

        // A long press enters edit mode, in which the edit bar replaces the bottom tab bar.
        cell.findViewById(R.id.ll_root).performLongClick();
        ViewGroup bar = main.findViewById(R.id.local_tabhost);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabhost).getVisibility());
        // In edit mode a click selects the cell instead of opening the comic, and the bar's first
        // child then deletes the selection.
        cell.findViewById(R.id.ll_root).performClick();
        ShadowToast.reset();
        bar.getChildAt(0).performClick();

        idleUntil(() -> cell(grid, "Iron Lantern") == null);
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast()); // the favourites tab that isn't edited stays quiet
        // The deletion reaches both the local table and the server, and it leaves the other
        // favourite, 659, in place.
        assertTrue(!new CollectDao(main).isCollected("39685"));
        assertTrue(!favouriteIds().contains("39685"));
        assertTrue(favouriteIds().contains("659"));
    }

    @Test
    public void badgeCountsChaptersAboveTheStoredTotalCappedAtTenPlus() {
        login("reader", "reader123");
        CollectDao collects = new CollectDao(BaseApplication.getAppContext());
        ReadPositionDao positions = new ReadPositionDao(BaseApplication.getAppContext());
        // Read up to chapter 1 of the adult-section favourite and chapter 2 of the other.
        collects.addCollect(new CollectListRecord.Result("90001", "Night Garden", "cover5.png", "Chapter 1", 1, 1));
        positions.insert(new CartoonPicItem("90001", "9000101", "Chapter 1", "", 1, 1, 3, "1", 1));
        collects.addCollect(new CollectListRecord.Result("39291", "Paper Kingdom", "cover4.png", "Chapter 2", 2, 0));
        positions.insert(new CartoonPicItem("39291", "3929102", "Chapter 2", "", 2, 1, 3, "2", 0));
        collects.addCollect(new CollectListRecord.Result("757", "Tide Runner", "cover8.png", "Chapter 1", 1, 0));
        // Ten new chapters for Night Garden make its badge read 10+.
        for (int i = 0; i < 10; i++) {
            server.addChapter("90001");
        }

        MainActivity main = startMain(2);
        AdapterView<?> grid = grid(main, 2);
        idleUntil(() -> cell(grid, "Night Garden") != null && "10+".equals(text(cell(grid, "Night Garden"), R.id.tv_count)));
        assertEquals("1", text(cell(grid, "Paper Kingdom"), R.id.tv_count));
        // No read position: no badge, though chapters came out since.
        assertEquals(View.GONE, cell(grid, "Tide Runner").findViewById(R.id.tv_count).getVisibility());
        // 13 is the total the shelf took from the server, and the favourite's stored total is
        // asserted to match it after the comic is opened.
        assertEquals(13, PrefUtil.getInt("shujia90001"));

        // Opening it takes the new total, so the badge is gone on return.
        cell(grid, "Night Garden").findViewById(R.id.ll_root).performClick();
        // The detail page opens asynchronously, so the test waits for the intent before taking it.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CartoonInfoAndCatalogActivity.class.getName(), detail.getComponent().getClassName());
        // The adult-section favourite's flag travels on as chenren_code 1.
        assertEquals(1, detail.getIntExtra("chenren_code", 0));
        // Pausing and resuming main stands in for returning from the detail page, and the shelf
        // refreshes on it.
        returnTo(main);
        idleUntil(() -> cell(grid, "Night Garden").findViewById(R.id.tv_count).getVisibility() == View.GONE);
        // The stored total now equals the server's, which is why no badge remains.
        assertEquals(13, collects.getCollect("90001").totals);
    }

    @Test
    public void selectAllDeletesSeveralFavouritesAtOnceAndAddTileOpensBrowse() {
        login("reader", "reader123");
        MainActivity main = startMain(2);
        AdapterView<?> grid = grid(main, 2);
        idleUntil(() -> cell(grid, "Night Garden") != null);
        View selectAll = fragment(main, 2).getView().findViewById(R.id.tv_quanxuan);
        ViewGroup bar = main.findViewById(R.id.local_tabhost);
        // ticked, all selected, then unticked: it stays
        cell(grid, "Night Garden").findViewById(R.id.ll_root).performLongClick();
        cell(grid, "Night Garden").findViewById(R.id.ll_root).performClick();
        selectAll.performClick();
        cell(grid, "Night Garden").findViewById(R.id.ll_root).performClick();
        bar.getChildAt(0).performClick();
        // Only the other favourites were deleted; Night Garden, unticked last, remains.
        idleUntil(() -> names(grid).equals(Arrays.asList("Night Garden")));

        cell(grid, "Night Garden").findViewById(R.id.ll_root).performLongClick();
        selectAll.performClick();
        bar.getChildAt(0).performClick();

        idleUntil(() -> names(grid).isEmpty());
        // The one adapter item left has a hidden name: it is the add tile, which switches main to
        // tab 1.
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(new CollectDao(main).getCollectList().isEmpty());
        assertTrue(favouriteIds().isEmpty());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_root).performClick();
        BottomTabHost tabs = main.findViewById(R.id.tabhost);
        assertEquals(1, tabs.getCurrentTab());

        // The history is empty too; its add tile answers 1234, which also leads to browsing.
        tabs.setCurrentTab(2);
        fragment(main, 2).getView().findViewById(R.id.tv_history).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1234, opened.requestCode);
        LocalCartoonActivity history = start(LocalCartoonActivity.class, opened.intent);
        AdapterView<?> local = history.findViewById(R.id.recycler_view);
        // The history's own add tile finishes that activity with a result code.
        local.getAdapter().getView(0, null, local).findViewById(R.id.ll_root).performClick();
        assertTrue(history.isFinishing());
        // Main is moved off tab 1 first, so the switch back shows the result caused it.
        tabs.setCurrentTab(2);
        // Delivers the history's result to main as if the activity had returned.
        shadowOf(main).receiveResult(opened.intent, shadowOf(history).getResultCode(), null);
        assertEquals(1, tabs.getCurrentTab());
    }

    @Test
    public void otherShelfTabsListAndEnterEditModeOnLongPress() {
        login("reader", "reader123");
        // Reading comic 660 gives tab 4's list its one entry.
        read(openPage("660", 0), "660");
        MainActivity main = startMain(3);
        ViewGroup bar = main.findViewById(R.id.local_tabhost);
        AdapterView<?> favourites = grid(main, 3);
        // Tab 3 must show at least one item before the long press.
        idleUntil(() -> !names(favourites).isEmpty());
        View first = favourites.getAdapter().getView(0, null, favourites);
        first.findViewById(R.id.ll_root).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // With nothing selected, the bar's second button shows the xiangqing_toast hint.
        bar.getChildAt(1).performClick();
        assertEquals(main.getString(R.string.xiangqing_toast), ShadowToast.getTextOfLatestToast());
        // Share with one selected opens the share sheet; its "More" sends the comic's title.
        first.findViewById(R.id.ll_root).performClick();
        bar.getChildAt(2).performClick();
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text(first, R.id.tv_name) + "-" + main.getString(R.string.fenxiang_title), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Sharing ends edit mode.
        assertEquals(View.GONE, bar.getVisibility());
        // Back leaves edit mode.
        first.findViewById(R.id.ll_root).performLongClick();
        // Only the ACTION_DOWN event of the back key is sent, and that alone leaves edit mode.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, bar.getVisibility());

        ((BottomTabHost) main.findViewById(R.id.tabhost)).getChildAt(4).performClick();
        AdapterView<?> rack = grid(main, 4);
        idleUntil(() -> names(rack).equals(Arrays.asList("Clockwork Fox")));
        cell(rack, "Clockwork Fox").findViewById(R.id.ll_root).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void historyListsReadComicsNewestFirstResumesAndDeletes() {
        // There is no login here: the history comes from local reading, of 39685 first and then
        // 660.
        read(openPage("39685", 0), "39685");
        read(openPage("660", 0), "660");
        LocalCartoonActivity history = start(LocalCartoonActivity.class, new Intent(BaseApplication.getAppContext(), LocalCartoonActivity.class));
        AdapterView<?> grid = history.findViewById(R.id.recycler_view);
        // Newest first, so the comic read last leads the list.
        idleUntil(() -> names(grid).equals(Arrays.asList("Clockwork Fox", "Iron Lantern")));

        // Opening the older one resumes it and puts it on top.
        cell(grid, "Iron Lantern").findViewById(R.id.ll_root).performClick();
        Intent resume = shadowOf(history).getNextStartedActivity();
        assertEquals("1", resume.getStringExtra("type"));
        assertEquals("39685", resume.getStringExtra("cartoonId"));
        // The pull makes the list reload and show the order after the resume.
        pull(history.findViewById(R.id.refreshLayout), false);
        idleUntil(() -> names(grid).equals(Arrays.asList("Iron Lantern", "Clockwork Fox")));

        // After a long press, a select and a delete, the row is gone right away, and both its rack
        // entry and its read position are removed.
        cell(grid, "Clockwork Fox").findViewById(R.id.ll_root).performLongClick();
        ViewGroup bar = history.findViewById(R.id.local_tabhost);
        assertEquals(View.VISIBLE, bar.getVisibility());
        cell(grid, "Clockwork Fox").findViewById(R.id.ll_root).performClick();
        bar.getChildAt(0).performClick();
        assertEquals(Arrays.asList("Iron Lantern"), names(grid));
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(new RackDao(history).findByCartoonId("660"));
        assertNull(new ReadPositionDao(history).findByCartoonId("660"));
    }

    @Test
    public void userFavouritesPageOnByTheLastFavouriteId() {
        ShouCangMoreActivity more = start(ShouCangMoreActivity.class,
                new Intent(BaseApplication.getAppContext(), ShouCangMoreActivity.class).putExtra("userId", "10001"));
        RecyclerView list = more.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the page refreshes 200 ms after it opens
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // A second pull finds no further favourites: the zsmeiyoushuju toast shows and the two
        // items stay.
        pull(more.findViewById(R.id.refreshLayout), true);
        idleUntil(() -> more.getString(R.string.zsmeiyoushuju).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    // ---- helpers

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start and resume; keeping the controller lets
        // the test end it later.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    private void returnTo(Activity activity) {
        for (ActivityController<?> c : started) {
            // Matching is by identity, so only the given activity's controller cycles.
            if (c.get() == activity) {
                c.pause().resume();
            }
        }
    }

    private CartoonInfoAndCatalogActivity openPage(String id, int chenrenCode) {
        LastUpdateCartoonListRecord.Result[] comic = {null};
        // The comic's info record loads asynchronously and is handed to the page as its result
        // extra, together with the same chenren_code.
        CartoonSeeder.loadCartoonInfo(BaseApplication.getAppContext(), id, chenrenCode, r -> comic[0] = r);
        idleUntil(() -> comic[0] != null);
        CartoonInfoAndCatalogActivity page = start(CartoonInfoAndCatalogActivity.class,
                new Intent(BaseApplication.getAppContext(), CartoonInfoAndCatalogActivity.class)
                        .putExtra("result", comic[0]).putExtra("chenren_code", chenrenCode));
        // A chapterCount above zero shows the page has its catalogue, so tv_read has a chapter to
        // open.
        idleUntil(() -> page.chapterCount > 0);
        return page;
    }

    /** Reads the comic from its page until the reader has stored the read position. */
    private void read(CartoonInfoAndCatalogActivity page, String id) {
        page.findViewById(R.id.tv_read).performClick();
        // The reader is built from the exact intent the page launched.
        start(CartoonReadActivity.class, shadowOf(page).getNextStartedActivity());
        idleUntil(() -> new ReadPositionDao(page).findByCartoonId(id) != null);
    }

    private MainActivity startMain(int tab) {
        MainActivity main = start(MainActivity.class, new Intent(BaseApplication.getAppContext(), MainActivity.class));
        // A tab's fragment, found by tag, may not exist or have a view yet, so the wait comes
        // before the click on that tab.
        idleUntil(() -> fragment(main, tab) != null && fragment(main, tab).getView() != null);
        ((BottomTabHost) main.findViewById(R.id.tabhost)).getChildAt(tab).performClick();
        return main;
    }

    private static Fragment fragment(MainActivity main, int tab) {
        // The tag is TAB_INDEX_KEY followed by the tab index; the lookup is null until that tab's
        // fragment is added.
        return main.getSupportFragmentManager().findFragmentByTag(BottomTabHost.TAB_INDEX_KEY + tab);
    }

    private static AdapterView<?> grid(MainActivity main, int tab) {
        return fragment(main, tab).getView().findViewById(R.id.recycler_view);
    }

    /** The cell of the named comic as the grid's adapter makes it, or null. */
    private static View cell(AdapterView<?> grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new view each time, so the cell
            // reflects current data and not a recycled row.
            View v = grid.getAdapter().getView(i, null, (ViewGroup) grid);
            // Items with a hidden name, such as the add tile, never match.
            if (v.findViewById(R.id.tv_name).getVisibility() == View.VISIBLE && name.equals(text(v, R.id.tv_name))) {
                return v;
            }
        }
        return null;
    }

    private static List<String> names(AdapterView<?> grid) {
        // Names are collected in adapter order, so tests can check the order as well as the
        // content.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, (ViewGroup) grid);
            if (v.findViewById(R.id.tv_name).getVisibility() == View.VISIBLE) {
                names.add(text(v, R.id.tv_name));
            }
        }
        return names;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The reader's favourite ids as the server has them. */
    private static List<String> favouriteIds() {
        CollectListRecord[] out = {null};
        // Sent straight through RequestManager rather than through a screen, so the result is the
        // server's own list; the error handler does nothing, so out[0] stays null on failure.
        RequestManager.request(new ApiRequest2<>(false, CollectListRecord.Input.buildInput("20", ""), r -> out[0] = r, e -> { }));
        idleUntil(() -> out[0] != null);
        List<String> ids = new ArrayList<>();
        // Only the ids are kept, in the server's order.
        for (CollectListRecord.Result r : out[0].result) {
            ids.add(r.cartoonId);
        }
        return ids;
    }
}
