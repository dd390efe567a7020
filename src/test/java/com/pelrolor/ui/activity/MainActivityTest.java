/*
 * Tests the home screen's breaking-news alert and its side drawer entries: font size, app share,
 * mail, the legal page, login and logout. Before each test, a minimal breaking article is written
 * to the database, the main activity is built with "key_new_content" false, and AppRun.settle lets
 * pending work run. The start made while opening is then consumed, so later checks see only starts
 * caused by the test. Starts are read from the application shadow, which records them for the
 * whole app, and the font size and login state are read back from the shared SessionManager
 * preferences.
 */
package com.pelrolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.global.SessionManager;
import com.pelrolor.model.ArticleDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import newsserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void openWithABreakingNews() throws Exception {
        // Gson builds the article from just an id, a title and HTML content, giving the alert
        // something to show and id 1012 to open.
        ArticleDetail breaking = new Gson().fromJson("{\"nid\":\"1012\",\"title\":\"Alerte\",\"content\":\"<p>Texte</p>\"}", ArticleDetail.class);
        MorandiniApplication.getInstance().getDataBaseManager().updateBreakingNews(null, breaking, new ArrayList<>());
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("key_new_content", false)).setup().get();
        AppRun.settle(300);
        // Discards whatever start the opening made, if any, so each test's first nextStarted call
        // returns null or its own start.
        nextStarted();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theAlertCloseIconDismissesTheAlertAndReadMoreOpensTheArticle() throws Exception {
        activity.findViewById(R.id.breaking).performClick();
        // Lets the click's posted work run before the alert's visibility is read.
        AppRun.settle(500);
        View alert = activity.findViewById(R.id.alert_content);
        assertEquals(View.VISIBLE, alert.getVisibility());

        alert.findViewById(R.id.news_close).performClick();
        AppRun.settle(500);
        // Closing must neither start any screen nor leave the alert visible.
        assertNull(nextStarted());
        assertEquals(View.GONE, alert.getVisibility());

        activity.findViewById(R.id.breaking).performClick();
        AppRun.settle(500);
        // Read more opens the details screen with the breaking article's id under "details_id".
        alert.findViewById(R.id.read_more_button).performClick();
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1012", details.getStringExtra("details_id"));
    }

    /**
     * Clicks the drawer row at this child position. In these tests, positions 0 to 3 are font
     * size, share, mail and legal. settle(100) lets the click's effects run before checks.
     */
    private void menuEntry(int position) throws Exception {
        RecyclerView entries = activity.findViewById(R.id.menu_recyclerView);
        entries.getChildAt(position).performClick();
        AppRun.settle(100);
    }

    @Test
    public void drawerEntriesSetTheFontSizeShareMailAndOpenTheLegalPage() throws Exception {
        menuEntry(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.font_size_popover).getVisibility());
        ((SeekBar) activity.findViewById(R.id.font_size_seekbar)).setProgress(2);
        activity.findViewById(R.id.confirm_font_size).performClick();
        assertEquals(19, MorandiniApplication.getInstance().getPreferences().getFontSize());
        assertEquals(View.GONE, activity.findViewById(R.id.font_size_popover).getVisibility());

        menuEntry(1);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));

        menuEntry(2);
        assertEquals("mailto:contact@mail.example", nextStarted().getDataString());

        menuEntry(3);
        assertEquals(LegalActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void confirmingTheDefaultFontSizeKeepsIt() throws Exception {
        menuEntry(0);
        activity.findViewById(R.id.confirm_font_size).performClick();
        // Confirming without moving the seek bar keeps the stored default of 13.
        assertEquals(13, MorandiniApplication.getInstance().getPreferences().getFontSize());
    }

    @Test
    public void theLoginRowOpensTheLoginScreenAndLogoutKeepsOnlyTheTextSize() {
        SessionManager session = MorandiniApplication.getInstance().getPreferences();
        activity.findViewById(R.id.login_menuView).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Writing the token, email and size straight into the session and calling onMenuRefresh
        // redraws the drawer as logged in, with no login screen involved.
        session.saveToken("tok-reader-1");
        session.saveEmail("reader@news-portal.example");
        session.setFontSize(22);
        activity.onMenuRefresh();
        assertEquals(View.GONE, activity.findViewById(R.id.login_menuView).getVisibility());
        assertEquals("reader@news-portal.example", ((TextView) activity.findViewById(R.id.userName_menuView)).getText().toString());

        // Logout clears the login state but keeps the font size of 22, and the login row shows
        // again.
        activity.findViewById(R.id.logout_menuView).performClick();
        assertFalse(session.isLoggedIn());
        assertEquals(22, session.getFontSize());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_menuView).getVisibility());
    }
}
