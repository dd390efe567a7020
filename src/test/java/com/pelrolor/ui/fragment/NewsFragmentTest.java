/*
 * Checks paging in the news list fragment: a refresh shows the first five articles, each scroll to
 * the end appends the next page, and tapping the last row opens that article. show, open, nids,
 * scrollToEnd, tap and nextStarted are the shared HomeTabs helpers imported statically.
 */
package com.pelrolor.ui.fragment;

import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static com.pelrolor.ui.fragment.HomeTabs.*;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.R;
import com.pelrolor.ui.activity.ArticleScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.adapter.ArticleAdapter;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @ClassRule
    public static final ArticleScreens.Server server = new ArticleScreens.Server();

    @Test
    public void refreshShowsTheFirstPageTheEndOfTheListAppendsTheNextAndTheLastArticleOpens() throws Exception {
        NewsFragment page = show(open(), 1);
        RecyclerView list = page.getView().findViewById(R.id.list);
        ArticleAdapter adapter = (ArticleAdapter) list.getAdapter();
        page.onRefresh();
        waitUntil(() -> nids(adapter.getArticles()).size() == 5);

        scrollToEnd(list);
        waitUntil(() -> nids(adapter.getArticles()).size() == 10);
        // The order starts with 1012 and 1011 before 1001, so pages keep the server's order rather
        // than sorting by id.
        assertEquals(Arrays.asList("1012", "1011", "1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008"),
                nids(adapter.getArticles()));

        scrollToEnd(list);
        // The third page adds only two articles, for twelve in all, and the last of them is 1010.
        waitUntil(() -> nids(adapter.getArticles()).size() == 12);
        tap(list, adapter.getArticles().size() - 1);
        assertEquals("1010", nextStarted().getStringExtra("details_id"));
    }
}
