package com.pelrolor.ui.fragment;

import static com.pelrolor.ui.fragment.HomeTabs.*;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.adapter.ArticleAdapter;
import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = NewsServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void refreshShowsTheFirstPageAndTheEndOfTheListAppendsTheNext() throws Exception {
        NewsFragment page = show(open(), 1);
        RecyclerView list = page.getView().findViewById(R.id.list);
        ArticleAdapter adapter = (ArticleAdapter) list.getAdapter();
        page.onRefresh();
        await(() -> nids(adapter.getArticles2()).size() == 5);

        scrollToEnd(list);
        await(() -> nids(adapter.getArticles2()).size() == 10);
        assertEquals(Arrays.asList("1012", "1011", "1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008"),
                nids(adapter.getArticles2()));
    }

    @Test
    public void everyArticleIsShownUpToTheTwelfth() throws Exception {
        NewsFragment page = show(open(), 1);
        RecyclerView list = page.getView().findViewById(R.id.list);
        ArticleAdapter adapter = (ArticleAdapter) list.getAdapter();
        page.onRefresh();
        await(() -> nids(adapter.getArticles2()).size() == 5);
        scrollToEnd(list);
        await(() -> nids(adapter.getArticles2()).size() == 10);
        scrollToEnd(list);
        await(() -> nids(adapter.getArticles2()).size() == 12);

        tap(list, adapter.getArticles2().size() - 1);
        assertEquals("1010", nextStarted().getStringExtra("details_id"));
    }
}
