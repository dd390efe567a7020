/*
 * Tests the phone article pager, whose pages are FeedItemFragment instances that render HTML into
 * a FeedItemWebView. Before each test a local news server is started and synced. openArticle then
 * opens article 101 and waits until the page HTML holds its title and, once runStartedSyncs has
 * run the page's requests, its comments. Page links are simulated by calling the WebView client's
 * shouldOverrideUrlLoading, and menu actions by calling onOptionsItemSelected on the fragment.
 * Dialogs are found by fragment tag after idle lets their transaction commit, and service requests
 * run only when runStartedSyncs is called, so assertions on their results come after it.
 */
package com.pelrolor.ui.phone;

import static com.pelrolor.ui.OldScreensTestSupport.setUpOldScreens;
import static com.pelrolor.ui.OldScreensTestSupport.idle;
import static com.pelrolor.ui.OldScreensTestSupport.runStartedSyncs;
import static com.pelrolor.ui.OldScreensTestSupport.syncFeeds;
import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.fragment.app.DialogFragment;

import com.pelrolor.R;
import com.pelrolor.model.Identification;
import com.pelrolor.service.JMMSyncService;
import com.pelrolor.ui.FeedItemFragment;
import com.pelrolor.ui.dialog.ChangingFontHeightDialog;
import com.pelrolor.ui.widget.FeedItemWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class FeedItemActivityTest {

	private NewsServer server;
	private ActivityController<FeedItemActivity> controller;
	private FeedItemActivity activity;
	private FeedItemFragment page;
	private FeedItemWebView web;

	@Before
	public void startServerAndSync() throws Exception {
		server = setUpOldScreens();
		syncFeeds();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens article 101 (two images, two comments) and waits until its page shows its comments. */
	private void openArticle() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedItemActivity.class)
				.putExtra("com.pelrolor.ui.EXTRA_ITEM_ID", "101")
				.putExtra("com.pelrolor.ui.EXTRA_ITEM_TITLE", "City council votes the new tram line");
		controller = Robolectric.buildActivity(FeedItemActivity.class, intent).setup();
		activity = controller.get();
		// The pager creates its fragment asynchronously, so the adapter is polled for the current
		// position; the WebView is then taken as the fragment root's first child.
		waitUntil(() -> activity.mAdapter.getFragment(activity.mPager.getCurrentItem()) != null);
		page = (FeedItemFragment) activity.mAdapter.getFragment(activity.mPager.getCurrentItem());
		web = (FeedItemWebView) ((ViewGroup) page.getView()).getChildAt(0);
		// page() returns null until the first loadDataWithBaseURL call, hence the null check
		// before contains.
		waitUntil(() -> page() != null && page().contains("City council votes the new tram line"));
		runStartedSyncs(); // the page's comments and article info
		waitUntil(() -> page().contains("About time!"));
	}

	private String page() {
		// Reads only the last HTML given to loadDataWithBaseURL, which is how the page renders;
		// pages loaded by URL are not seen here.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private void clickLink(String url) {
		// Calls the client hook directly as if the page followed the link, so link handling runs
		// without a real web engine; its boolean result is ignored.
		shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private static String lastDialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Result messages use a layout with dialog_content, so the text is read from that view
		// rather than from the dialog's message.
		return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
	}

	private AlertDialog dialogOf(String tag) {
		// idle commits the transaction that shows the dialog; without it, the tag lookup returns
		// null.
		idle();
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	@Test
	public void showsTheArticleWithItsCommentsSwipesToTheNextAndSetsFontSizeAndShare() throws Exception {
		openArticle();
		int position = activity.mPager.getCurrentItem();
		int count = activity.mAdapter.getCount();
		// The title shows the 1-based position and the total, so index position reads as position
		// + 1 of count. Moving the pager one further must update it at once.
		assertEquals(activity.getString(R.string.action_bar_title_item_detail, position + 1, count),
				activity.getSupportActionBar().getTitle().toString());
		assertTrue(page().contains("Agreed, it was needed."));

		activity.mPager.setCurrentItem(position + 1);
		assertEquals(activity.getString(R.string.action_bar_title_item_detail, position + 2, count),
				activity.getSupportActionBar().getTitle().toString());
		activity.mPager.setCurrentItem(position);

		page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_feed_item_font_size));
		idle();
		ChangingFontHeightDialog fontDialog = (ChangingFontHeightDialog) activity.getSupportFragmentManager()
				.findFragmentByTag("MI:ChangingFontHeightDialog");
		// Progress 6 sent as a user change stores 18 under "textsize" and redraws the page with
		// font-size:18px, without showing the seek bar.
		fontDialog.onProgressChanged(new SeekBar(activity), 6, true);
		assertEquals(18, PreferenceManager.getDefaultSharedPreferences(activity).getInt("textsize", 0));
		assertTrue(page().contains("font-size:18px"));

		page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_feed_item_share));
		// The provider hands its intent to AppCompat's (package-private) chooser model
		Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
		java.lang.reflect.Method get = model.getDeclaredMethod("get", android.content.Context.class, String.class);
		java.lang.reflect.Method getIntent = model.getDeclaredMethod("getIntent");
		get.setAccessible(true);
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.news-portal.example/articles/101.html"));
	}

	@Test
	public void aLoggedInReaderCommentsReportsAndRatesThroughTheService() throws Exception {
		Identification.getInstance().setLogin("claire@example.org");
		Identification.getInstance().setToken("tok-claire-4f1a");
		openArticle();

		// A react link naming article 101 and a comment opens the reply dialog. After the post and
		// reload, the page shows the reply after the answered author's label.
		clickLink("http://react/101/5001");
		AlertDialog reply = dialogOf("MI:CommentItemFragment");
		((EditText) reply.findViewById(R.id.comment_id_edit_text)).setText("Thanks Paul.");
		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		runStartedSyncs();
		waitUntil(() -> page().contains("En réponse à Paul</div>Thanks Paul."));

		page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_feed_item_comment)); // a plain comment, not a reply
		AlertDialog comment = dialogOf("MI:CommentItemFragment");
		((EditText) comment.findViewById(R.id.comment_id_edit_text)).setText("See you on the tram.");
		comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		runStartedSyncs(); // the comment, then the page's comments again
		waitUntil(() -> page().contains("See you on the tram."));
		// The plain comment must not carry the reply label, so the reply target is not kept from
		// the previous dialog.
		assertFalse(page().contains("En réponse à Paul</div>See you on the tram."));

		// A report link sends a moderation alert, and its success text shows once the request
		// runs.
		clickLink("http://report/101/5001");
		runStartedSyncs();
		assertEquals(activity.getString(R.string.comment_item_alerting_moderateur_ok), lastDialogText());

		page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_feed_item_rate));
		AlertDialog rate = dialogOf("MI:RateArticleDialog");
		((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(4);
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// four stars are sent as 80 (the note is out of 100, as the page draws it)
		assertEquals(80, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()
				.getIntExtra("com.cyvivik.rssplayer.service.extra.EXTRA_RATING", -1));
		// peekNextStartedService leaves the rating request queued, so runStartedSyncs still runs
		// it and the success dialog appears.
		runStartedSyncs();
		assertEquals(activity.getString(R.string.comment_item_sending_rate_ok), lastDialogText());
	}

	@Test
	public void loggedOutReadersAreSentToIdentificationFirst() throws Exception {
		openArticle();
		// Logged out, commenting from the menu goes to identification first.
		page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_feed_item_comment));
		assertEquals(IdentificationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void slideshowVideoCommentsAndFanPageOpenFromTheArticle() throws Exception {
		openArticle();

		// The slide show screen is built to check that its title reaches image 1 of 2, matching
		// the article's two images.
		clickLink("http://slide_show/");
		Intent slides = shadowOf(activity).getNextStartedActivity();
		SlideShowActivity slideShow = Robolectric.buildActivity(SlideShowActivity.class, slides).setup().get();
		waitUntil(() -> slideShow.getString(R.string.action_bar_title_slide_show, 1, 2)
				.equals(String.valueOf(slideShow.getSupportActionBar().getTitle())));

		// The url parameter is encoded, so the server address survives as one query value, and the
		// player loads it unchanged.
		clickLink("jmm://showvideo/?url=" + android.net.Uri.encode(server.baseUrl() + "/video/42"));
		Intent video = shadowOf(activity).getNextStartedActivity();
		VideoWatActivity player = Robolectric.buildActivity(VideoWatActivity.class, video).setup().get();
		WebView playerView = (WebView) ((ViewGroup) player.findViewById(R.id.main_content)).getChildAt(0);
		assertEquals(server.baseUrl() + "/video/42", shadowOf(playerView).getLastLoadedUrl());

		// The comment list link opens the list screen for the same item id.
		clickLink("http://comment_list/");
		Intent comments = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("101", comments.getStringExtra("com.pelrolor.ui.EXTRA_ITEM_ID"));

		// The fan page entry opens a WebView on JMMSyncService.URL_FAN_PAGE with the fan page
		// title.
		page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_feed_item_fan_page));
		Intent fanPage = shadowOf(activity).getNextStartedActivity();
		FanPageOrLegalMentionsActivity fan = Robolectric.buildActivity(FanPageOrLegalMentionsActivity.class, fanPage).setup().get();
		WebView fanView = (WebView) ((ViewGroup) fan.findViewById(R.id.container_fan_page_mention_legal)).getChildAt(0);
		assertEquals(JMMSyncService.URL_FAN_PAGE, shadowOf(fanView).getLastLoadedUrl());
		assertEquals(fan.getString(R.string.action_bar_title_fan_page), fan.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void leavingTheArticleWhileACommentIsSentDoesNotCrash() throws Exception {
		Identification.getInstance().setLogin("claire@example.org");
		Identification.getInstance().setToken("tok-claire-4f1a");
		openArticle();
		page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_feed_item_comment));
		AlertDialog comment = dialogOf("MI:CommentItemFragment");
		((EditText) comment.findViewById(R.id.comment_id_edit_text)).setText("See you on the tram.");
		comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Destroying before the queued comment request runs makes its result reach a gone screen;
		// the test passes if nothing throws.
		controller.pause().stop().destroy();
		runStartedSyncs(); // the comment's result comes after the article was left
	}
}
