/*
 * Robolectric tests drive the app's browsing screens on the ServerTestBase setup: the feed tab,
 * tag and rank lists, the latest-update list, search, the label strip, a column page with ad rows,
 * and a failed request. Each test starts MainActivity through startMain and clicks views. It then
 * reads the Intent that the shadow records as the next started activity and builds that activity
 * itself with Robolectric. Loaded content arrives later, so every check on it sits inside waitFor.
 * The helpers at the end find fragments by tag and collect shown names or texts, so assertions
 * compare plain strings.
 */
package com.solnevex.wccomic.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevex.wccomic.R;
import com.solnevex.wccomic.ServerTestBase;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.util.NoAdVipUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BrowseTest extends ServerTestBase {

    @Test
    public void feedLoadsItsSectionsAndACoverOpensTheComic() {
        MainActivity main = startMain();
        View feed = tab(main, 0).getView();
        // Uses containsAll, so the order of the feed's texts and any other texts do not matter;
        // the check passes once the section title and both comic names are shown.
        waitFor(() -> texts(feed).containsAll(Arrays.asList("Editor's Picks", "Sky Harbor", "Iron Lantern")));
        // the next section comes with a pull-up at the end of the feed
        pull(feed.findViewById(R.id.refreshLayout), true);
        waitFor(() -> texts(feed).contains("Top Picks"));

        // findViewById returns the first rl_title in the hierarchy, so this is the first section's
        // title, whose click carries the section name as the "biaoqian" extra.
        feed.findViewById(R.id.rl_title).performClick();
        Intent tag = shadowOf(main).getNextStartedActivity();
        assertEquals(BiaoQianActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("Editor's Picks", tag.getStringExtra("biaoqian"));
        // The first ll_root may belong to any of several covers depending on layout, so the
        // assertion below accepts any of four names.
        feed.findViewById(R.id.ll_root).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CartoonInfoAndCatalogActivity.class.getName(), opened.getComponent().getClassName());
        LastUpdateCartoonListRecord.Result cover = (LastUpdateCartoonListRecord.Result) opened.getSerializableExtra("result");
        assertTrue(Arrays.asList("Sky Harbor", "Clockwork Fox", "Ember Street", "Salt Crown").contains(cover.name));
        // banners: Sky Harbor, the adult tile, Paper Kingdom, a web page, an app
        AdapterView<?> banners = feed.findViewById(R.id.viewflow);
        // The banner adapter is only set once banner data has loaded; clicking before that would
        // find no item at position 3.
        waitFor(() -> banners.getAdapter() != null);
        // Position 3 is the fourth banner, the web page in the order given above, so the started
        // Intent carries its "url" extra.
        banners.performItemClick(null, 3, 0);
        assertEquals("http://www.example.com/", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aTagShortcutListsTheComicsOfItsTag() {
        MainActivity main = startMain();
        View feed = tab(main, 0).getView();
        // ll_biaoqian4 is only in the hierarchy after the feed has loaded, so the test waits for
        // it to be non-null before clicking.
        waitFor(() -> feed.findViewById(R.id.ll_biaoqian4) != null);
        feed.findViewById(R.id.ll_biaoqian4).performClick();
        // The shadow only records the started Intent, so the test replays it into a
        // BiaoQianActivity it builds itself.
        ListView rows = Robolectric.buildActivity(BiaoQianActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()
                .findViewById(R.id.listview);
        waitFor(() -> rows.getCount() > 0);
        // Compared as sets, so row order does not matter, though a duplicated row would go
        // unnoticed.
        assertEquals(new HashSet<>(Arrays.asList("Iron Lantern", "Paper Kingdom")), new HashSet<>(names(rows)));
    }

    @Test
    public void aRankTabListsByItsTypeAndItsListPages() {
        MainActivity main = startMain();
        tab(main, 0).getView().findViewById(R.id.ll_rank).performClick();
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // week: the most read this week first; total: the most read of all first
        waitFor(() -> "Ember Street".equals(firstName(page(rank.getSupportFragmentManager(), R.id.view_pager, 0))));
        // tv_tab3 selects pager position 2, the total ranking.
        rank.findViewById(R.id.tv_tab3).performClick();
        waitFor(() -> "The Quiet Blade".equals(firstName(page(rank.getSupportFragmentManager(), R.id.view_pager, 2))));

        // "more" pages the total ranking 20 at a time; the second page starts at offset 20
        click(rank.findViewById(R.id.title_right_view), "More");
        Intent more = shadowOf(rank).getNextStartedActivity();
        // The started list gets the string "3" as its type for the third (total) tab.
        assertEquals("3", more.getStringExtra("type"));
        CartoonRankMoreActivity list = Robolectric.buildActivity(CartoonRankMoreActivity.class, more).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        // The first page holds exactly 20 rows; after the pull-up the count going from 20 to 21
        // shows the second page brought one more row, read at index 20.
        waitFor(() -> rows.getCount() == 20);
        assertEquals("The Quiet Blade", name(rows, 0));
        pull(list.findViewById(R.id.refreshLayout), true);
        waitFor(() -> rows.getCount() == 21);
        assertEquals("Last Comet", name(rows, 20));
    }

    @Test
    public void theListTypePicksTheHwVariant() {
        MainActivity main = startMain();
        View feed = tab(main, 0).getView();
        waitFor(() -> feed.findViewById(R.id.tv_more) != null && texts(feed).contains("Series"));
        ((View) feed.findViewById(R.id.view_pager).getParent()).findViewById(R.id.tv_more).performClick();
        Intent latest = shadowOf(main).getNextStartedActivity();
        ListView normal = Robolectric.buildActivity(UpdateListActivity.class, latest).setup().get().findViewById(R.id.listview);
        waitFor(() -> normal.getCount() == 20);
        assertEquals("Ember Street", name(normal, 0));

        // putExtra changes the same Intent in place, after the first activity has already read it;
        // with "code" 1 the second activity loads the hw list.
        ListView hw = Robolectric.buildActivity(UpdateListActivity.class, latest.putExtra("code", 1)).setup().get()
                .findViewById(R.id.listview);
        waitFor(() -> hw.getCount() > 0);
        // Compared as a list, so both names and their order must match.
        assertEquals(Arrays.asList("Night Garden", "Crimson Hour", "Velvet Gate", "Silk Shadow"), names(hw));
    }

    @Test
    public void searchFindsByNameAndSaysWhenNothingIsFound() {
        MainActivity main = startMain();
        tab(main, 1).getView().findViewById(R.id.tv_search).performClick();
        Intent searchIntent = shadowOf(main).getNextStartedActivity();

        // Each search call builds a fresh SearchActivity from the same Intent, so the two searches
        // do not share state.
        ListView found = search(searchIntent, "harbor").findViewById(R.id.listview);
        waitFor(() -> found.getCount() > 0);
        assertEquals(Arrays.asList("Sky Harbor"), names(found));

        ListView none = search(searchIntent, "no such comic").findViewById(R.id.listview);
        // An empty result shows no rows but a "No data for now" toast, so the test waits for the
        // toast before checking the count.
        waitFor(() -> "No data for now".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, none.getCount());
    }

    /**
     * The h1200dp qualifier runs this test in a 1200dp-tall screen configuration.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void theLabelStripFiltersTheColumnList() {
        MainActivity main = startMain();
        ((ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(1).performClick();
        View browse = tab(main, 1).getView();
        waitFor(() -> texts(browse).contains("Fantasy"));
        click(browse.findViewById(R.id.recycle3), "Fantasy");
        FragmentManager pages = tab(main, 1).getChildFragmentManager();
        // Choosing "Fantasy" selects pager position 5, whose fragment only exists after selection;
        // texts takes the Fragment and returns an empty list while its view is null.
        waitFor(() -> page(pages, R.id.pager, 5) != null && texts(page(pages, R.id.pager, 5)).contains("Iron Lantern"));
        List<String> shown = texts(page(pages, R.id.pager, 5).getView().findViewById(R.id.recycler_view));
        assertTrue(shown.containsAll(Arrays.asList("Iron Lantern", "Paper Kingdom")));
        // Sky Harbor is not among the Fantasy comics, so its absence shows the list is filtered.
        assertFalse(shown.contains("Sky Harbor"));
    }

    @Test
    public void aColumnPageWithAdRowsPagesOnAtItsEndAndRefreshesAtItsTop() {
        // Logging in before startMain lets the main screen load the account's gold info.
        login("reader", "reader123");
        MainActivity main = startMain();
        waitFor(NoAdVipUtils::hasWatchAdTimeLimit); // the account's gold info: ads on, none fills
        ((ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(1).performClick();
        FragmentManager pages = tab(main, 1).getChildFragmentManager();
        waitFor(() -> page(pages, R.id.pager, 0) != null && page(pages, R.id.pager, 0).getView() != null);
        ViewGroup refresh = page(pages, R.id.pager, 0).getView().findViewById(R.id.refreshLayout);
        RecyclerView list = refresh.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // pull(..., false) is the pull-down refresh.
        pull(refresh, false);
        // 20 comics, with an ad row first and after every 10
        waitFor(() -> list.getAdapter().getItemCount() == 23);
        pull(refresh, true);
        // The pull-up pages on and adds one row: 23 becomes 24.
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        pull(refresh, false);
        // A fresh refresh reloads only the first page, so the count returns to 23.
        waitFor(() -> list.getAdapter().getItemCount() == 23);
    }

    @Test
    public void aFailedRequestShowsTheErrorToast() {
        // Port 1 on the local host accepts no connection, so the list's request fails; the
        // property is set before the activity is built.
        System.setProperty("wccomic.server", "http://127.0.0.1:1");
        // Built without an Intent, the activity still starts its request.
        Activity list = Robolectric.buildActivity(UpdateListActivity.class).setup().get();
        waitFor(() -> "Access failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) list.findViewById(R.id.listview)).getCount());
    }

    /**
     * Waits until the first tab fragment and its view exist, because the tests read tab(main,
     * 0).getView() right after this returns.
     */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> tab(main, 0) != null && tab(main, 0).getView() != null);
        return main;
    }

    /**
     * Types the query, submits it, and builds the SearchFilterActivity from the Intent the search
     * screen started.
     */
    private static Activity search(Intent searchIntent, String text) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        search.findViewById(R.id.tv_search).performClick();
        return Robolectric.buildActivity(SearchFilterActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
    }

    private static Fragment tab(MainActivity main, int index) {
        // Returns null if the tab fragment with that tag has not been added yet.
        return main.getSupportFragmentManager().findFragmentByTag("tab_index" + index);
    }

    /**
     * "android:switcher:<pagerId>:<position>" is the tag FragmentPagerAdapter gives its page
     * fragments, so this returns null until that page has been created.
     */
    private static Fragment page(FragmentManager fm, int pagerId, int position) {
        return fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }
    private static String firstName(Fragment page) {
        // Returns null if the page, its view, or a tv_name is missing; otherwise it takes the
        // first tv_name in the page's view.
        TextView name = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.tv_name);
        return name == null ? null : name.getText().toString();
    }

    private static String name(ListView list, int position) {
        // Each adapter item is cast to Result; an adapter holding another type would throw
        // ClassCastException.
        return ((LastUpdateCartoonListRecord.Result) list.getAdapter().getItem(position)).name;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(name(list, i));
        }
        return out;
    }

    /**
     * Does not stop at the first match: every matching TextView in the subtree is clicked.
     */
    private static void click(View root, String text) {
        for (View v : views(root)) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
    }

    /**
     * Depth-first pre-order walk: the root comes first, then each child's subtree in child order.
     */
    private static List<View> views(View view) {
        List<View> out = new ArrayList<>();
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of the TextViews under the view (or the fragment's view), in layout order. */
    private static List<String> texts(Object viewOrFragment) {
        // A Fragment whose view is null falls through to an empty list instead of a
        // NullPointerException.
        View view = viewOrFragment instanceof Fragment ? ((Fragment) viewOrFragment).getView() : (View) viewOrFragment;
        List<String> out = new ArrayList<>();
        for (View v : view == null ? new ArrayList<View>() : views(view)) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }
}
