/*
 * Robolectric tests for the comic detail screens, the reader, catalogue, favourites, the savers
 * list and comment posting. fromList fetches a tag list through the app's own RequestManager, so
 * the detail screen gets a Result just as the list screens pass it. openDetail builds
 * CartoonInfoAndCatalogActivity with that Result and a "chenren_code". Some tests add chapters on
 * the server first. They then check chapterCount, the catalogue, the reader's pages and what
 * RackDao, CollectDao and PrefUtil hold, using ReaderTest's pages, started and title helpers.
 */
package com.solnevex.wccomic.ui;

import static com.solnevex.wccomic.ui.ReaderTest.pages;
import static com.solnevex.wccomic.ui.ReaderTest.started;
import static com.solnevex.wccomic.ui.ReaderTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ServerTestBase;
import com.solnevex.wccomic.base.BaseApplication;
import com.solnevex.wccomic.db.dao.CollectDao;
import com.solnevex.wccomic.db.dao.RackDao;
import com.solnevex.wccomic.model.record.BiaoQianCartoonListRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.ui.cartoonDetailFragment.DescListFragment;
import com.solnevex.wccomic.ui.cartoonDetailFragment.TuijianListFragment;
import com.solnevex.wccomic.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ComicDetailTest extends ServerTestBase {

    /** A comic of a tag list as the main screens show it (first tab: "Top Picks"; adult section: "s1"). */
    private static LastUpdateCartoonListRecord.Result fromList(ApiRequest<BiaoQianCartoonListRecord> list, String id) {
        // A one-element array lets the success lambda store the reply while the local reference
        // stays effectively final.
        BiaoQianCartoonListRecord[] reply = new BiaoQianCartoonListRecord[1];
        // The error callback does nothing, so the test only proceeds once a successful reply has
        // been stored.
        RequestManager.request(new ApiRequest2<>(false, list, r -> reply[0] = r, e -> { }));
        waitFor(() -> reply[0] != null);
        // findFirst().get() throws NoSuchElementException if no comic in the list has this id.
        return reply[0].result.stream().filter(r -> r.id.equals(id)).findFirst().get();
    }

    private static LastUpdateCartoonListRecord.Result topPick(String id) {
        // Asks for 20 comics of the tag named by the jingpinlijian string.
        return fromList(BiaoQianCartoonListRecord.Input.buildInput("20", BaseApplication.getAppContext().getString(R.string.jingpinlijian)), id);
    }

    private static CartoonInfoAndCatalogActivity openDetail(LastUpdateCartoonListRecord.Result comic, int chenrenCode) {
        Intent intent = new Intent(BaseApplication.getAppContext(), CartoonInfoAndCatalogActivity.class)
                .putExtra("chenren_code", chenrenCode).putExtra("result", comic);
        return Robolectric.buildActivity(CartoonInfoAndCatalogActivity.class, intent).setup().get();
    }

    /** Scrolls the reader's page to the top and returns the image address it shows there. */
    private static String turnTo(CartoonReadActivity reader, int position) {
        // Offset 0 puts the page at the top edge; the wait on findLastVisibleItemPosition makes
        // sure its view holder is laid out before it is read, and the second wait lets the image
        // load into a BitmapDrawable before its tag is read.
        RecyclerView pages = reader.findViewById(R.id.recycler_view);
        ((LinearLayoutManager) pages.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        waitFor(() -> ((LinearLayoutManager) pages.getLayoutManager()).findLastVisibleItemPosition() >= position);
        ImageView page = (ImageView) pages.findViewHolderForAdapterPosition(position).itemView;
        waitFor(() -> page.getDrawable() instanceof BitmapDrawable);
        return (String) page.getTag();
    }

    /** A card's caption is the name of the comic its cover opens. */
    private static void firstCardNamesItsComic(android.app.Activity host, RecyclerView cards) {
        // Takes the first card currently laid out, whatever its adapter position.
        android.view.View card = cards.getChildAt(0);
        card.findViewById(R.id.iv_car).performClick();
        LastUpdateCartoonListRecord.Result opened = (LastUpdateCartoonListRecord.Result) shadowOf(host).getNextStartedActivity()
                .getSerializableExtra("result");
        assertEquals(opened.name, ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void userOpensAComicReadsIntoTheNextChapterAndComesBackToTheSamePage() {
        CartoonInfoAndCatalogActivity detail = openDetail(topPick("659"), 0);
        // chapterCount reaches 3 once this comic's catalogue has arrived.
        waitFor(() -> detail.chapterCount == 3);
        RecyclerView sections = detail.findViewById(R.id.recycle_view_ll);
        waitFor(() -> ((TextView) sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_last_mulu_lastst))
                .getText().toString().endsWith("Chapter 3"));

        detail.findViewById(R.id.tv_mulu).performClick();
        CatalogActivity catalog = started(detail, CatalogActivity.class);
        ListView chapters = catalog.findViewById(R.id.listview);
        waitFor(() -> chapters.getCount() == 3);
        // Clicks row 2 of the three; the reader it opens shows "Chapter 1", as asserted below.
        chapters.performItemClick(null, 2, 2);

        // The controller is kept so the reader can later be paused, stopped and destroyed like a
        // user leaving it.
        ActivityController<CartoonReadActivity> controller = Robolectric.buildActivity(CartoonReadActivity.class,
                shadowOf(catalog).getNextStartedActivity()).setup();
        CartoonReadActivity reader = controller.get();
        waitFor(() -> pages(reader) == 3);
        assertEquals("Chapter 1", title(reader));
        // Opening the reader stores a rack entry for this comic.
        assertNotNull(new RackDao(reader).findByCartoonId("659"));
        for (int page = 0; page < 3; page++) {
            // Page n shows the image whose address ends in /img/ch/65901/(n+1); for example page 0
            // ends in /65901/1.
            assertTrue(turnTo(reader, page).endsWith("/img/ch/65901/" + (page + 1)));
        }

        // tv_next loads the following chapter into the same reader.
        reader.findViewById(R.id.tv_next).performClick();
        waitFor(() -> "Chapter 2".equals(title(reader)));
        assertTrue(turnTo(reader, 1).endsWith("/img/ch/65902/2"));
        RecyclerView pages = reader.findViewById(R.id.recycler_view);
        // Waits until page 1 is the first visible page, so that is the position held when the
        // reader is closed below.
        waitFor(() -> ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition() == 1);
        controller.pause().stop().destroy();

        // tv_read on the detail screen reopens the reader, which must come back at Chapter 2 with
        // page 1 first visible.
        detail.findViewById(R.id.tv_read).performClick();
        CartoonReadActivity again = started(detail, CartoonReadActivity.class);
        waitFor(() -> "Chapter 2".equals(title(again)) && pages(again) == 3);
        RecyclerView pagesAgain = again.findViewById(R.id.recycler_view);
        waitFor(() -> ((LinearLayoutManager) pagesAgain.getLayoutManager()).findFirstVisibleItemPosition() == 1);
    }

    @Test
    public void favouritesNeedALoginAndAnInvalidTokenLogsInAgain() {
        CartoonInfoAndCatalogActivity detail = openDetail(topPick("1563"), 0);
        detail.findViewById(R.id.tv_add).performClick();
        // Without a login, adding to favourites opens the login screen instead.
        assertEquals(LoginAndRegistActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        login("reader", "reader123");
        // With an invalid token the click logs in again and replaces the token, but that click
        // does not collect the comic.
        PrefUtil.put("access_token", "expired");
        detail.findViewById(R.id.tv_add).performClick();
        waitFor(() -> !"expired".equals(PrefUtil.getString("access_token")));
        assertFalse(new CollectDao(detail).isCollected("1563"));

        // The second click, with the fresh token, collects it and switches the button label to
        // move_shujia.
        detail.findViewById(R.id.tv_add).performClick();
        waitFor(() -> new CollectDao(detail).isCollected("1563"));
        assertEquals(detail.getString(R.string.move_shujia), ((TextView) detail.findViewById(R.id.tv_add)).getText().toString());
    }

    @Test
    public void adultComicTakesTheHwRequestsAndTheHostedFragmentsKeepTheChapterCount() {
        // more chapters than the first catalogue page of 20 holds
        for (int i = 3; i < 21; i++) {
            // i runs from 3 to 20, adding 18 chapters to the existing 3, so the comic has 21.
            server.addChapter("90001");
        }
        // Adult comics come from the InputHW tag list ("s1") and open with chenren code 1.
        CartoonInfoAndCatalogActivity detail = openDetail(fromList(BiaoQianCartoonListRecord.InputHW.buildInput("20", "s1"), "90001"), 1);
        waitFor(() -> detail.chapterCount == 21);
        detail.findViewById(R.id.tv_tab3).performClick();
        RecyclerView sections = detail.findViewById(R.id.recycle_view_ll);
        // Waits until the second row of the sections list, which holds the tag lists, has been
        // bound.
        waitFor(() -> sections.findViewHolderForAdapterPosition(1) != null);
        android.view.View lists = sections.findViewHolderForAdapterPosition(1).itemView;
        // the adult tags s3, s4, s5 exist only among the adult (cartoonType "2") comics
        for (int id : new int[]{R.id.recycle_view2, R.id.recycle_view3, R.id.recycle_view4}) {
            waitFor(() -> ((RecyclerView) lists.findViewById(id)).getAdapter().getItemCount() > 0);
        }

        // The detail activity's fragments are read by index, 0 for the description and 1 for the
        // recommendations; another order would fail these casts.
        DescListFragment desc = (DescListFragment) detail.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> ((TextView) desc.getView().findViewById(R.id.tv_last_mulu)).getText().toString().endsWith("Chapter 21"));
        // The chapter count is stored under "local" plus the comic id, and nothing is stored in
        // the default preferences under the bare id.
        assertEquals(21, PrefUtil.getInt("local90001"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(detail).contains("90001"));
        TuijianListFragment recommended = (TuijianListFragment) detail.getSupportFragmentManager().getFragments().get(1);
        for (int id : new int[]{R.id.recycle_view, R.id.recycle_view3, R.id.recycle_view4}) {
            RecyclerView cards = recommended.getView().findViewById(id);
            waitFor(() -> cards.getChildCount() > 0);
            firstCardNamesItsComic(detail, cards);
        }
        // After the fragments and lists have loaded, chapterCount is still 21.
        assertEquals(21, detail.chapterCount);
    }

    @Test
    public void detailWithoutAComicClosesAtOnce() {
        Intent intent = new Intent(BaseApplication.getAppContext(), CartoonInfoAndCatalogActivity.class);
        // With no "result" extra the activity finishes during create, so only create is run.
        assertTrue(Robolectric.buildActivity(CartoonInfoAndCatalogActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void leavingAComicBeforeItsCatalogueArrivesDropsTheReply() {
        Intent intent = new Intent(BaseApplication.getAppContext(), CartoonInfoAndCatalogActivity.class)
                .putExtra("chenren_code", 0).putExtra("result", topPick("659"));
        // The activity is destroyed straight after setup, before its catalogue reply can arrive.
        Robolectric.buildActivity(CartoonInfoAndCatalogActivity.class, intent).setup().pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        // Waits one second of wall-clock time so the late reply is handled after destruction; the
        // test passes if that throws nothing.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void olderDetailScreenShowsTheLatestChapterAndItsThreeLists() {
        // As above, 18 added chapters give comic 659 21 chapters.
        for (int i = 3; i < 21; i++) {
            server.addChapter("659");
        }
        Intent intent = new Intent(BaseApplication.getAppContext(), CartoonInfoActivity.class)
                .putExtra("result", topPick("659")).putExtra("chenren_code", 0);
        CartoonInfoActivity info = Robolectric.buildActivity(CartoonInfoActivity.class, intent).setup().get();
        waitFor(() -> info.chapterCount == 21);
        RecyclerView rows = info.findViewById(R.id.recycle_view_ll);
        waitFor(() -> ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_last_mulu))
                .getText().toString().endsWith("Chapter 21"));
        // Scrolls so row 1, holding the three lists, gets bound.
        rows.scrollToPosition(1);
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        android.view.View lists = rows.findViewHolderForAdapterPosition(1).itemView;
        for (int id : new int[]{R.id.recycle_view, R.id.recycle_view3, R.id.recycle_view4}) {
            waitFor(() -> ((RecyclerView) lists.findViewById(id)).getChildCount() > 0);
            firstCardNamesItsComic(info, lists.findViewById(id));
        }
    }

    @Test
    public void detailOpensItsSaversAndTheAuthorSearch() {
        LastUpdateCartoonListRecord.Result comic = topPick("659");
        CartoonInfoAndCatalogActivity detail = openDetail(comic, 0);
        // fl_right2 opens the list of users who saved the comic; its grid shows two of them.
        detail.findViewById(R.id.fl_right2).performClick();
        CartoonUsersActivity users = started(detail, CartoonUsersActivity.class);
        GridView grid = users.findViewById(R.id.listview);
        waitFor(() -> grid.getCount() == 2);

        // The author label starts SearchFilterActivity with the comic's author as its "author"
        // extra.
        detail.findViewById(R.id.tv_sub_author).performClick();
        Intent search = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchFilterActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(comic.author, search.getStringExtra("author"));
    }

    @Test
    public void commentIsPostedForALoggedInUser() {
        login("reader", "reader123");
        Intent intent = new Intent(BaseApplication.getAppContext(), CommentActivity.class).putExtra("cartoonId", "659");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((EditText) comment.findViewById(R.id.et_content)).setText("Lovely art");
        ViewGroup menu = comment.findViewById(R.id.title_right_view);
        // The last child of the title bar's right-hand view is the send control; the screen
        // finishes once the post succeeds.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        waitFor(comment::isFinishing);
    }
}
