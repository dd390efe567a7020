/*
 * Robolectric tests for the comment list of item 101, run against a NewsServer started before each
 * test and stopped after it. Before each test the feeds are synced. openComments then opens the
 * screen, runs the syncs it starts and waits until comments are shown. The tests cover
 * newest-first order, the load-more footer, replies and new comments that need a login, reporting
 * to a moderator, login through a dialog on tablets, cancelling the comment screen and leaving the
 * list while a comment is being sent.
 */
package com.pelrolor.ui.phone;

import static com.pelrolor.ui.OldScreensTestSupport.setUpOldScreens;
import static com.pelrolor.ui.OldScreensTestSupport.idle;
import static com.pelrolor.ui.OldScreensTestSupport.runStartedSyncs;
import static com.pelrolor.ui.OldScreensTestSupport.syncFeeds;
import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelrolor.R;
import com.pelrolor.model.Identification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

	/**
	 * Prefix of the sync service's extra keys; the tests append names such as EXTRA_MODE to it.
	 */
	private static final String EXTRA = "com.cyvivik.rssplayer.service.extra.";

	private NewsServer server;
	private ActivityController<CommentListActivity> controller;
	private CommentListActivity activity;
	private ListView list;

	@Before
	public void startServerAndSync() throws Exception {
		server = setUpOldScreens();
		syncFeeds();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the syncs the new activity started before waiting, so the comments of item 101 have
	 * been fetched when waitUntil polls the adapter.
	 */
	private void openComments(String itemId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
				.putExtra("com.pelrolor.ui.EXTRA_ITEM_ID", itemId)
				.putExtra("com.pelrolor.ui.EXTRA_ITEM_TITLE", "City council votes the new tram line");
		controller = Robolectric.buildActivity(CommentListActivity.class, intent).setup();
		activity = controller.get();
		runStartedSyncs();
		list = (ListView) activity.findViewById(android.R.id.list);
		waitUntil(() -> comments().getCount() > 0);
	}

	private ListAdapter comments() {
		// The list's adapter is a HeaderViewListAdapter. The wrapped adapter holds only the
		// comment rows, so its count leaves out the footer and row 0 is the newest comment.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private String text(int row, int id) {
		// Builds a new row view each time, so the value read is the adapter's current data.
		return ((TextView) comments().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Writes the text in the open comment dialog and sends it, then runs the comment and the list's reload. */
	private void send(String text) throws Exception {
		// Lets the pending fragment transaction finish, so the dialog fragment can be found by its
		// tag.
		idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("MI:CommentItemFragment")).getDialog();
		((EditText) dialog.findViewById(R.id.comment_id_edit_text)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		runStartedSyncs();
	}

	@Test
	public void listsTheCommentsNewestFirstAndAsksForMoreAfterThem() throws Exception {
		openComments("101");
		assertEquals(2, comments().getCount());
		assertEquals("Agreed, it was needed.", text(0, R.id.comment_item_description));
		assertEquals("About time!", text(1, R.id.comment_item_description));

		// Position 2, just past the two comments, is the footer; clicking it starts the service
		// and asks for more.
		list.performItemClick(null, comments().getCount(), -1L);
		Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(22, more.getIntExtra(EXTRA + "EXTRA_MODE", -1));
		// The begin offset equals the number of comments already shown, 2.
		assertEquals(2, more.getIntExtra(EXTRA + "EXTRA_FEED_LIST_BEGIN", -1));
	}

	@Test
	public void repliesAndReportsGoThroughIdentificationThenTheService() throws Exception {
		openComments("101");
		View firstRow = comments().getView(0, null, list);
		// No one is logged in yet, so the react button opens the identification screen rather than
		// the comment dialog.
		firstRow.findViewById(R.id.comment_item_bt_react).performClick();
		assertEquals(IdentificationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A login and token set directly on the singleton are enough for the next click to open
		// the comment dialog.
		Identification.getInstance().setLogin("paul@example.org");
		Identification.getInstance().setToken("tok-paul-9b2c");
		firstRow.findViewById(R.id.comment_item_bt_react).performClick();
		send("Me too.");
		waitUntil(() -> comments().getCount() == 3);
		assertEquals("Me too.", text(0, R.id.comment_item_description));
		// A reply shows a reaction line naming the author of the comment it answers.
		assertEquals("En réponse à Claire", text(0, R.id.comment_item_author_reaction));

		Thread.sleep(1000); // dated after the reply (dates are to the second)
		// The menu entry writes a new comment rather than a reply, so its reaction line is hidden.
		shadowOf(activity).clickMenuItem(R.id.menu_feed_list_comment);
		send("Not me.");
		waitUntil(() -> comments().getCount() == 4);
		assertEquals("Not me.", text(0, R.id.comment_item_description));
		assertEquals(View.GONE, comments().getView(0, null, list).findViewById(R.id.comment_item_author_reaction).getVisibility());

		// Row 1 is now the earlier reply, because the list is newest first; reporting it ends with
		// the confirmation dialog.
		comments().getView(1, null, list).findViewById(R.id.comment_item_bt_alert_moderator).performClick();
		runStartedSyncs();
		assertEquals(activity.getString(R.string.comment_item_alerting_moderateur_ok),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void onTabletsLoggingInThroughTheDialogGoesOnToTheComment() throws Exception {
		openComments("101");
		shadowOf(activity).clickMenuItem(R.id.menu_feed_list_comment);
		idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("MI:CommentListFragment")).getDialog();
		((EditText) dialog.findViewById(R.id.identification_login)).setText("claire@example.org");
		((EditText) dialog.findViewById(R.id.identification_password)).setText("tram2029");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runStartedSyncs();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MI:CommentItemFragment"));
	}

	@Test
	public void theCommentScreenOpensAndCancels() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentItemActivity.class)
				.putExtra(CommentItemActivity.EXTRA_ITEM_ID, "101");
		CommentItemActivity screen = Robolectric.buildActivity(CommentItemActivity.class, intent).setup().get();
		// The cancel menu entry finishes the screen without sending anything.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.validate_menu_cancel));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void leavingTheListWhileACommentIsSentDoesNotCrash() throws Exception {
		openComments("101");
		Identification.getInstance().setLogin("paul@example.org");
		Identification.getInstance().setToken("tok-paul-9b2c");
		shadowOf(activity).clickMenuItem(R.id.menu_feed_list_comment);
		idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("MI:CommentItemFragment")).getDialog();
		((EditText) dialog.findViewById(R.id.comment_id_edit_text)).setText("Not me.");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The activity is destroyed before the comment's answer runs; the test passes if that
		// answer does not throw.
		controller.pause().stop().destroy();
		runStartedSyncs(); // the comment's result comes after the list was left
	}
}
