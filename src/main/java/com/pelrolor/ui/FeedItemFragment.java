/*
 * Shows one feed article in a web view together with its latest comments, and handles rating,
 * commenting, replying, reporting, font size and sharing from that screen. The flow runs in order:
 * onCreate reads the item id and text size, and onCreateView builds the web view and spinner.
 * onStart then posts a cursor load of the article and a background sync, and the results come back
 * through onLoadFinished and onReceiveResult. Each finished load or sync result restarts the
 * comment loader, and the page is redrawn from two cached cursors. Actions that need a login first
 * open identification with a request code, then continue in onActivityResult.
 */
package com.pelrolor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.ShareActionProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.model.Identification;
import com.pelrolor.provider.JMMContract;
import com.pelrolor.service.JMMSyncService;
import com.pelrolor.service.JMMSyncServiceUtil;
import com.pelrolor.ui.dialog.ChangingFontHeightDialog;
import com.pelrolor.ui.dialog.CommentItemFragmentDialog;
import com.pelrolor.ui.dialog.RateArticleDialog;
import com.pelrolor.ui.phone.CommentListActivity;
import com.pelrolor.ui.phone.FanPageOrLegalMentionsActivity;
import com.pelrolor.ui.phone.FeedItemActivity;
import com.pelrolor.ui.phone.FeedListActivity;
import com.pelrolor.ui.phone.IdentificationActivity;
import com.pelrolor.ui.phone.SlideShowActivity;
import com.pelrolor.ui.phone.VideoWatActivity;
import com.pelrolor.ui.widget.FeedItemWebView;
import com.pelrolor.util.ShareUtils;
import com.cyvivik.feedget.rssplayer.service.KTDetachableResultReceiver;
import com.cyvivik.feedget.utility.KTUIUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Represents a single feed item detail screen, showing the article and its
 * latest comments.
 */
