/*
 * Robolectric tests for the feed list screen against a NewsServer started before each test and
 * stopped after it. They read rows through the wrapped adapter inside the pull-to-refresh list and
 * compare them with provider queries that use the fragment's own projection and selections. The
 * tests cover the first sync, day headers, the carousel header, opening articles, refresh by
 * dragging, footer paging with its cap, page size by connectivity, articles opened from a push,
 * and menu actions on phones and on tablets.
 */
package com.pelrolor.ui.phone;

import static com.pelrolor.ui.OldScreensTestSupport.setUpOldScreens;
import static com.pelrolor.ui.OldScreensTestSupport.idle;
import static com.pelrolor.ui.OldScreensTestSupport.runStartedSyncs;
import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivik.feedget.pageview.KTPageIndicator;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrolor.R;
import com.pelrolor.service.JMMSyncServiceUtil;
import com.pelrolor.ui.FeedListFragment;
import com.pelrolor.ui.InformationFragment;
import com.pelrolor.ui.IdentificationFragment;
import com.pelrolor.ui.widget.HeaderItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class FeedListActivityTest {

	private static final String EXTRA = "com.cyvivik.rssplayer.service.extra.";

	private NewsServer server;

	@Before
	public void startServer() throws Exception {
		server = setUpOldScreens();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * PullToRefreshListView wraps the real ListView; getRefreshableView returns that inner list.
	 */
	private static ListView list(FeedListActivity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	@Test
	public void firstStartSyncsTheFeedsAndListsThemByDayUnderTheCarousel() throws Exception {
		FeedListActivity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		// runStartedSyncs returns the service intent it ran, so the first start is checked to be a
		// sync in mode 0.
		assertEquals(0, runStartedSyncs().getIntExtra(EXTRA + "EXTRA_MODE", -1));
		ListView list = list(activity);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() > 0);

		// Expected rows come from the same provider URI, projection and selection the fragment
		// uses, newest first.
		Cursor items = activity.getContentResolver().query(KTRssPlayerContract.Feeds.buildItemDirUri("0"),
				FeedListFragment.ItemsQuery.PROJECTION_ALL, FeedListFragment.ItemsQuery.WHERE_TYPE_ARTICLE_EQUALS_LIST, null, "date DESC");
		assertEquals(items.getCount(), rows.getCount());
		int dayHeaders = 0;
		long lastDay = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			items.moveToPosition(i);
			View row = rows.getView(i, null, list);
			// Column 2 of PROJECTION_ALL is compared with the title view, column 1 with the item
			// id and column 10 is used as the date.
			assertEquals(items.getString(2), ((TextView) row.findViewById(R.id.item_title)).getText().toString());
			// Milliseconds divided by 86400000 give a UTC day number; for example 1700000000000
			// gives 19675. A row shows its header only when its day differs from the row above.
			long day = items.getLong(10) / 86400000L;
			boolean newDay = day != lastDay;
			assertEquals(newDay ? View.VISIBLE : View.GONE, row.findViewById(R.id.feed_list_row_header).getVisibility());
			dayHeaders += newDay ? 1 : 0;
			lastDay = day;
		}
		// More than one day header proves that rows within the same day hide theirs.
		assertTrue(dayHeaders > 1);

		Cursor carousel = activity.getContentResolver().query(KTRssPlayerContract.Feeds.buildItemDirUri("1"),
				FeedListFragment.ItemsQuery.PROJECTION_ALL, FeedListFragment.ItemsQuery.WHERE_TYPE_ARTICLE_EQUALS_CAROUSEL, null, null);
		// Position 0 of the outer adapter is the header view holding the carousel, which shows at
		// most 7 articles.
		HeaderItemView header = (HeaderItemView) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		assertEquals(Math.min(7, carousel.getCount()), header.getCount());

		// A tap on an article opens it
		View row = rows.getView(0, null, list);
		((ViewGroup) row.findViewById(R.id.feed_list_row_items)).getChildAt(0).performClick();
		items.moveToFirst();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedItemActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(items.getString(1), opened.getStringExtra("com.pelrolor.ui.EXTRA_ITEM_ID"));
	}

	@Test
	public void aPageIndicatorFromALayoutDrawsEveryDot() {
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.dotCount, "3")
				.addAttribute(R.attr.dotDrawableOff, "@drawable/carousel_dot")
				.addAttribute(R.attr.dotDrawableOn, "@drawable/carousel_dot_selected").build();
		KTPageIndicator indicator = new KTPageIndicator(RuntimeEnvironment.getApplication(), attrs);
		// Child 2 is the third dot of dotCount 3; a drawable there means every dot was built from
		// the attributes.
		assertNotNull(((ImageView) indicator.getChildAt(2)).getDrawable());
	}

	@Test
	public void theListIsStillThereWhenTheReaderComesBack() throws Exception {
		ActivityController<FeedListActivity> controller = Robolectric.buildActivity(FeedListActivity.class).setup();
		runStartedSyncs();
		ListAdapter rows = ((HeaderViewListAdapter) list(controller.get()).getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() > 0);
		int count = rows.getCount();
		// Leaves the activity and comes back without recreating it; the row count must stay the
		// same.
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals(count, rows.getCount());
	}

	@Test
	public void pullingTheListDownSyncsAgainAndTheFooterLoadsTheNextPageUpToTheCap() throws Exception {
		FeedListActivity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		runStartedSyncs();
		ListView list = list(activity);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() > 0);

		// Pull to refresh: a full sync again
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
		// The four events share down time t and drag from y 10 to y 300 over 150 ms, far enough to
		// trigger a refresh.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(0, runStartedSyncs().getIntExtra(EXTRA + "EXTRA_MODE", -1));

		// The footer asks for the articles after the five of the list feed downloaded by the refresh
		list.performItemClick(null, list.getHeaderViewsCount() + rows.getCount(), -1);
		// peek leaves the intent queued, so runStartedSyncs below can still run it.
		Intent more = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(1, more.getIntExtra(EXTRA + "EXTRA_MODE", -1));
		// The refresh downloaded five list articles, so the next page begins at 5.
		assertEquals(5, more.getIntExtra(EXTRA + "EXTRA_FEED_LIST_BEGIN", -1));
		runStartedSyncs();

		// Paging stops at NB_MAX_ARTICLES
		activity.downloadArticles(1, FeedListActivity.NB_MAX_ARTICLES - 5, 20);
		assertEquals(5, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
				.getIntExtra(EXTRA + "EXTRA_FEED_LIST_NB_RESULTS", -1));
		// At the cap no service is started at all.
		activity.downloadArticles(1, FeedListActivity.NB_MAX_ARTICLES, 20);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void connectivityChangesSetThePageSize() throws Exception {
		FeedListActivity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The broadcast reaches the activity's connectivity receiver, which reads the active
		// network set just above.
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		idle();
		assertEquals(1, activity.getConnectivity());
		assertEquals(JMMSyncServiceUtil.DEFAULT_NB_ARTICLES_WIFI, JMMSyncServiceUtil.getDefaultNbArticles(activity));

		// With no active network the activity reports code 3, and the page size is the GSM
		// default.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		idle();
		assertEquals(3, activity.getConnectivity());
		assertEquals(JMMSyncServiceUtil.DEFAULT_NB_ARTICLES_GSM, JMMSyncServiceUtil.getDefaultNbArticles(activity));
	}

	@Test
	public void aPushOpenedArticleIsDownloadedThenShownAlone() throws Exception {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), FeedListActivity.class)
				.putExtra("notification_mode", 500001)
				.putExtra("com.pelrolor.service.extra_notification_item_id", PUSHED_ITEM);
		FeedListActivity activity = Robolectric.buildActivity(FeedListActivity.class, push).setup().get();
		// A push intent starts a sync in mode 27 for the pushed item and then opens it in
		// FeedItemActivity with the same extras.
		assertEquals(27, runStartedSyncs().getIntExtra(EXTRA + "EXTRA_MODE", -1));
		Intent article = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedItemActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(PUSHED_ITEM, article.getStringExtra("com.pelrolor.ui.EXTRA_ITEM_ID"));
		assertEquals(500001, article.getIntExtra("notification_mode", -1));

		FeedItemActivity item = Robolectric.buildActivity(FeedItemActivity.class, article).setup().get();
		// The article screen lists only the pushed item, since it belongs to no feed.
		waitUntil(() -> item.mAdapter.getCount() == 1);
		assertEquals(PUSHED_ITEM, item.mAdapter.getItemId(0));
	}

	/** An article of the stand-in server that is in no feed: only a push reaches it. */
	private static final String PUSHED_ITEM = "401";

	@Test
	public void theMenuOpensInformationAndIdentificationScreens() {
		// On phones each menu entry starts a separate activity.
		FeedListActivity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_info));
		assertEquals(InformationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_identification));
		assertEquals(IdentificationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void onTabletsBreakingNewsShowsAndInformationAndIdentificationAreDialogs() throws Exception {
		// On tablets the breaking-news view is the header's first child and becomes visible after
		// the sync; information and identification open as fragments and start no activity.
		FeedListActivity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		runStartedSyncs();
		ListView list = list(activity);
		HeaderItemView header = (HeaderItemView) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		View breakingNews = header.getChildAt(0);
		waitUntil(() -> breakingNews.getVisibility() == View.VISIBLE);
		breakingNews.performClick();
		assertEquals("301", shadowOf(activity).getNextStartedActivity().getStringExtra("com.pelrolor.ui.EXTRA_ITEM_ID"));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_info));
		idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MI:FeedListActivity") instanceof InformationFragment);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_identification));
		idle();
		assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof IdentificationFragment));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
