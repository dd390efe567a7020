/*
 * Tests the TV programme tab, index 3 of the home pager, against a server started per test. One
 * test loads the list and opens a row in TvActivity. The other checks that the programme stored in
 * the database is reused while the server is down. It is reloaded, failing with the network error,
 * once the tv_refresh time in the newsapp_flag preferences is moved.
 */
package com.pelrolor.ui.fragment;

import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static com.pelrolor.ui.fragment.HomeTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.ui.activity.MainActivity;
import com.pelrolor.ui.activity.TvActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class TvProgramFragmentTest {

    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        // The cache test stops the server itself and clears the field, hence the null check.
        if (server != null) server.stop();
    }

    private static RecyclerView list(TvProgramFragment page) {
        return page.getView().findViewById(R.id.list);
    }

    /**
     * Writes the time that isCacheExpired reacts to; commit is synchronous, so the value is in
     * place before the next step.
     */
    private static void setCachingTime(long time) {
        RuntimeEnvironment.getApplication().getSharedPreferences("newsapp_flag", Context.MODE_PRIVATE)
                .edit().putLong("tv_refresh", time).commit();
    }

    @Test
    public void showingTheTabLoadsTheProgrammeAndATapOpensItsPage() throws Exception {
        TvProgramFragment page = show(open(), 3);
        waitUntil(() -> list(page).getAdapter().getItemCount() == 9);

        tap(list(page), 0);
        Intent started = nextStarted();
        assertEquals(TvActivity.class.getName(), started.getComponent().getClassName());
        TvActivity tv = Robolectric.buildActivity(TvActivity.class, started).setup().get();
        assertEquals("Le journal (Chaîne Une)", tv.getTitle().toString());
        assertEquals("http://www.news-portal.example/tv/1/1", shadowOf((WebView) tv.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void theStoredProgrammeIsReusedForFifteenMinutesThenReloaded() throws Exception {
        show(open(), 3);
        // Three stored programmes are expected to fill the same nine rows that were loaded from
        // the server.
        waitUntil(() -> MorandiniApplication.getInstance().getDataBaseManager().getTvPrograms().size() == 3);
        server.stop();
        server = null;

        MainActivity activity = open();
        TvProgramFragment page = show(activity, 3);
        // With the server stopped, nine rows, no refresh spinner and no snackbar show that the tab
        // was filled from the database.
        assertEquals(9, list(page).getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_container)).isRefreshing());
        assertNull(snackbar(activity));

        // A time 20 minutes ahead makes isCacheExpired true. A time 15 minutes back is expected to
        // count as expired too, so showing tab 2 and then tab 3 starts a reload that fails
        // offline.
        setCachingTime(System.currentTimeMillis() + 20 * 60_000L);
        assertTrue(page.isCacheExpired());
        setCachingTime(System.currentTimeMillis() - 15 * 60_000L);
        show(activity, 2);
        show(activity, 3);
        waitUntil(() -> snackbar(activity) != null);
        assertEquals(activity.getString(R.string.error_network), snackbar(activity));
    }
}
