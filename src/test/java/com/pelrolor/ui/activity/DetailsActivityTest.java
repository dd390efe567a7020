/*
 * Drives the article details screen under Robolectric against a shared test server, covering
 * several behaviours: the locally stored article is shown and then replaced by a refreshed one,
 * related news opens its article on phone and tablet, and replying to or reporting a comment
 * requires a login. It also covers sharing with and without an image, the video player URL with
 * the stored consent string, and turning the screen. Each test stores an article with storeArticle
 * before building the screen, so the first layout already has local data to show. Anything that
 * arrives asynchronously is awaited with waitUntil rather than asserted straight after setup.
 * Started activities are read back from the activity shadow in launch order, and each get call
 * consumes one.
 */
package com.pelrolor.ui.activity;

import static com.pelrolor.ui.activity.ArticleScreens.app;
import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static com.pelrolor.ui.activity.ArticleScreens.storeArticle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelrolor.R;
import com.pelrolor.model.ArticleDetail;
import com.pelrolor.model.RelatedVideo;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * As a class rule, one server runs for every test in this class, so tests that open the same
     * article id are served the same data.
     */
    @ClassRule
    public static final ArticleScreens.Server server = new ArticleScreens.Server();

    /**
     * Puts the article id under "details_id", the same key the screen itself uses when it opens a
     * related article, and runs setup so the views exist before the activity is returned.
     */
    private static DetailsActivity open(String nid) {
        Intent intent = new Intent().setClassName("com.pelrolor", DetailsActivity.class.getName()).putExtra("details_id", nid);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /**
     * Casts the found view to TextView, so an id that is not a text view fails with a cast or null
     * error rather than an assertion message.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredArticleWithItsCommentsThenTheRefreshedOne() throws Exception {
        // The stored title differs from the one the server serves, so this first assertion proves
        // the screen reads the local copy before any network result arrives.
        storeArticle("1001", "Stored title");
        DetailsActivity activity = open("1001");
        assertEquals("Stored title", text(activity, R.id.tv_title));
        assertEquals("Politique", text(activity, R.id.tv_category));

        RecyclerView comments = activity.findViewById(R.id.recycler_view);
        // Comments load asynchronously, so the count is polled instead of checked right after
        // setup; two is what the server returns for this article.
        waitUntil(() -> comments.getAdapter().getItemCount() == 2);

        // onRefresh is called directly instead of through a swipe gesture. The test then waits for
        // both the view and the database to hold the server's title, which shows that the refresh
        // both displays and stores the new copy.
        activity.onRefresh();
        waitUntil(() -> text(activity, R.id.tv_title).equals("Le gouvernement présente son budget"));
        waitUntil(() -> "Le gouvernement présente son budget".equals(app().getDatabaseManager().getArticleDetail("1001").getTitle()));
    }

    /** The page or row of a related-news pager or list that shows the given title. */
    private static View related(ViewGroup group, String title) {
        // Scans only direct children. For a ViewPager these are the pages currently attached, so a
        // title on a page not yet created counts as absent.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (((TextView) child.findViewById(R.id.tv_title)).getText().toString().equals(title)) return child;
        }
        // Fails with the searched title in the message, so a missing related article is easy to
        // spot.
        throw new AssertionError("no related article " + title);
    }

    @Test
    public void relatedNewsShowInThePhonePagerAndTheTabletListAndOpenTheirArticle() throws Exception {
        storeArticle("1002", "Chaîne");
        DetailsActivity phone = open("1002");
        ViewPager pager = phone.findViewById(R.id.view_pager);
        // Two attached pages means both related articles have been bound before they are looked up
        // by title.
        waitUntil(() -> pager.getChildCount() == 2);
        related(pager, "Alerte : le président du groupe démissionne");
        related(pager, "Un quotidien passe au tout numérique").performClick();
        // The click may start the next screen later, so the test polls with peek, which leaves the
        // start queued, before consuming it with get.
        waitUntil(() -> shadowOf(phone).peekNextStartedActivityForResult() != null);
        assertEquals("1009", shadowOf(phone).getNextStartedActivityForResult().intent.getStringExtra("details_id"));

        // A width of 800dp picks the tablet layout for the next activity built, where related news
        // is a RecyclerView with id related_list instead of a pager; the phone activity already
        // built keeps its layout.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        DetailsActivity tablet = open("1009");
        RecyclerView list = tablet.findViewById(R.id.related_list);
        waitUntil(() -> list.getChildCount() == 1);
        related(list, "Une nouvelle chaîne d'information voit le jour").performClick();
        // Here the start is checked without waiting, so on tablet the click starts the next screen
        // synchronously.
        assertEquals("1002", shadowOf(tablet).getNextStartedActivityForResult().intent.getStringExtra("details_id"));
    }

    @Test
    public void replyAndReportNeedALogin() throws Exception {
        storeArticle("1001", "Budget");
        DetailsActivity activity = open("1001");
        ShadowActivity shadow = shadowOf(activity);
        RecyclerView comments = activity.findViewById(R.id.recycler_view);
        // Waits for two laid-out rows. Row 1 holds the comment whose links are used, and its
        // tv_category and iv_thumbnail views act as the reply and report links.
        waitUntil(() -> comments.getChildCount() == 2);
        View replyLink = comments.getChildAt(1).findViewById(R.id.tv_category);
        View reportLink = comments.getChildAt(1).findViewById(R.id.iv_thumbnail);

        // With no session token, both links must open the login screen. Each get call consumes one
        // start, so the second assertion sees only the second click.
        replyLink.performClick();
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        reportLink.performClick();
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Saving a token makes the very same views open the reply and report screens, so the login
        // check is made at click time and not when the row is bound.
        app().getSessionManager().saveToken("tok-reader-1");
        replyLink.performClick();
        Intent reply = shadow.getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), reply.getComponent().getClassName());
        // The reply screen receives the comment's author, the comment id and the article id as
        // separate string extras.
        assertEquals("marie", reply.getStringExtra("KEY_ADD_COMMENT_AUTH"));
        assertEquals("502", reply.getStringExtra("KEY_ADD_COMMENT_ID"));
        assertEquals("1001", reply.getStringExtra("ARTICLE_ID"));

        reportLink.performClick();
        ShadowActivity.IntentForResult report = shadow.getNextStartedActivityForResult();
        assertEquals(ReportActivity.class.getName(), report.intent.getComponent().getClassName());
        assertEquals("502", report.intent.getStringExtra("KEY_COMMENT_ID"));
        // Mimics the report screen answering with RESULT_OK and a string resource id. The details
        // screen shows that string in a snackbar, which appears asynchronously, hence the wait
        // before reading it.
        shadow.receiveResult(report.intent, Activity.RESULT_OK, new Intent().putExtra("report_result_string_res", R.string.c_report_saved));
        waitUntil(() -> activity.findViewById(R.id.snackbar_message) != null);
        assertEquals(activity.getString(R.string.c_report_saved), text(activity, R.id.snackbar_message));
    }

    @Test
    public void sharesTheArticleAndOpensItsComments() throws Exception {
        storeArticle("1001", "Budget");
        DetailsActivity activity = open("1001");
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.imageViewShare).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Sharing goes through an intermediate activity, built here so that its own started
        // chooser can be inspected. That chooser wraps an ACTION_SEND intent, and the activity
        // finishes straight after starting it.
        ShareActivity sharing = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Budget", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.news-portal.example/article/1001"));
        // The stream extra is the server's image URL, so the share carries the article's image as
        // a URI.
        assertEquals(server.server.baseUrl() + "/api/image/blue.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(sharing.isFinishing());

        activity.findViewById(R.id.tv_comment_add).performClick();
        Intent comments = shadow.getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("1001", comments.getStringExtra("ARTICLE_ID"));
        // The comment count is passed as a string, "2" for the two comments served.
        assertEquals("2", comments.getStringExtra("KEY_ARTICLE_NB_COMMENT"));
    }

    @Test
    public void anArticleWithoutImageIsSharedWithoutOne() throws Exception {
        // Clearing the images and writing the article back before opening makes the screen load an
        // article without images, so the share has a subject but no EXTRA_STREAM.
        ArticleDetail article = storeArticle("1003", "Sans image");
        article.getImages().clear();
        app().getDatabaseManager().updateArticleDetail(article);
        DetailsActivity activity = open("1003");

        activity.findViewById(R.id.imageViewShare).performClick();
        ShareActivity sharing = Robolectric.buildActivity(ShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent send = shadowOf(sharing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sans image", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aVideoArticleLoadsItsDailymotionVideoWithTheConsentThenClosesWithoutYouTube() throws Exception {
        storeArticle("2001", "Zapping");
        // The consent string the consent tool stores once the user has answered.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("IABTCF_TCString", "CPxyz").apply();
        DetailsActivity activity = open("2001");
        ViewGroup container = activity.findViewById(R.id.player_container);
        // The player WebView is added and loaded asynchronously, so the test waits both for the
        // child to exist and for its first URL.
        waitUntil(() -> container.getChildCount() == 1 && shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl() != null);
        Uri url = Uri.parse(shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
        assertEquals("/embed/video/x8abc0", url.getPath());
        // ads_params is itself URL-encoded inside the query, so it is decoded once more before
        // checking that it starts with the consent parameter.
        assertTrue(URLDecoder.decode(url.getQueryParameter("ads_params"), "UTF-8").startsWith("gdpr_consent=CPxyz"));

        // No YouTube service here: once the player has failed to initialise, back closes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlainArticleTurns() throws Exception {
        storeArticle("1001", "Budget");
        DetailsActivity activity = open("1001");
        // Copying the current configuration and changing only the orientation mimics a rotation
        // without recreating the activity; the title must still be there after the call.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        assertEquals("Budget", text(activity, R.id.tv_title));
    }

    @Test
    public void anArticleWithAYouTubeVideoTurnsBackWithoutTheYouTubeService() throws Exception {
        ArticleDetail article = storeArticle("1001", "Budget");
        RelatedVideo video = new RelatedVideo();
        video.setId("yt1");
        video.setUrl("https://www.youtube.com/watch?v=yt1");
        // A related video with a YouTube URL makes the screen involve its YouTube player. Turning
        // landscape and back to portrait with the same Configuration object must leave the title
        // in place, with no service available.
        article.setRelatedVideos(new ArrayList<>(Collections.singletonList(video)));
        app().getDatabaseManager().updateArticleDetail(article);
        DetailsActivity activity = open("1001");
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(turned);
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        activity.onConfigurationChanged(turned);
        assertEquals("Budget", text(activity, R.id.tv_title));
    }
}
