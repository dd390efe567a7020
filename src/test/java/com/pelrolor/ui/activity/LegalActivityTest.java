/*
 * Checks LegalActivity through Robolectric: once set up, its web view has loaded the legal page's
 * address, and a click on the back control finishes the activity.
 */
package com.pelrolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pelrolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalActivityTest {

    @Test
    public void showsTheLegalPageAndCloses() {
        LegalActivity activity = Robolectric.buildActivity(LegalActivity.class).setup().get();
        // The URL is read from the WebView's Robolectric shadow, which records what was loaded.
        assertEquals("https://www.newsportal.example/legal",
                shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        activity.findViewById(R.id.back_legal).performClick();
        assertTrue(activity.isFinishing());
    }
}
