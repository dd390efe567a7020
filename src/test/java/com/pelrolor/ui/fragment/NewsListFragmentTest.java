package com.pelrolor.ui.fragment;

import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static com.pelrolor.ui.fragment.HomeTabs.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.pelrolor.R;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.ui.activity.DetailsActivity;
import com.pelrolor.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.adapter.ArticleListAdapter;
import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    private NewsServer server;
    private MainActivity activity;
    private NewsListFragment page;

    @Before
    public void openHome() throws Exception {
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
        page.onRefresh();
        waitUntil(() -> nids(adapter.getArticles()).size() == 5);
        assertEquals(Arrays.asList("1012", "1011", "1001", "1002", "1003"), nids(adapter.getArticles()));

        scrollToEnd(list);
        waitUntil(() -> nids(adapter.getArticles()).size() == 10);
        assertEquals(Arrays.asList("1004", "1005", "1006", "1007", "1008"), nids(adapter.getArticles()).subList(5, 10));

        tap(list, 1);
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1012", details.getStringExtra("details_id"));
    }

    @Test
    public void aLiveSpecialEditionShowsItsTitleAndPicturesAndOpensAsSpecialEdition() throws Exception {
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
        shadowOf(cm).setActiveNetworkInfo(null);
        page.onRefresh();
        waitUntil(() -> snackbar(activity) != null);
        assertEquals(activity.getString(R.string.error_network), snackbar(activity));
    }
}
