/*
 * Robolectric tests that drive JMMSyncService against a local NewsServer. They check both the
 * result codes sent to a KTDetachableResultReceiver and the rows left in JMMProvider. Each test
 * starts a request through JMMSyncServiceUtil. run() then takes the intent that call started,
 * handles it synchronously on a fresh service, and drains the main looper so every result reaches
 * the codes and results lists. Assertions read the provider through content URIs or count table
 * rows in JMMDatabase directly.
 */
package com.pelrolor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Feeds;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Items;
import com.cyvivik.feedget.rssplayer.service.KTDetachableResultReceiver;
import com.cyvivik.feedget.rssplayer.service.KTSyncService;
import com.pelrolor.provider.JMMContract;
import com.pelrolor.provider.JMMContract.JMMItems;
import com.pelrolor.provider.JMMDatabase;
import com.pelrolor.provider.JMMProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JMMSyncServiceTest {

	/**
	 * The session token the server accepts; the identification test asserts that login returns
	 * this same value.
	 */
	private static final String TOKEN = "tok-claire-4f1a";

	private NewsServer server;
	private Application app;
	private KTDetachableResultReceiver receiver;
	/**
	 * Filled by the receiver on the main looper; codes[i] and results[i] come from the same
	 * callback.
	 */
	private final List<Integer> codes = new ArrayList<>();
	private final List<Bundle> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port, and useForApp points the app's requests at it.
		server = NewsServer.start(0).useForApp();
		// as at the app's process start: the provider (and so JMMContract) comes before any URI
		Robolectric.setupContentProvider(JMMProvider.class, JMMContract.JMM_CONTENT_AUTHORITY);
		app = RuntimeEnvironment.getApplication();
		// Results are posted to the main looper, so they appear only once run() idles it.
		receiver = new KTDetachableResultReceiver(new Handler(Looper.getMainLooper()));
		receiver.setReceiver((code, data) -> {
			codes.add(code);
			results.add(data);
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Handles the intent that JMMSyncServiceUtil started, as the IntentService's worker does, and returns the result codes. */
	private List<Integer> run() {
		codes.clear();
		results.clear();
		// Takes the intent recorded by the last launch call. Tests call run() once per launch, so
		// intents never pile up.
		Intent intent = shadowOf(app).getNextStartedService();
		JMMSyncService service = Robolectric.buildIntentService(JMMSyncService.class, intent).create().get();
		// Calling onHandleIntent directly runs the sync on the test thread, so it has finished
		// when this returns.
		service.onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns a copy, since the next run() clears the shared list.
		return new ArrayList<>(codes);
	}

	private Bundle last() {
		// The most recent result bundle, which carries the final status of the mode just run.
		return results.get(results.size() - 1);
	}

	private int count(Uri uri) {
		// try-with-resources closes each cursor, so repeated queries do not leak cursors.
		try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	private String column(Uri uri, String column) {
		try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
			c.moveToFirst();
			// Reads the first row only; callers pass URIs that return one row.
			return c.getString(c.getColumnIndex(column));
		}
	}

	private long rows(String table) {
		// Counts raw table rows without going through the provider, including items that no feed
		// list shows.
		return DatabaseUtils.queryNumEntries(JMMDatabase.getInstance().getReadableDatabase(), table);
	}

	@Test
	public void fullSyncFillsTheProviderAndASecondOneUpdatesInPlace() {
		JMMSyncServiceUtil.launchSyncService(app, receiver, 0, 0, 30, 0);
		assertEquals(Arrays.asList(1, 4, 5, 5, 5, 3), run());

		assertEquals(3, count(Feeds.CONTENT_URI));
		assertEquals(4, count(Feeds.buildItemDirUri("0"))); // the list shows items with a list image (not 105)
		assertEquals(2, count(Feeds.buildItemDirUri("1")));
		assertEquals(1, count(Feeds.buildItemDirUri("2")));
		// The feed lists add up to 7 (4 + 2 + 1) while the items table holds 8, because one item
		// is stored but not listed.
		assertEquals(8, rows("items"));
		assertEquals("2", column(Items.buildItemUri("101"), "jmm_comments"));
		assertEquals("70", column(Items.buildItemUri("101"), "jmm_note"));
		assertEquals("EXCLU", column(Items.buildItemUri("101"), "jmm_cartouche"));
		assertEquals("NEWS", column(Items.buildItemUri("102"), "jmm_cartouche"));
		assertEquals(2, count(JMMItems.buildImagesDirUri("101")));
		assertEquals("image", column(Uri.withAppendedPath(JMMContract.Images.CONTENT_URI, "101"), "type"));
		// each feed row carries its own update time, the carousel's in its own format
		assertNotNull(column(Feeds.buildFeedUri("2"), "last_update"));
		assertTrue(column(Feeds.buildFeedUri("1"), "last_update").contains(" à "));

		// A second full sync must update rows in place: the item, link, image and feed counts
		// match the first run exactly.
		JMMSyncServiceUtil.launchSyncService(app, receiver, 0, 0, 30, 0);
		assertEquals(Arrays.asList(1, 4, 5, 5, 5, 3), run());
		assertEquals(3, count(Feeds.CONTENT_URI));
		assertEquals(8, rows("items"));
		assertEquals(8, rows("feeds_items"));
		assertEquals(3, rows("images"));
		assertEquals(2, count(Feeds.buildItemDirUri("1")));

		// 27 and 28 on a listed article update its own row
		JMMSyncServiceUtil.launchSyncServiceForDownloadArticle(app, receiver, "102");
		run();
		JMMSyncServiceUtil.launchSyncServiceForInfoArticle(app, receiver, "102");
		run();
		// Feed 0 still lists 4 items and item 103 keeps its note, so refreshing 102 touched no
		// other row.
		assertEquals(4, count(Feeds.buildItemDirUri("0")));
		assertEquals("90", column(Items.buildItemUri("103"), "jmm_note"));
	}

	@Test
	public void pagingAddsTheNextItemsOfOneFeed() {
		// Two items per feed on this first call, so feed 0 lists 2.
		JMMSyncServiceUtil.launchSyncService(app, receiver, 0, 0, 2, 0);
		run();
		assertEquals(2, count(Feeds.buildItemDirUri("0")));

		JMMSyncServiceUtil.launchSyncService(app, receiver, 1, 2, 2, 0);
		// A paged call yields a single 5 result, unlike the three in a full sync.
		assertEquals(Arrays.asList(1, 5, 3), run());
		assertEquals(0, results.get(1).getInt(KTSyncService.EXTRA_FEED_ID));
		assertEquals(2, results.get(1).getInt(KTSyncService.EXTRA_NB_ELTS_DOWNLOADED_VALUE));
		// The new page adds to the earlier rows: 2 + 2 = 4.
		assertEquals(4, count(Feeds.buildItemDirUri("0")));
	}

	@Test
	public void articleCommentsRateAndInfoModesStoreTheirRows() {
		// 27: a pushed article is stored with its images and linked to the list feed
		JMMSyncServiceUtil.launchSyncServiceForDownloadArticle(app, receiver, "401");
		// A successful download ends with code 8, while the unknown id 999 below ends with 2.
		assertEquals(Arrays.asList(1, 8), run());
		assertEquals("401", last().getString(JMMSyncService.EXTRA_ITEM_ID_TO_DOWNLOAD));
		assertEquals(1, count(JMMItems.buildImagesDirUri("401")));
		// The pushed article is linked to feed 0 even though no feed sync listed it.
		assertEquals(1, count(Feeds.buildFeedItemUri("0", "401")));
		JMMSyncServiceUtil.launchSyncServiceForDownloadArticle(app, receiver, "999");
		assertEquals(Arrays.asList(1, 2), run());

		// 22: comments by page, a known comment is not stored twice
		JMMSyncServiceUtil.launchSyncServiceForDownloadComments(app, receiver, 22, 0, 1, "101");
		assertEquals(Arrays.asList(1, 6), run());
		JMMSyncServiceUtil.launchSyncServiceForDownloadComments(app, receiver, 22, 0, 20, "101");
		run();
		assertEquals("101", last().getString(JMMSyncService.EXTRA_ITEM_ID));
		// Page size 1 stored one comment and page size 20 reports 2, yet the table holds 2 rows,
		// not 3.
		assertEquals(2, last().getInt(JMMSyncService.EXTRA_NB_ELTS_DOWNLOADED_VALUE));
		assertEquals(2, count(JMMItems.buildCommentsDirUri("101")));

		// 25 then 22: the comment posted is listed after
		JMMSyncServiceUtil.launchSyncServiceForCommentingArticle(app, receiver, TOKEN, "401", "See you on the bridge", -1);
		assertEquals(Arrays.asList(1, 9), run());
		assertEquals(1, last().getInt(JMMSyncService.EXTRA_STATUS_VALUE));
		JMMSyncServiceUtil.launchSyncServiceForCommentingArticle(app, receiver, TOKEN, "401", " ", -1);
		run();
		// A comment made of a single space is answered with status 3 instead of 1.
		assertEquals(3, last().getInt(JMMSyncService.EXTRA_STATUS_VALUE));
		JMMSyncServiceUtil.launchSyncServiceForDownloadComments(app, receiver, 22, 0, 20, "401");
		run();
		// Reads the first comment row of 401, which is the one just posted, since the article had
		// none before.
		assertEquals("See you on the bridge", column(JMMItems.buildCommentsDirUri("401"), "description"));

		// 24 then 28: the article's counts are updated from the server
		JMMSyncServiceUtil.launchSyncServiceForRatingArticle(app, receiver, TOKEN, "401", 80);
		assertEquals(Arrays.asList(1, 7), run());
		assertEquals(1, last().getInt(JMMSyncService.EXTRA_STATUS_VALUE));
		JMMSyncServiceUtil.launchSyncServiceForInfoArticle(app, receiver, "401");
		// Info mode ends with 17 and returns the counts the server now holds: the one comment
		// posted above and the rate of 80.
		assertEquals(Arrays.asList(1, 17), run());
		assertEquals(1, last().getInt(JMMSyncService.EXTRA_COMMENT_NB));
		assertEquals(80f, last().getFloat(JMMSyncService.EXTRA_NOTE), 0f);
		assertEquals("1", column(Items.buildItemUri("401"), "jmm_comments"));
		// The counts are stored as text in the item row, so they are compared as strings.
		assertEquals("80", column(Items.buildItemUri("401"), "jmm_note"));
	}

	@Test
	public void loginRateAndReportModesAnswerTheServerStatus() {
		// A correct login gives status 1 with a token, a wrong password gives 3, and an unknown
		// email gives 2.
		JMMSyncServiceUtil.launchSyncServiceForIdentification(app, receiver, "claire@example.org", "tram2029");
		assertEquals(Arrays.asList(1, 8), run());
		assertEquals(1, last().getInt(JMMSyncService.EXTRA_STATUS_VALUE));
		assertEquals(TOKEN, last().getString(JMMSyncService.EXTRA_TOKEN_VALUE));
		JMMSyncServiceUtil.launchSyncServiceForIdentification(app, receiver, "claire@example.org", "wrong");
		run();
		assertEquals(3, last().getInt(JMMSyncService.EXTRA_STATUS_VALUE));
		JMMSyncServiceUtil.launchSyncServiceForIdentification(app, receiver, "nobody@example.org", "tram2029");
		run();
		assertEquals(2, last().getInt(JMMSyncService.EXTRA_STATUS_VALUE));

		// A rate of 101 is refused, while 80 was accepted in the other test.
		JMMSyncServiceUtil.launchSyncServiceForRatingArticle(app, receiver, TOKEN, "101", 101);
		run();
		assertEquals(JMMSyncServiceUtil.STATUS_INVALID_RATE, last().getInt(JMMSyncService.EXTRA_STATUS_VALUE));
		JMMSyncServiceUtil.launchSyncServiceForRatingArticle(app, receiver, "tok-unknown", "101", 3);
		run();
		assertEquals(JMMSyncServiceUtil.STATUS_UNKNOWN_TOKEN, last().getInt(JMMSyncService.EXTRA_STATUS_VALUE));

		JMMSyncServiceUtil.launchSyncServiceForReportComment(app, receiver, TOKEN, 5001);
		assertEquals(Arrays.asList(1, 16), run());
		assertEquals(JMMSyncServiceUtil.STATUS_OK, last().getInt(JMMSyncService.EXTRA_STATUS_VALUE));
		// The server remembers the first report, so the same id is refused on the second call.
		JMMSyncServiceUtil.launchSyncServiceForReportComment(app, receiver, TOKEN, 5001);
		run();
		assertEquals(JMMSyncServiceUtil.STATUS_ALREADY_REPORTED_ID, last().getInt(JMMSyncService.EXTRA_STATUS_VALUE));
	}

	@Test
	public void aPushedArticleThatCannotBeDownloadedIsReportedAsAnError() {
		// With no server to answer, the download ends with code 2, the same end code as an unknown
		// article.
		server.stop(); // no answer from the host
		JMMSyncServiceUtil.launchSyncServiceForDownloadArticle(app, receiver, "401");
		assertEquals(Arrays.asList(1, 2), run());
	}
}
