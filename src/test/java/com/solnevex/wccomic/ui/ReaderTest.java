/*
 * Opens the comic reader and the catalogue with hand-built intents against the test server, and
 * checks paid chapters, resume positions and catalogue order. openReader supplies every extra the
 * reader reads, all as strings except chenren_code, while pages and title read its page list and
 * header. started turns the next intent an activity launched into a running activity of the
 * expected class.
 */
package com.solnevex.wccomic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ServerTestBase;
import com.solnevex.wccomic.base.BaseApplication;
import com.solnevex.wccomic.db.dao.RackDao;
import com.solnevex.wccomic.db.dao.ReadPositionDao;
import com.solnevex.wccomic.util.CartoonSeeder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


public class ReaderTest extends ServerTestBase {

    /**
     * Asserts the launched class before building it, so a wrong navigation fails here rather than
     * later.
     */
    static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    static int pages(Activity reader) {
        // Counts the page images in the reader's list; zero while the buy button shows means the
        // chapter has not opened.
        return ((RecyclerView) reader.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    static CartoonReadActivity openReader(String type, String cartoonId, String index, String size) {
        // An empty currentIndex, as in the resume test, leaves the reader to take the chapter from
        // the stored read position.
        Intent intent = new Intent(BaseApplication.getAppContext(), CartoonReadActivity.class).putExtra("type", type)
                .putExtra("cartoonId", cartoonId).putExtra("articleId", "").putExtra("currentIndex", index)
                .putExtra("size", size).putExtra("name", "").putExtra("titleName", "").putExtra("chenren_code", 0);
        return Robolectric.buildActivity(CartoonReadActivity.class, intent).setup().get();
    }

    @Test
    public void paidChapterOpensOnlyAfterAPurchaseWithEnoughCoins() {
        login("reader", "reader123");
        // Chapter 3 of 3 of comic 659 is paid, so the reader first shows the buy button and no
        // pages.
        CartoonReadActivity reader = openReader("0", "659", "3", "3");
        View buy = reader.findViewById(R.id.tv_buy);
        waitFor(() -> buy.getVisibility() == View.VISIBLE);
        assertEquals(0, pages(reader));
        buy.performClick();
        // After the purchase, the same reader loads the chapter's three pages and hides the
        // button.
        waitFor(() -> pages(reader) == 3);
        assertEquals(View.GONE, buy.getVisibility());
        assertEquals("Chapter 3", title(reader));
    }

    @Test
    public void purchaseNeedsALoginAndIsRefusedWhenCoinsAreShort() {
        CartoonReadActivity reader = openReader("0", "659", "3", "3");
        View buy = reader.findViewById(R.id.tv_buy);
        waitFor(() -> buy.getVisibility() == View.VISIBLE);
        // Without a login, the purchase leads to the login screen instead.
        buy.performClick();
        assertEquals(LoginAndRegistActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        // This account lacks the coins, so the server's refusal appears as a toast and the chapter
        // stays closed.
        login("artist", "artist123");
        buy.performClick();
        waitFor(() -> "Not enough coins".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, pages(reader));
        assertEquals(View.VISIBLE, buy.getVisibility());
    }

    @Test
    public void storedPositionPastTheChapterCountResumesAtTheLastChapter() {
        // The built-in shelf seeds read positions with the full catalogue's chapter numbers.
        CartoonSeeder.seedRack(new RackDao(BaseApplication.getAppContext()), new ReadPositionDao(BaseApplication.getAppContext()));
        // The seeded position is past the chapter count, so the reader opens the last chapter,
        // Final Chapter, with its three pages.
        CartoonReadActivity reader = openReader("1", "660", "", "4");
        waitFor(() -> pages(reader) == 3);
        assertEquals("Final Chapter", title(reader));
    }

    @Test
    public void catalogueListsNewestFirstAndTheMenuTurnsTheOrder() {
        Intent intent = new Intent(BaseApplication.getAppContext(), CatalogActivity.class).putExtra("cartoonId", "660")
                .putExtra("chenren_code", 0).putExtra("isfinish", false).putExtra("name", "Clockwork Fox");
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        android.widget.ListView list = catalog.findViewById(R.id.listview);
        // Waits for all four chapters; by default the newest comes first.
        waitFor(() -> list.getCount() == 4);
        assertEquals("Final Chapter", name(list, 0));

        android.view.ViewGroup menu = catalog.findViewById(R.id.title_right_view);
        int items = menu.getChildCount();
        // The last child of the title bar's menu is the order toggle, and its label names the
        // current order.
        assertEquals("Newest first", ((TextView) menu.getChildAt(items - 1)).getText().toString());
        menu.getChildAt(items - 1).performClick();
        waitFor(() -> list.getCount() == 4 && "Chapter 1".equals(name(list, 0)));
        // Toggling changes the label in place rather than adding another menu item.
        assertEquals(items, menu.getChildCount());
        assertEquals("Oldest first", ((TextView) menu.getChildAt(items - 1)).getText().toString());

        // In oldest-first order, position 1 is the second chapter, so the reader is asked for
        // currentIndex 2 of 4 with a non-empty article id.
        list.performItemClick(null, 1, 1);
        Intent read = shadowOf(catalog).getNextStartedActivity();
        assertEquals("2", read.getStringExtra("currentIndex"));
        assertEquals("4", read.getStringExtra("size"));
        assertTrue(read.getStringExtra("articleId").length() > 0);
    }

    /**
     * Reads the chapter name from the adapter's record at that position rather than from a view.
     */
    private static String name(android.widget.ListView list, int position) {
        return ((com.solnevex.wccomic.model.record.CatalogListRecord.Result) list.getItemAtPosition(position)).articleName;
    }
}
