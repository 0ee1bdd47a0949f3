/*
 * Drives the search screen against the stub portal server. Queries are submitted through the
 * SearchView, and after each one the test waits until the WebView has loaded the expected URL and
 * the query heads the stored history. It covers the bundled fail page when offline or when the
 * server can't be reached, the history list shown for an empty field, moving a reused query to the
 * top, deleting rows, and a cap of three entries.
 */
package com.calbevex.easytouch.ui350;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;

import com.calbevex.easytouch.Screens;
import com.calbevex.easytouch.holo.R;
import com.calbevex.easytouch.holo.data.entity.HistoryItem;
import com.example.portal.PortalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchWebViewActivityTest {
    SearchWebViewActivity search;
    SearchView field;
    RecyclerView history;
    WebView web;

    @Before
    public void open() throws Exception {
        // The stub server is started before each test, since the search URLs point at it.
        PortalServer.ensureStarted();
        search = Robolectric.setupActivity(SearchWebViewActivity.class);
        field = (SearchView) search.findViewById(R.id.searchtext);
        history = (RecyclerView) search.findViewById(R.id.rv_search);
        web = (WebView) search.findViewById(R.id.webview);
    }

    void submit(String query, String expectedUrl) {
        // Passing true submits the query, as pressing search on the keyboard would.
        field.setQuery(query, true);
        // Waits for both results: the web view's last loaded URL must match, and the first stored
        // history title must be the query, since the newest entry comes first.
        Screens.idleUntil(() -> expectedUrl.equals(shadowOf(web).getLastLoadedUrl())
                && !stored().isEmpty() && stored().get(0).equals(query));
    }

    /**
     * The history titles in the order the store returns them, newest first.
     */
    List<String> stored() {
        List<String> titles = new ArrayList<String>();
        for (HistoryItem item : search.historyStore.getAll()) {
            titles.add(item.title);
        }
        return titles;
    }

    /**
     * This works only for rows that are laid out; findViewHolderForAdapterPosition returns null
     * for others.
     */
    View row(int position) {
        return history.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void searchesThroughTheServerOrShowsTheOfflinePageAndKeepsAHistory() {
        View text = field.findViewById(com.rey.material.R.id.search_src_text);
        assertFalse(field.isIconified());
        assertEquals(View.VISIBLE, field.findViewById(com.rey.material.R.id.search_edit_frame).getVisibility());
        assertTrue(text.isShown() && text.hasFocus());
        assertEquals(View.GONE, history.getVisibility());
        assertFalse(web.getSettings().getAllowFileAccess());
        submit("kittens", "https://portal.example/search?q=kittens");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, web.getChildAt(0).getVisibility());
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.cv_ad).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the screen loads the bundled webfail page instead of the search
        // URL, and the query is still stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit("puppies", "file:///android_asset/webfail.html");
        // The saved network info is put back, so later steps count as online again.
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // Clearing the field without submitting shows the history list: two rows, newest first.
        field.setQuery("", false);
        Screens.idleUntil(() -> history.getChildCount() == 2);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("[puppies, kittens]", Screens.texts(history).toString());

        // Tapping the older row runs its search again and moves "kittens" to the top of the stored
        // history.
        row(1).performClick();
        Screens.idleUntil(() -> "https://portal.example/search?q=kittens".equals(shadowOf(web).getLastLoadedUrl())
                && stored().get(0).equals("kittens"));
        field.setQuery("", false);
        Screens.idleUntil(() -> "[kittens, puppies]".equals(Screens.texts(history).toString()));

        // The rows are deleted one at a time, waiting for the first to go; after the last one the
        // list is hidden and the store is empty.
        row(0).findViewById(R.id.iv_history_delete).performClick();
        Screens.idleUntil(() -> history.getChildCount() == 1);
        row(0).findViewById(R.id.iv_history_delete).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(0, stored().size());
    }

    @Test
    public void historyKeepsTheThreeNewestQueriesAndMovesARepeatToTheTop() {
        // After a, b, c, d only the three newest are kept (d, c, b); submitting b again moves it
        // to the front, giving [b, d, c].
        for (String query : new String[] {"a", "b", "c", "d", "b"}) {
            submit(query, "https://portal.example/search?q=" + query);
        }
        assertEquals("[b, d, c]", stored().toString());
    }

    @Test
    public void anUnreachableServerShowsTheFailPage() {
        String proxyPort = System.getProperty("https.proxyPort");
        // With the HTTPS proxy port set to 1 the search request can't connect, so the fail page
        // must load; the old value is set back afterwards.
        System.setProperty("https.proxyPort", "1");
        try {
            submit("bunnies", "file:///android_asset/webfail.html");
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
    }

    @Test
    public void anEmptyQueryGetsNoJumpUrl() {
        // An empty query must give no jump URL at all, not an empty one.
        assertNull(search.resolveJumpUrl(""));
    }
}
