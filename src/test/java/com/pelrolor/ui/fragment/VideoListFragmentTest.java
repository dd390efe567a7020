/*
 * Checks the video tab, index 2 of the home pager. A refresh fills VideoListAdapter with the
 * server's three videos, none of them goes into the database's article list, and a tap on the last
 * row starts DetailsActivity for that video.
 */
package com.pelrolor.ui.fragment;

import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static com.pelrolor.ui.fragment.HomeTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.ui.activity.ArticleScreens;
import com.pelrolor.ui.activity.DetailsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.adapter.VideoListAdapter;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {

    @ClassRule
    public static final ArticleScreens.Server server = new ArticleScreens.Server();

    @Test
    public void refreshShowsTheVideosKeepsThemOutOfTheNewsAndATapOnTheLastOpensIt() throws Exception {
        VideoListFragment page = show(open(), 2);
        RecyclerView list = page.getView().findViewById(R.id.video_recyclerView);
        VideoListAdapter adapter = (VideoListAdapter) list.getAdapter();
        page.onRefresh();
        // nids skips null entries, so the wait ends only when three real videos are present.
        waitUntil(() -> nids(adapter.getVideos()).size() == 3);
        assertEquals(Arrays.asList("2001", "2002", "2003"), nids(adapter.getVideos()));
        // The refresh is expected to leave the article list in the database empty.
        assertTrue(MorandiniApplication.getInstance().getDataBaseManager().getArticles().isEmpty());

        // Position 2 is the last of the three rows, and tap scrolls to it before clicking.
        tap(list, 2);
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2003", details.getStringExtra("details_id"));
    }
}
