package com.pelrolor.ui.fragment;

import static com.pelrolor.ui.fragment.HomeTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.ui.activity.DetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.adapter.VideoListAdapter;
import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {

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
    public void refreshShowsTheVideosKeepsThemOutOfTheNewsAndATapOpensTheVideo() throws Exception {
        VideoListFragment page = show(open(), 2);
        RecyclerView list = page.getView().findViewById(R.id.video_recyclerView);
        VideoListAdapter adapter = (VideoListAdapter) list.getAdapter();
        page.onRefresh();
        await(() -> nids(adapter.getVideos()).size() == 3);
        assertEquals(Arrays.asList("2001", "2002", "2003"), nids(adapter.getVideos()));
        assertTrue(MorandiniApplication.getInstance().getDataBaseManager().getArticles().isEmpty());

        tap(list, 0);
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2001", details.getStringExtra("details_id"));
    }

    @Test
    public void theLastVideoIsShownAndOpens() throws Exception {
        VideoListFragment page = show(open(), 2);
        RecyclerView list = page.getView().findViewById(R.id.video_recyclerView);
        page.onRefresh();
        await(() -> nids(((VideoListAdapter) list.getAdapter()).getVideos()).size() == 3);

        tap(list, 2);
        assertEquals("2003", nextStarted().getStringExtra("details_id"));
    }
}