public class FeedItemFragment extends GenericFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, KTDetachableResultReceiver.Receiver,
		FeedItemWebView.FeedItemWebViewClickListener,
		CommentItemFragmentDialog.CommentItemContract, RateArticleDialog.RateArticleDialogContract,
		ChangingFontHeightDialog.ChangingFontHeightDialogContract, IdentificationFragment.IdentificationFragmentContract {

	/**
	 * Argument key for the dual-pane flag; in dual pane the comments are hidden and the
	 * article-info sync and comment loader chain are skipped.
	 */
	public static final String EXTRA_IS_DUAL_PANE = "com.pelrolor.EXTRA_IS_DUAL_PANE";

	private static final String TAG = "FeedItemFragment";

	public static final boolean DEBUG_MODE = false;

	/**
	 * Request codes handed to identification; the matching branch in onActivityResult resumes the
	 * action once RESULT_CODE_IDENTIFICATION_OK comes back.
	 */
	public static final int REQUEST_CODE_IDENTIFY_FOR_RATE = 29001;
	public static final int REQUEST_CODE_IDENTIFY_FOR_COMMENT_ARTICLE = 29002;
	public static final int REQUEST_CODE_IDENTIFY_FOR_REACT_TO_COMMENT = 29003;
	public static final int REQUEST_CODE_IDENTIFY_FOR_REPORT_COMMENT = 29004;
	
	public static final int REQUEST_CODE_COMMENT_ARTICLE = 29501;
	public static final int RESULT_CODE_COMMENT_OK = 19102;
	
	public static final int RESULT_CODE_IDENTIFICATION_OK = 19101;

	/**
	 * SharedPreferences key under which the chosen article text size is stored, read in onCreate
	 * and addFeedItemWebView and written by saveTextSize.
	 */
	public static final String ARTICLE_DETAIL_TEXT_SIZE = "textsize";
	
	private static final int DIALOG_SENDING_IDENTIFICATION = 41001;
	
	private ProgressDialog mProgDialogSendingRateArticle;
	private ProgressDialog mProgDialogAlertModerator;
	
	protected String mIdFeedItem;
	
	/**
	 * Status values read from the EXTRA_STATUS_VALUE extra of sync results for rating, commenting
	 * and moderator alerts.
	 */
	public static final int STATUS_OK = 1;
	public static final int STATUS_UNKNOWN_TOKEN = 2;
	public static final int STATUS_INVALID_ARTICLE_ID = 3;
	public static final int STATUS_INVALID_DESCRIPTION = 4;
	public static final int STATUS_OTHER_ERROR = 5;

	/**
	 * Static, so it is shared by every instance and reloaded from resources on each onCreate and
	 * addFeedItemWebView.
	 */
	public static int mDefaultTextSize;
	protected int mTextSize;

	protected boolean mIsDualPane;

	/**
	 * Posts the delayed loader restart and download from onStart; onStop removes both runnables so
	 * nothing runs after the fragment stops.
	 */
	protected Handler mHandler = new Handler();

	protected Runnable mDownloadDataTask = new Runnable() {
		@Override
		public void run() {
			FeedItemFragment.this.downloadData();
		}
	};

	/**
	 * Loader ids are this base plus the numeric item id, so two articles shown at once get
	 * distinct loaders; onCreateLoader subtracts the item id again to find which query is meant.
	 */
	protected static final int LOADER_ID_FEED_ITEM_DETAIL = 1307121015;
	private Cursor mCursorContentInfo;

	protected static final int LOADER_ID_FEED_ITEM_COMMENTS = 41484;
	private Cursor mCursorListComment;

	protected ProgressBar mProgress;

	protected FeedItemWebView mWebView;

	/**
	 * The two loaded flags decide what displayWebView can draw and when the refresh indicator is
	 * turned off in onLoadFinished.
	 */
	private boolean mIsInfoArticleLoaded;

	private boolean mIsCommentsLoaded;

	/**
	 * Starts the article detail loader. Integer.valueOf throws NumberFormatException unless
	 * mIdFeedItem is a decimal integer string, and the same holds wherever loader ids are built.
	 */
	protected Runnable mRestartTask = new Runnable() {
		@Override
		public void run() {
			Bundle b = new Bundle();
			b.putString("com.pelrolor.ui.EXTRA_ITEM_ID", mIdFeedItem);
			FeedItemFragment.this.restartLoader(LOADER_ID_FEED_ITEM_DETAIL
					+ Integer.valueOf(mIdFeedItem), b,
					FeedItemFragment.this);
		}
	};

	/**
	 * Holds the result receiver passed to every sync call and the syncing flag; it is created in
	 * onStart, so downloadData and the send methods need onStart to have run.
	 */
	private FeedListActivity.State mState;

	protected String mTitle;

	protected IdentificationFragment mIdentificationFragment;

	/**
	 * Set when a sync result for the displayed item arrives; downloadData clears both, and
	 * refreshDetail reloads only when both are set.
	 */
	private boolean mIsInfoArticleUpdated;

	private boolean mIsCommentsUpdated;

	protected String mUrlFeedItem;

	/**
	 * Target comment for the next comment dialog or report: 0 means a comment on the article
	 * itself, any other value is the comment being replied to or reported.
	 */
	protected int mIdCommentItem;

	private ShareActionProvider mShareActionProvider;
	
	private Tracker mTracker;
	
	/**
	 * Packs the item id and dual-pane flag into arguments, so a fragment that the system recreates
	 * gets them back in onCreate.
	 */
	public static FeedItemFragment newInstance(String idFeedItem, boolean isDualPane) {
		FeedItemFragment f = new FeedItemFragment();
		Bundle b = new Bundle();
		b.putString("com.pelrolor.ui.EXTRA_ITEM_ID", idFeedItem);
		b.putBoolean(FeedItemFragment.EXTRA_IS_DUAL_PANE, isDualPane);
		f.setArguments(b);
		return f;
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public FeedItemFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// The application must be MorandiniApplication, or this cast fails; the tracker is used
		// only for the fan page event.
		mTracker = ((MorandiniApplication) getActivity().getApplication()).getDefaultTracker();

		mDefaultTextSize = getResources().getInteger(R.integer.default_text_size);
		// The saved size wins over the resource default; the default is used only when nothing has
		// been saved yet.
		mTextSize = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
				ARTICLE_DETAIL_TEXT_SIZE, mDefaultTextSize);

		Bundle b = getArguments();

		if (b != null) {
			mIdFeedItem = b.getString("com.pelrolor.ui.EXTRA_ITEM_ID");
			mIsDualPane = b.getBoolean(FeedItemFragment.EXTRA_IS_DUAL_PANE);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_feed_item, container,
				false);

		// The web view and spinner are only added while attached to an activity; later code uses
		// mWebView and mProgress without null checks.
		if (getActivity() != null && !isDetached()) {
			addFeedItemWebView(v);
			addProgressBar(v);
		}
		
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mWebView != null) {
			// WebView.onPause and onResume exist from API 11, so older devices skip them and keep
			// the web view running.
			if (Build.VERSION.SDK_INT >= 11) {
				mWebView.onPause();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (mWebView != null) {
				if (Build.VERSION.SDK_INT >= 11) {
					mWebView.onResume();
				}
			}
		} else {
			if (mWebView != null) {
				if (Build.VERSION.SDK_INT >= 11) {
					mWebView.onPause();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWebView != null) {
			if (Build.VERSION.SDK_INT >= 11) {
				mWebView.onResume();
			}
		}
	}

	protected void addFeedItemWebView(View v) {
		mWebView = new FeedItemWebView(getActivity());

		((RelativeLayout) v).addView(mWebView,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));

		// The web view keeps its own copy of the item id, which downloadData sends to the sync
		// service and which sync results are matched against.
		mWebView.setItemId(mIdFeedItem);

		mWebView.setClickListener(this);

		mDefaultTextSize = getResources().getInteger(R.integer.default_text_size);
		// Applying the stored size through changeFont also writes the same value back to
		// preferences and rebuilds the page at that size.
		this.changeFont(PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getInt(ARTICLE_DETAIL_TEXT_SIZE, mDefaultTextSize));
	}

	protected void addProgressBar(View v) {
		mProgress = new ProgressBar(getActivity());
		mProgress.setIndeterminate(true);
		mProgress.setPadding(10, 10, 10, 10);
		mProgress.setBackgroundResource(R.drawable.bkg_loader);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		((RelativeLayout) v).addView(mProgress, lp);
	}

	@Override
	public void onStart() {
		super.onStart();

		// A kept State is reused and only rebound to this fragment, so results for a sync started
		// before onStop can still reach it.
		if (mState != null) {
			mState.mReceiver.setReceiver(this);
		} else {
			mState = new FeedListActivity.State();
			mState.mReceiver.setReceiver(this);
		}

		// Removing before posting keeps one pending restart and one pending download even if
		// onStart runs again before they fire.
		mHandler.removeCallbacks(mRestartTask);
		// The article load starts after 700 ms and the network sync after 1000 ms, so cached
		// content is queried before fresh data is requested.
		mHandler.postDelayed(mRestartTask, 700);

		mHandler.removeCallbacks(mDownloadDataTask);
		mHandler.postDelayed(mDownloadDataTask, 1000);
	}

	@Override
	public void onStop() {
		super.onStop();

		mHandler.removeCallbacks(mRestartTask);

		if (mState != null) {
			// Unbinding stops results from reaching a stopped fragment; results that arrive
			// meanwhile are not delivered to it.
			mState.mReceiver.setReceiver(null);
		}

		mHandler.removeCallbacks(mDownloadDataTask);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Recovers the base id. With item "42" the detail loader id 1307121057 gives 1307121015;
		// int wrap-around on a large id still cancels out, since the subtraction wraps back the
		// same way.
		int realId = id - Integer.valueOf(mIdFeedItem);

		CursorLoader loader = null;
		String idFeedItem = bundle.getString("com.pelrolor.ui.EXTRA_ITEM_ID");

		switch (realId) {
		case LOADER_ID_FEED_ITEM_DETAIL:

			// The refresh indicator is turned on at every loader start and turned off in
			// onLoadFinished only once both article and comments are loaded.
			setProgressRefreshState(true, mIdFeedItem);
			loader = new CursorLoader(getActivity(),
					JMMContract.JMMItems.buildItemWithImageUri(idFeedItem),
					JMMContract.FeedItemsQuery.PROJECTION_ALL, null, null,
					"feeds_items.feed_id DESC, date DESC");
			break;
		case LOADER_ID_FEED_ITEM_COMMENTS:

			setProgressRefreshState(true, mIdFeedItem);

			// The limit is part of the sort string given to the provider: 3 comments by default,
			// 10 only when max_comments equals exactly 10, and any other value keeps 3.
			String OrderBy = "date DESC limit 0,3";

			// up to 10 comments instead of the default (3)
			int maxComments = getResources().getInteger(R.integer.max_comments);
			if (maxComments == 10) {
				OrderBy = "date DESC limit 0,10";
			}

			loader = new CursorLoader(getActivity(),
					JMMContract.JMMItems.buildCommentsDirUri(idFeedItem),
					JMMContract.CommentsQuery.PROJECTION, null, null, OrderBy);
			break;

		default:
			break;
		}

		// Ids that match neither query return a null loader.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int realId = loader.getId() - Integer.valueOf(mIdFeedItem);
		switch (realId) {
		case LOADER_ID_FEED_ITEM_COMMENTS:
			
			if (getActivity() != null && !isDetached()) {
				// An empty cursor shows the article without comments and leaves the loader as it
				// is, but still marks the comments as loaded.
				if (cursor != null && cursor.moveToFirst()) {
					// The spinner is hidden only when comments exist; with no comments it stays
					// visible until the article detail arrives.
					displayCommentFeedItem(cursor);
					hideLoader();
				} else {
					displayCommentFeedItem(null);
				}
			} else {
				return;
			}
			break;
		case LOADER_ID_FEED_ITEM_DETAIL:
			
			if (getActivity() != null && !isDetached()) {
				if (cursor != null && cursor.moveToFirst()) {
	
					displayFeedItem(cursor);
	
					hideLoader();
	
					// The comment loader chains from the article in single pane only, and only if
					// comments have not yet been loaded.
					if (!mIsCommentsLoaded) {
						if (!mIsDualPane) {
							Bundle b = new Bundle();
							b.putString("com.pelrolor.ui.EXTRA_ITEM_ID", mIdFeedItem);
							restartLoader(
									LOADER_ID_FEED_ITEM_COMMENTS
											+ Integer.valueOf(mIdFeedItem),
									b, this);
						}
					}
				}
			} else {
				return;
			}
			break;
		}

		// Runs only for the two known ids; a detached fragment returned earlier and never reaches
		// this check.
		if (mIsCommentsLoaded && mIsInfoArticleLoaded) {
			setProgressRefreshState(false, mIdFeedItem);
		}
	}

	protected void displayFeedItem(Cursor c) {
		mIsInfoArticleLoaded = true;
		// The cursor is kept so a later comment load can redraw the page with the article;
		// onLoaderReset clears it.
		mCursorContentInfo = c;
		// column 2: title, column 8: link
		mTitle = mCursorContentInfo.getString(2);
		mUrlFeedItem = mCursorContentInfo.getString(8);

		// Updates the share intent now that the title and link are known, in case the menu was
		// built before the article loaded.
		shareItem();

		displayWebView();
	}

	/**
	 * Redraws the whole page from the cached cursors. Comments that arrive before the article are
	 * held and drawn when displayFeedItem calls this; with comments alone nothing is drawn.
	 */
	protected void displayWebView() {
		if (mIsCommentsLoaded && mIsInfoArticleLoaded) {
			mWebView.buildDetail(mCursorContentInfo, mCursorListComment);
		} else if (mIsInfoArticleLoaded) {
			mWebView.buildDetail(mCursorContentInfo, null);
		}
	}

	protected void displayCommentFeedItem(Cursor c) {
		
		// Marked loaded even for a null cursor, so an empty comment set still lets the progress
		// indicator turn off.
		mIsCommentsLoaded = true;
		mCursorListComment = c;

		displayWebView();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int realId = loader.getId() - Integer.valueOf(mIdFeedItem);
		switch (realId) {
		case LOADER_ID_FEED_ITEM_COMMENTS:
			mIsCommentsLoaded = false;
			mCursorListComment = null;
			hideLoader();
			break;

		case LOADER_ID_FEED_ITEM_DETAIL:
			mCursorContentInfo = null;
			mIsInfoArticleLoaded = false;
			hideLoader();
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.feed_item_menu, menu);
		
		// Locate MenuItem with ShareActionProvider
	    MenuItem item = menu.findItem(R.id.menu_feed_item_share);

	    // Fetch and store ShareActionProvider
	    mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

	    // If the article loaded before the menu existed, the share intent is set here instead.
	    if (mUrlFeedItem != null) {
	    	shareItem();
	    }
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Taken once and passed to the rate and comment actions, which check its token before
		// going on.
		Identification id = Identification.getInstance();
		
		switch (item.getItemId()) {
		case R.id.menu_feed_item_rate:
			rateItem(id);
			break;
		case R.id.menu_feed_item_comment:
			commentItem(id);
			break;
		case R.id.menu_feed_item_share:
			shareItem();
			break;
		case R.id.menu_feed_item_font_size:
			changeSizeText();
			break;
		case R.id.menu_feed_item_fan_page:
			launchFanPage();
			break;
		}

		return true;
	}

	protected void rateItem(Identification id) {
		// Without a valid token the rating dialog opens only after identification returns
		// RESULT_CODE_IDENTIFICATION_OK to onActivityResult.
		if (!id.isTokenOk()) {
			this.showIdentification(REQUEST_CODE_IDENTIFY_FOR_RATE);
			
		} else {
			this.showRatingDialog();
		}
	}

	protected void commentItem(Identification id) {
		this.mIdCommentItem = 0; // a plain comment, not a reply
		if (!id.isTokenOk()) {
			this.showIdentification(REQUEST_CODE_IDENTIFY_FOR_COMMENT_ARTICLE);
			
		} else {
			launchCommentDialog();
		}
	}

	protected void launchCommentDialog() {
		
		// An existing dialog under the tag is shown again as it is, keeping the arguments it was
		// created with; only a new one receives the current item, comment id and title.
		FragmentManager fm = getFragmentManager();
		CommentItemFragmentDialog commentFrag = (CommentItemFragmentDialog) fm.findFragmentByTag("MI:CommentItemFragment");
		if (commentFrag == null) {
			Intent i = new Intent();
			i.putExtra("com.pelrolor.ui.EXTRA_ITEM_ID", mIdFeedItem);
			i.putExtra("com.pelrolor.ui.EXTRA_COMMENT_ID", mIdCommentItem);
			i.putExtra("com.pelrolor.ui.EXTRA_ITEM_TITLE", mTitle);
			commentFrag = CommentItemFragmentDialog.newInstance(i);
		}
		// The target fragment is how the dialog calls back sendComment or onCancelComment on this
		// fragment.
		commentFrag.setTargetFragment(this, 1307181620);
		commentFrag.show(fm, "MI:CommentItemFragment");
	}

	protected void shareItem() {
		if (getActivity() != null && !isDetached()) {
			if (mShareActionProvider != null) {
			    // The share intent is set when the menu is created and when the article is
			    // loaded, so the provider has it before it is used.
			    mShareActionProvider.setShareIntent(ShareUtils.shareArticle(getActivity(), mTitle, mUrlFeedItem));
			}
		}
	}

	protected void changeSizeText() {
		if (getActivity() != null && !isDetached()) {
			ChangingFontHeightDialog dialog = ChangingFontHeightDialog.newInstance(this.mTextSize);
			dialog.setTargetFragment(this, 1);
			dialog.show(getFragmentManager(), "MI:ChangingFontHeightDialog");
		}
	}
	
	protected void launchFanPage() {
		if (getActivity() != null && !isDetached()) {
			Intent i = new Intent(getActivity(), FanPageOrLegalMentionsActivity.class);
			i.putExtra("com.pelrolor.ui.EXTRA_FAN_PAGE_MODE", true);
			// An analytics event is sent before the fan page activity starts.
			mTracker.send(new HitBuilders.EventBuilder()
			.setCategory("/Partage/FBfanpage")
			.setAction("/Partage/FBfanpage")
			.setLabel("/Partage/FBfanpage")
			.setValue(0)
			.build());
			startActivity(i);
		}
	}

	private void saveTextSize() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putInt(ARTICLE_DETAIL_TEXT_SIZE, mTextSize);
		// commit writes synchronously, so the size is stored before the next screen reads it in
		// onCreate.
		settingsEditor.commit();
	}

	public void showLoader() {
		// Depends on addProgressBar having run, which happens only in onCreateView while attached.
		mProgress.setVisibility(View.VISIBLE);
	}

	public void hideLoader() {
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * Starts two syncs: comments always, article info (comment count and note) only in single
	 * pane. Their results come back to onReceiveResult through the State receiver.
	 */
	public void downloadData() {

		mIsInfoArticleUpdated = false;
		mIsCommentsUpdated = false;

		// max_comments is the same resource that sets the loader limit, so the sync fetches as
		// many comments as the page can show.
		JMMSyncServiceUtil.launchSyncServiceForDownloadComments(
				getActivity(), mState.mReceiver,
				22, 0,
				getResources().getInteger(R.integer.max_comments), mWebView.getItemId());

		if (!mIsDualPane) {
			JMMSyncServiceUtil.launchSyncServiceForInfoArticle(getActivity(),
					mState.mReceiver, mWebView.getItemId());
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Status codes with no case here are ignored.
		switch (resultCode) {
		case JMMSyncService.STATUS_RUNNING:
			/**
			 * StartLoading Service
			 */
			mState.mSyncing = true;
			break;
		case JMMSyncService.STATUS_ERROR: {
			/**
			 * Error happened down in SyncService, show as crouton.
			 */
			updateToShowError();
			break;
		}

		case JMMSyncService.STATUS_INFO_ARTICLE_DOWNLOADED:
			updateInfoArticleAfterDownload(resultData);
			break;

		case JMMSyncService.STATUS_COMMENTS_DOWNLOADED:
			updateCommentsArticleAfterDownload(resultData);
			break;
			
		case JMMSyncService.STATUS_ARTICLE_COMMENTED:
			showCommentResult(resultData);
			break;
		
		case JMMSyncService.STATUS_RATE_SENDED:
			updateRateDialog(resultData);
			break;
			
		case JMMSyncService.STATUS_MODERATOR_ALERTED:
			updateAlertModeratorDialog(resultData);
			break;
		}
	}

	private void updateInfoArticleAfterDownload(Bundle resultData) {

		if (resultData != null) {
			// The result is applied only when its item id matches the displayed item, so results
			// for another item are ignored; the comment reload below happens either way.
			String itemIdResult = resultData.getString("com.cyvivik.rssplayer.service.extra.EXTRA_ITEM_ID");
			if (mWebView != null && mWebView.getItemId().equals(itemIdResult)) {

				mIsInfoArticleUpdated = true;
				mWebView.setNbCommentUpdated(resultData
						.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_COMMENT_NB"));
				mWebView.setNoteUpdated(resultData.getFloat("com.cyvivik.rssplayer.service.extra.EXTRA_NOTE"));
			}
			Bundle b = new Bundle();
			b.putString("com.pelrolor.ui.EXTRA_ITEM_ID", mIdFeedItem);
			// The comment loader restarts so the page is redrawn with the newly synced data.
			restartLoader(LOADER_ID_FEED_ITEM_COMMENTS
					+ Integer.valueOf(mIdFeedItem), b, this);
		}
	}

	private void updateCommentsArticleAfterDownload(Bundle resultData) {

		// Cleared even when resultData is null, and the comments reload anyway.
		mState.mSyncing = false;
		if (resultData != null) {
			String itemIdResult = resultData.getString("com.cyvivik.rssplayer.service.extra.EXTRA_ITEM_ID");
			if (mWebView != null && mWebView.getItemId().equals(itemIdResult)) {
				mIsCommentsUpdated = true;
			}
		}

		Bundle b = new Bundle();
		b.putString("com.pelrolor.ui.EXTRA_ITEM_ID", mIdFeedItem);
		restartLoader(LOADER_ID_FEED_ITEM_COMMENTS
				+ Integer.valueOf(mIdFeedItem), b, this);
	}
	
	private void updateRateDialog(Bundle resultData) {
		
		if (mProgDialogSendingRateArticle != null) {
			// Closes the progress dialog opened by sendRateDialog before the result dialog
			// appears.
			mProgDialogSendingRateArticle.dismiss();
		}
		
		String titleToDisplay = null;
		String messageToDisplay = null;
		
		if (resultData != null) {
			int status = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_STATUS_VALUE");
			
			switch (status) {
			case STATUS_OK:
				titleToDisplay = getString(R.string.done);
				messageToDisplay = getString(R.string.comment_item_sending_rate_ok);
				
				// After a successful rating the article and comments are synced again so the new
				// note shows.
				this.downloadData();
				break;
			case STATUS_UNKNOWN_TOKEN:
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_sending_rate_error_message_token_invalid);
				break;
				
			case STATUS_INVALID_ARTICLE_ID:
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_sending_rate_error_message_article_id_unknown);
				break;
				
			case STATUS_INVALID_DESCRIPTION:
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_sending_rate_error_message_invalid_rate);
				break;
				
			
			case STATUS_OTHER_ERROR:
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_sending_rate_error_message_other_error);
				break;
			}
			
			this.showDialogWithTitleAndMessage(titleToDisplay, messageToDisplay);
		}
		
		// Reset whether or not resultData was present.
		mState.mSyncing = false;
	}

	public void refreshDetail() {
		// Both flags come from sync results that matched the displayed item after the last
		// downloadData; if either is missing, the reload is skipped and only a log line is
		// written.
		if (mIsInfoArticleUpdated && mIsCommentsUpdated) {
			Bundle b = new Bundle();
			b.putString("com.pelrolor.ui.EXTRA_ITEM_ID", mIdFeedItem);
			restartLoader(LOADER_ID_FEED_ITEM_COMMENTS
					+ Integer.valueOf(mIdFeedItem), b, this);
		} else {
			Log.e(TAG, "non of all the responses are received");
		}
	}

	/**
	 * Stores, persists and applies the size in one step; mWebView must already exist.
	 */
	public void changeFont(int newFontSize) {
		mTextSize = newFontSize;
		this.saveTextSize();

		mWebView.rebuildDetail(newFontSize);
	}
	
	
	// ============================ COMMENTS ============================ // 

	protected void showRatingDialog() {
		if (getActivity() != null && !isDetached()) {
			RateArticleDialog myRateArticleDialog = RateArticleDialog.newInstance();
			// The request code given as target lets the rating dialog call back onRatingSelected
			// or onCancel on this fragment.
			myRateArticleDialog.setTargetFragment(this, REQUEST_CODE_IDENTIFY_FOR_RATE);
			myRateArticleDialog.show(getFragmentManager(), "MI:RateArticleDialog");
		}
	}
	
	protected void sendRateDialog() {
		if (getActivity() != null && !isDetached()) {
			// A new progress dialog replaces the field each time; updateRateDialog dismisses only
			// the latest one.
			mProgDialogSendingRateArticle = new ProgressDialog(getActivity());
			mProgDialogSendingRateArticle.setMessage(getResources().getString(R.string.comment_item_sending_rate));
			mProgDialogSendingRateArticle.show();
		}
	}

	
	private void showDialogWithTitleAndMessage(String title, String message) {
		// Skipped while the activity is finishing, when showing a dialog would fail.
		if (!getActivity().isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_text_base, null);
			builder.setView(view).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			
			TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
			TextView dialogContent = (TextView)  view.findViewById(R.id.dialog_content);
			
			dialogTitle.setText(title);
			dialogContent.setText(message);
			
			builder.show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes results from both identification paths, the phone activity and the tablet dialog
		// through setResultCode, plus the comment screen result. Other result codes do nothing, so
		// a cancelled login drops the pending action.
		if (requestCode == REQUEST_CODE_IDENTIFY_FOR_RATE) {
			if (resultCode == RESULT_CODE_IDENTIFICATION_OK) {
				showRatingDialog();
			}
		} else if (requestCode == REQUEST_CODE_IDENTIFY_FOR_COMMENT_ARTICLE) {
			if (resultCode == RESULT_CODE_IDENTIFICATION_OK) {
				this.launchCommentDialog();
			}
		} else if (requestCode == REQUEST_CODE_IDENTIFY_FOR_REACT_TO_COMMENT) {
			if (resultCode == RESULT_CODE_IDENTIFICATION_OK) {
				this.launchCommentDialog();
			}
		} else if (requestCode == REQUEST_CODE_IDENTIFY_FOR_REPORT_COMMENT) {
			if (resultCode == RESULT_CODE_IDENTIFICATION_OK) {
			
				Identification id = Identification.getInstance();
				// Reports the comment stored by alertModerator before login; no progress dialog is
				// opened on this path.
				JMMSyncServiceUtil.launchSyncServiceForReportComment(getActivity(), mState.mReceiver, id.getToken(), mIdCommentItem);
			}
		} else if (requestCode == REQUEST_CODE_COMMENT_ARTICLE) {
			if (resultCode == RESULT_CODE_COMMENT_OK) {
				this.downloadData();
			}
		}
	}
	
	@Override
	public void onRatingSelected(float rating, float stepSize) {
		Identification id = Identification.getInstance();
		
		this.sendRateDialog();

		// The rating is scaled by 20 before sending: 4.5 gives 90 and 5 gives 100; the (int) cast
		// drops any fraction, so 3.33 gives 66.
		JMMSyncServiceUtil.launchSyncServiceForRatingArticle(getActivity(), 
				mState.mReceiver, 
				id.getToken(), 
				mIdFeedItem, 
				(int)(rating * 20));
	}

	@Override
	public void onCancel() {
		// do nothing
	}
	
	@Override
	public void reactComment(int commentId) {
		Identification id = Identification.getInstance();
		// The comment id is kept for launchCommentDialog, now or after login succeeds.
		this.mIdCommentItem = commentId;
		if (!id.isTokenOk()) {
			this.showIdentification(REQUEST_CODE_IDENTIFY_FOR_REACT_TO_COMMENT);
			
		} else {
			launchCommentDialog();
		}
	}
	
	@Override
	public void reportComment(int commentId) {
		// The progress dialog opens only when the report was sent right away; when login is
		// needed, alertModerator returns false and the report goes out from onActivityResult.
		if (this.alertModerator(commentId)) {
			this.showAlertModeratorDialog();
		}
	}
	
	@Override
	public void showListComment() {
		// if tablet, show list of comments in a DialogFragment (type A)
		// if phone, show list of comments in a new activity (type C)
		if (KTUIUtils.isTablet(getActivity())) {
			
			FragmentManager fm = getFragmentManager();
			CommentListFragment commentListFrag = (CommentListFragment) fm.findFragmentByTag("MI:CommentListFragment");
			if (commentListFrag == null) {
				Intent i = new Intent();
				i.putExtra("com.pelrolor.ui.EXTRA_ITEM_ID", mIdFeedItem);
				i.putExtra("com.pelrolor.ui.EXTRA_ITEM_TITLE", mTitle);
				commentListFrag = CommentListFragment.newInstance(mIdFeedItem, mTitle);
			}
			// The target fragment lets the comment list call back into this fragment.
			commentListFrag.setTargetFragment(this, 1307221650);
			commentListFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			commentListFrag.show(fm, "MI:CommentListFragment");
		} else {
			if (getActivity() != null  && !isDetached()) {
				Intent i = new Intent(getActivity(), CommentListActivity.class);
				i.putExtra("com.pelrolor.ui.EXTRA_ITEM_ID", mIdFeedItem);
				i.putExtra("com.pelrolor.ui.EXTRA_ITEM_TITLE", mTitle);
				startActivity(i);
			}
		}
	}

	@Override
	public void showSlideShow() {
		Intent i = new Intent(getActivity(), SlideShowActivity.class);
		// Passes the item id and title to the slideshow under keys in the com.cyvivik.morandini.ui
		// namespace.
		i.putExtra("com.cyvivik.morandini.ui.EXTRA_ITEM_ID", mIdFeedItem);
		i.putExtra("com.cyvivik.morandini.ui.EXTRA_ITEM_NAME", mTitle);
		startActivity(i);
	}
	
	/**
	 * Returns true when the report was sent now, or false when identification was opened first;
	 * the comment id is kept in both cases for the later report.
	 */
	public boolean alertModerator(int commentId) {
		
		Identification id = Identification.getInstance();
		
		this.mIdCommentItem = commentId;

		boolean result;
		
		if (!id.isTokenOk()) {
			this.mIdCommentItem = commentId;
			this.showIdentification(REQUEST_CODE_IDENTIFY_FOR_REPORT_COMMENT);
			
			result = false;
		} else {
			JMMSyncServiceUtil.launchSyncServiceForReportComment(getActivity(), mState.mReceiver, id.getToken(), mIdCommentItem);
			
			result = true;
		}
		
		return result;
	}
	
	protected void showAlertModeratorDialog() {
		if (getActivity() != null && !isDetached()) {
			mProgDialogAlertModerator = new ProgressDialog(getActivity());
			mProgDialogAlertModerator.setMessage(getResources().getString(R.string.comment_item_alerting_moderateur));
			mProgDialogAlertModerator.show();
		}
	}
	
	/**
	 * Maps the moderator-alert status to a dialog; here 4 means already reported and 5 other
	 * error, and any other status is shown as a connectivity error.
	 */
	private void updateAlertModeratorDialog(Bundle resultData) {
		
		if (mProgDialogAlertModerator != null) {
			mProgDialogAlertModerator.dismiss();
		}
		
		if (resultData != null) {
			
			int status = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_STATUS_VALUE");
			
			String titleToDisplay;
			String messageToDisplay;
			
			switch (status) {
			case STATUS_OK:
				
				titleToDisplay = getString(R.string.done);
				messageToDisplay = getString(R.string.comment_item_alerting_moderateur_ok);
				
				break;
			case STATUS_UNKNOWN_TOKEN:
				
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_alerting_moderateur_error_message_token_invalid);
				
				break;
			
			case STATUS_INVALID_ARTICLE_ID:
				
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_alerting_moderateur_error_message_article_id_unknown);
				
				break;
				
			case 4:
				
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_alerting_moderateur_error_message_already_reported);
				
				break;
				
			case 5:
				
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_alerting_moderateur_error_message_other_error);
				
				break;

			default:
				
				titleToDisplay = getString(R.string.error);
				messageToDisplay = getString(R.string.comment_item_alerting_moderateur_error_message_connectivity_error);
				
				break;
			}
			
			
			this.showDialogWithTitleAndMessage(titleToDisplay, messageToDisplay);
			
		}
		
	}
	
	private void updateToShowError() {
		// Shows a generic error banner whenever the sync service reports STATUS_ERROR, whichever
		// request failed.
		Crouton.makeText(getActivity(), getString(R.string.comment_item_sending_comment_error_message_other_error), Style.ALERT).show();
	}
	

	@Override
	public void sendComment(String itemId, int commentId, String content) {
		// Empty or null text only shows a toast; nothing is sent.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getActivity(), getString(R.string.comment_item_empty), Toast.LENGTH_LONG).show();
		
		} else {
			
			Identification id = Identification.getInstance();
			// With no valid token nothing is sent and no message is shown.
			if (id.isTokenOk()) {
				JMMSyncServiceUtil.launchSyncServiceForCommentingArticle(getActivity(), mState.mReceiver, id.getToken(), itemId, content, commentId);
				
				// Turned off again in showCommentResult when the service answers.
				setProgressRefreshState(true, mIdFeedItem);
				
			}
		}
	}

	protected void showCommentResult(Bundle resultData) {
		
		if (resultData != null) {
			
			int status = resultData.getInt("com.cyvivik.rssplayer.service.extra.EXTRA_STATUS_VALUE");
			String messageToDisplay;
			Style styleToDisplay = Style.ALERT;
			
			// Unknown statuses fall to a connectivity error message, shown in the alert style.
			switch (status) {
			case STATUS_OK:
				messageToDisplay = getString(R.string.comment_item_sending_comment_ok);
				
				styleToDisplay = Style.CONFIRM;
				
				// After a successful comment, data is synced again so the new comment appears on
				// the page.
				this.downloadData();
				
				break;
			case STATUS_UNKNOWN_TOKEN:
				messageToDisplay = getString(R.string.comment_item_sending_comment_error_message_token_invalid);
				break;
			
			case STATUS_INVALID_ARTICLE_ID:
				messageToDisplay = getString(R.string.comment_item_sending_comment_error_message_article_id_unknown);
				break;
				
			case STATUS_INVALID_DESCRIPTION:
				messageToDisplay = getString(R.string.comment_item_sending_comment_error_message_invalid_description);
				break;
				
			case STATUS_OTHER_ERROR:
				messageToDisplay = getString(R.string.comment_item_sending_comment_error_message_other_error);
				break;

			default:
				messageToDisplay = getString(R.string.comment_item_sending_comment_error_message_connectivity_error);
				break;
			}
			
			Crouton.makeText(getActivity(), messageToDisplay, styleToDisplay).show();
			
		}
		
		// The host activity gets RESULT_CODE_COMMENT_OK after any comment response, whatever its
		// status.
		getActivity().setResult(RESULT_CODE_COMMENT_OK);
		
		setProgressRefreshState(false, mIdFeedItem);
		
		mState.mSyncing = false;
	}

	@Override
	public void onCancelComment() {
		// do nothing
	}

	// ============================ FONT SIZE ============================ // 
	
	@Override
	public void onSelectedSize(int newFontSize) {
		this.changeFont(newFontSize);
	}

	// ============================ IDENTIFICATION ============================ // 
	
	protected void showIdentification(int identificationCode) {
		// Tablets show identification as a dialog whose result comes through setResultCode; phones
		// start IdentificationActivity and get it in onActivityResult.
		if (KTUIUtils.isTablet(getActivity())) {
			
			FragmentManager fm = getActivity().getSupportFragmentManager();
			mIdentificationFragment = new IdentificationFragment();
			
			Bundle b = new Bundle();
			// The request code travels with the dialog so setResultCode can return it to
			// onActivityResult.
			b.putInt("com.pelrolor.EXTRA_CODE_IDENTIFICATION", identificationCode);
			
			mIdentificationFragment.setArguments(b);
			mIdentificationFragment.setTargetFragment(this, 1307181620);
			
			mIdentificationFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			
			if (mIdentificationFragment != null) {
				mIdentificationFragment.show(fm, TAG);
			}
			
		} else {
			IdentificationActivity.launchIdentification(this, identificationCode);
		}
	}
	
	@Override
	public void setResultCode(int requestCode, int resultCode) {
		// Needs mIdentificationFragment from the tablet path of showIdentification; the null
		// intent is fine because onActivityResult reads only the two codes.
		mIdentificationFragment.dismiss();
		onActivityResult(requestCode, resultCode, null);
	}
	
	public void setIsDualPane(boolean isDualPane) {
		// Nothing happens unless the mode actually changes.
		if (mIsDualPane != isDualPane) {
			mIsDualPane = isDualPane ;
			mWebView.setIsDualPane(isDualPane, mTextSize);
			
			if (!isDualPane) {
				// Back to single pane: the cached comments are drawn at once, then the comment
				// loader restarts to refresh them.
				displayCommentFeedItem(mCursorListComment);
				Bundle b = new Bundle();
				b.putString("com.pelrolor.ui.EXTRA_ITEM_ID", mIdFeedItem);
				restartLoader(LOADER_ID_FEED_ITEM_COMMENTS
						+ Integer.valueOf(mIdFeedItem), b, this);
			} else {
				// Dual pane: the comments are cleared from the page, and the loaded flag stays set
				// so the article still shows.
				displayCommentFeedItem(null);
			}
		}
	}
	
	/**
	 * The host must be a FeedItemActivity, or this cast throws ClassCastException; nothing happens
	 * while detached.
	 */
	protected void setProgressRefreshState(boolean isRefreshing, String itemId) {
		if (getActivity() != null && !isDetached()) {
			((FeedItemActivity)getActivity()).setProgressRefreshState(isRefreshing, itemId);
		}
	}
	
	@Override
	public void showVideo(String url) {
		
		// The video URL is passed to the video activity, which is started from this fragment.
		Intent i = new Intent(getActivity(), VideoWatActivity.class);
		i.putExtra("com.pelrolor.ui.fragments.VideoWatFragment.EXTRA_VIDEO_EMBED_URL", url);
		startActivity(i);
	}
}
