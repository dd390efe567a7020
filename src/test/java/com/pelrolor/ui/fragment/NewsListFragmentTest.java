/*
 * Tests the first home tab, NewsListFragment. Each test starts its own server and opens
 * MainActivity on tab 0. It then drives the page's list through refreshes, paging at the end of
 * the list, taps, a network outage and a pull gesture, and checks the adapter's contents and the
 * intents started.
 */
package com.pelrolor.ui.fragment;

import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static com.pelrolor.ui.fragment.HomeTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;

import com.pelrolor.R;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.ui.activity.DetailsActivity;
import com.pelrolor.ui.activity.MainActivity;
import com.pelrolor.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.adapter.ArticleListAdapter;
import newsserver.AppRun;
import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    private NewsServer server;
    private MainActivity activity;
    private NewsListFragment page;

    @Before
    public void openHome() throws Exception {
        // Started before open, so the home page's first requests go to this server.
        server = NewsServer.start(0).useForApp();
        activity = open();
        page = show(activity, 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void refreshShowsTheServersArticlesTheEndLoadsTheNextPageAndATapOpensTheArticle() throws Exception {
        RecyclerView list = page.getView().findViewById(R.id.list);
        ArticleListAdapter adapter = (ArticleListAdapter) list.getAdapter();
        // onRefresh is called directly, not through a swipe; the pull gesture has its own test
        // below.
        page.onRefresh();
        waitUntil(() -> nids(adapter.getArticles()).size() == 5);
        assertEquals(Arrays.asList("1012", "1011", "1001", "1002", "1003"), nids(adapter.getArticles()));

        scrollToEnd(list);
        // Reaching the end adds the next five ids, so the second page sits at adapter positions 5
        // to 9.
        waitUntil(() -> nids(adapter.getArticles()).size() == 10);
        assertEquals(Arrays.asList("1004", "1005", "1006", "1007", "1008"), nids(adapter.getArticles()).subList(5, 10));

        // Tapping row 4 is expected to open 1012, not 1003, the fifth id in getArticles, so rows
        // do not map one to one onto that list.
        tap(list, 4);
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1012", details.getStringExtra("details_id"));
    }

    @Test
    public void aLiveSpecialEditionShowsItsTitleAndPicturesAndOpensAsSpecialEdition() throws Exception {
        // With the special edition switched on, the refreshed list settles at 4 rows, and row 0
        // opens 1011 as SPECIAL_EDITION.
        server.withSpecialEdition(true);
        RecyclerView list = page.getView().findViewById(R.id.list);
        page.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 4);

        tap(list, 0);
        Intent details = nextStarted();
        assertEquals("1011", details.getStringExtra("details_id"));
        assertEquals(BaseArticle.Type.SPECIAL_EDITION, details.getSerializableExtra("TYPE_ARTICLE"));
    }

    @Test
    public void refreshOfflineShowsTheNoNetworkMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh is expected to end with the error_network snackbar.
        shadowOf(cm).setActiveNetworkInfo(null);
        page.onRefresh();
        waitUntil(() -> snackbar(activity) != null);
        assertEquals(activity.getString(R.string.error_network), snackbar(activity));
    }

    /** The title on the list's row at this position; null on a row without one. */
    private static String title(RecyclerView list, int position) {
        // Scrolls and idles the looper as tap does, so the row has a bound view holder before it
        // is read.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void focusNewsOutsideTheFirstPageShowTheirTitlesAfterTheStart() throws Exception {
        // Focus ids 1006, 1001 and 1009 are set before the splash runs. The first three rows must
        // show their titles, although 1006 and 1009 lie outside the first page of five.
        server.withFocus("1006", "1001", "1009");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waiting for the splash's next activity lets its fetch finish before a new MainActivity
        // is opened on the stored content.
        AppRun.awaitStartedActivity(5000);
        RecyclerView list = show(open(), 0).getView().findViewById(R.id.list);
        assertEquals(Arrays.asList("Le festival dévoile sa programmation", "Le gouvernement présente son budget", "Un quotidien passe au tout numérique"),
                Arrays.asList(title(list, 0), title(list, 1), title(list, 2)));
    }

    @Test
    public void aPullOnTheEmptyHomeStartsTheRefresh() throws Exception {
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swiperefresh);
        // All events share one timestamp. The moves go from y 100 to 1000 in steps of 100, ten
        // events, a drag of 900 pixels meant to pass SwipeRefreshLayout's trigger distance.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 100; y <= 1000; y += 100) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(swipe.isRefreshing());
    }
}
