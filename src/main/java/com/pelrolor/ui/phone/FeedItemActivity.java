/*
 * Pages through feed items that have images. A CursorLoader reads them from the content provider
 * into a ViewPager, which opens on the item whose id came from the intent or the saved state. Each
 * page change updates the current id and title, the action bar counter and an analytics screen
 * view. In layouts that have a comment container, it also refreshes a side comments fragment. On
 * non-large screens a banner ad loads in onStart and on every page change, and the mIsAdLoading
 * flag keeps it to one load at a time. Navigation arrows fade in and out once, after the first
 * load finishes.
 */
package com.pelrolor.ui.phone;

import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.provider.JMMContract;
import com.pelrolor.ui.CommentListFragment;
import com.pelrolor.ui.FeedItemFragment;
import com.pelrolor.ui.adapters.FeedItemAdapter;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

public class FeedItemActivity extends LocationGenericActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener,
		Animation.AnimationListener {

	/**
	 * Saved-state key for the item being viewed, so a recreated activity reopens on the last page
	 * shown rather than on the item from the intent.
	 */
	protected static final String STATE_FEED_CURRENT_ID = "com.pelrolor.STATE_FEED_CURRENT_ID";
	public static final String TAG = "MI:FeedItemActivity";
	public static final boolean DEBUG_MODE = false;
	public static final String EXTRA_MODE = "com.cyvivik.morandini.ui.EXTRA_MODE";

	/**
	 * Compared with the "notification_mode" int extra; when the extra is missing it reads as -1,
	 * which gives normal list mode.
	 */
	public static final int MODE_LAUNCH_NOTIFICATION = 500001;

	protected static final int LOADER_FEED_ITEM_LIST_FROM_DATABASE = 1307111641;

	protected ViewPager mPager;
	protected ImageView mLeftArrow;
	protected ImageView mRightArrow;
	protected FeedItemAdapter mAdapter;
	protected AnimationSet mSetAnim;
	/**
	 * Cleared after the first load finishes, so the arrow hint plays only once per activity
	 * instance even though the loader restarts on every onStart.
	 */
	private boolean mNeedToShowArrows = true;
	protected String mIdFeedItem;
	protected String mTitleFeedItem;
	protected boolean mNotificationMode;

	private SASBannerView mBannerView;
	private SASAdView.AdResponseHandler bannerResponseHandler;
	protected CommentListFragment mCommentsFragment;

	private boolean mIsTablet = false;
	private boolean mIsAdLoading = false;

	// The {@link Tracker} used to record screen views.
	private Tracker mTracker;
	
	private boolean mIsDualPanel = false;

	public static final int REQUEST_CODE_IDENTIFY_FOR_RATE = 29001;
	public static final int REQUEST_CODE_IDENTIFY_FOR_COMMENT_ARTICLE = 29002;
	public static final int REQUEST_CODE_IDENTIFY_FOR_REACT_TO_COMMENT = 29003;
	public static final int REQUEST_CODE_IDENTIFY_FOR_REPORT_COMMENT = 29004;
	public static final int REQUEST_CODE_COMMENT_ARTICLE = 29501;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTagAndTracker();
		setContentView(R.layout.activity_feed_item);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_layout);
		setSupportActionBar(toolbar);

		FrameLayout comment = (FrameLayout) findViewById(R.id.container_comment);
		// Dual pane is decided by the layout alone: only layouts that contain container_comment
		// get a side comments fragment.
		mIsDualPanel = (comment != null);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mIdFeedItem = extras
					.getString("com.pelrolor.ui.EXTRA_ITEM_ID");
			mTitleFeedItem = extras
					.getString("com.pelrolor.ui.EXTRA_ITEM_TITLE");
			mNotificationMode = (extras.getInt("notification_mode", -1) == MODE_LAUNCH_NOTIFICATION);
		}

		// An id from the saved state overrides the intent extra, so the user stays on the page
		// they swiped to.
		if (savedInstanceState != null) {
			mIdFeedItem = savedInstanceState
					.getString(STATE_FEED_CURRENT_ID);
		}

		if (TextUtils.isEmpty(mIdFeedItem)) {
		}

		if (mIsDualPanel) {
			FragmentManager fm = getSupportFragmentManager();
			// The tag lookup picks up a fragment restored after a configuration change, so the
			// container never gets a second instance.
			mCommentsFragment = (CommentListFragment) 
					fm.findFragmentByTag("MI:CommentListFragment:DUALPANE");
			if (mCommentsFragment == null) {
				mCommentsFragment = CommentListFragment.newInstance(
						mIdFeedItem, mTitleFeedItem);
				fm.beginTransaction().add(R.id.container_comment,
						mCommentsFragment, "MI:CommentListFragment:DUALPANE")
						.commit();
			}
			
		}

		bindViews();

		initAnimation();
		initActionBar("");

		// Load the banner
		mIsTablet = getResources().getBoolean(R.bool.is_large_screen);
		if (!mIsTablet) {
			initSmartBannerView();
		} else {
			// No banner is created on large screens, so the pager's margins are set to zero.
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mPager
					.getLayoutParams();
			p.setMargins(0, 0, 0, 0);
		}
	}

	@Override
	protected void onLocationChanged(Location location) {
		mBannerView.setLocation(location);
	}

	protected void initTagAndTracker() {
		// Gets tracker from application object
		mTracker = ((MorandiniApplication) getApplication())
				.getDefaultTracker();
	}

	protected void bindViews() {
		mPager = (ViewPager) findViewById(R.id.pager_feed_item);
		mAdapter = new FeedItemAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mLeftArrow = (ImageView) findViewById(R.id.left_arrow);
		mRightArrow = (ImageView) findViewById(R.id.right_arrow);
	}

	protected void initAnimation() {
		// The two fades share one set: fade in over 1000 ms, then fade out starting at 3000 ms for
		// 1000 ms. The arrows show for about four seconds, and then onAnimationEnd hides them.
		mSetAnim = new AnimationSet(true);

		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(1000);
		mSetAnim.addAnimation(fadeIn);

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(1000);
		fadeOut.setStartTime(AnimationUtils.currentAnimationTimeMillis());
		fadeOut.setStartOffset(3000);
		mSetAnim.addAnimation(fadeOut);

		mSetAnim.setAnimationListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBannerView != null) {
			mBannerView.onDestroy();
		}
	}

	protected void loadFeedItemList() {
		LoaderManager lm = getSupportLoaderManager();
		if (lm != null) {
			// restartLoader queries again on every onStart, so the pager shows database changes
			// made while the activity was stopped.
			lm.restartLoader(LOADER_FEED_ITEM_LIST_FROM_DATABASE, null, this);
		}
	}

	@Override
	protected void onStart() {

		loadFeedItemList();

		if (!mIsTablet) {
			// Banner ad for smartphone
			loadBannerAd(PARENT_ID);
		}

		if (mNotificationMode) {
		}
		super.onStart();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_FEED_CURRENT_ID, mIdFeedItem);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIdFeedItem = savedInstanceState
				.getString(STATE_FEED_CURRENT_ID);
	}

	/*
	 * FeedItemsQuery
	 */

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		case LOADER_FEED_ITEM_LIST_FROM_DATABASE:
			// Both branches sort by feed id descending, then date descending. This fixes the page
			// order that the position search and the title counter depend on.
			if (this.isNotificationMode()) // au lieu de prendre tous les item,
											// on va charger seulement l'item
											// concerner par la notif
				loader = new CursorLoader(this, JMMContract.JMMItems.buildItemWithImageUri(mIdFeedItem),
						JMMContract.FeedItemsQuery.PROJECTION_LIST_PAGER, null, null,
						"feeds_items.feed_id DESC, date DESC");
			else
				loader = new CursorLoader(this,
						JMMContract.JMMItems.ITEMS_WITH_IMAGES_URI,
						JMMContract.FeedItemsQuery.PROJECTION_LIST_PAGER, null, null,
						"feeds_items.feed_id DESC, date DESC");
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int id = loader.getId();
		switch (id) {
		case LOADER_FEED_ITEM_LIST_FROM_DATABASE:
			// Finds the page that holds mIdFeedItem; column 1 carries the item id. If no row
			// matches, position stays -1: the pager is not moved, and the title shows 0 as the
			// current index. For example, with 5 rows and a match at row 2, the pager goes to page
			// 2 and the title gets 3 and 5.
			int position = -1;

			if (data != null && data.moveToFirst()) {
				do {
					String idItem = data.getString(1);
					// Needs mIdFeedItem to be non-null whenever the cursor has rows.
					if (mIdFeedItem.equals(idItem)) {
						position = data.getPosition();
					}
				} while (data.moveToNext());
			}
			// The adapter must hold the new cursor before setCurrentItem, or the target page would
			// not exist yet.
			mAdapter.swapCursor(data);

			if (position > -1) {
				mPager.setCurrentItem(position);
			}
			if (mNeedToShowArrows) {
				mNeedToShowArrows = false;
				showArrows(position);
			}
			getSupportActionBar().setTitle(
					getString(R.string.action_bar_title_item_detail,
							position + 1, mAdapter.getCount()));
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/*
	 * Functional methods
	 */

	public void showArrows(int positionToMove) {
		// The left arrow shows only when there is a previous page; clearAnimation stops a running
		// fade before the arrow is hidden.
		if (mLeftArrow != null) {
			if (positionToMove > 0) {
				mLeftArrow.setVisibility(View.VISIBLE);
				mLeftArrow.startAnimation(mSetAnim);
			} else {
				mLeftArrow.clearAnimation();
				mLeftArrow.setVisibility(View.GONE);
			}
		}

		if (mRightArrow != null) {
			// The right arrow shows only when a later page exists. For example, position 0 of 3
			// shows only the right arrow, and position 2 of 3 shows only the left one.
			if (mAdapter != null && positionToMove < mAdapter.getCount() - 1) {
				mRightArrow.setVisibility(View.VISIBLE);
				mRightArrow.startAnimation(mSetAnim);
			} else {
				mRightArrow.clearAnimation();
				mRightArrow.setVisibility(View.GONE);
			}
		}
	}

	public void needToShowArrows() {
	}

	/*
	 * Getters and Setters
	 */
	public boolean isNotificationMode() {
		return mNotificationMode;
	}

	public void setNotificationMode(boolean mNotificationMode) {
		this.mNotificationMode = mNotificationMode;
	}

	/*
	 * OnPageChangelistener
	 */

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Keeps the current id and title in step with the visible page; onSaveInstanceState and
		// setProgressRefreshState read the id.
		mIdFeedItem = mAdapter.getItemId(position);
		mTitleFeedItem = mAdapter.getItemTitle(position);
		getSupportActionBar().setTitle(
				getString(R.string.action_bar_title_item_detail, position + 1,
						mAdapter.getCount()));

		// Set screen name.
		// Where path is a String representing the screen name.
		String itemTitle = mAdapter.getItemTitle(position);
		// Screen name has the form "/Article/<item title>".
		StringBuilder screenName = new StringBuilder("/Article");
		screenName.append("/");
		screenName.append(itemTitle);
		mTracker.setScreenName(screenName.toString());

		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		if (getIntent().getIntExtra("notification_mode", -1) == MODE_LAUNCH_NOTIFICATION) {
		}
		// The adapter may not have built this page's fragment yet; in that case the dual-pane flag
		// is not passed on.
		FeedItemFragment fragment = (FeedItemFragment) mAdapter.getFragment(position);
		if(fragment != null){
			fragment.setIsDualPane(mIsDualPanel);
		}
		if(mIsDualPanel){
			// mCommentsFragment is always assigned in onCreate when mIsDualPanel is true, so it is
			// non-null here.
			mCommentsFragment.refreshContents(mIdFeedItem, mTitleFeedItem);
		}
		
		if (!mIsTablet) {
			// Banner ad for smartphone
			loadBannerAd(PARENT_ID);
		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Both arrows share mSetAnim, so one end callback hides both, whichever of them was
		// animating.
		mLeftArrow.setVisibility(View.GONE);
		mRightArrow.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/*
	 * BANNER AD
	 */

	private static final String PARENT_ID = "385668";

	private void initSmartBannerView() {
		mBannerView = (SASBannerView) findViewById(R.id.smart_ad_banner);

		// Set a loader view to be displayed
		// while the ad is loading a new ad
		SASRotatingImageLoader loader = new SASRotatingImageLoader(this);
		// An alpha of 102 out of 255 gives a translucent black backdrop behind the loading
		// spinner.
		loader.setBackgroundColor(Color.argb(102, 0, 0, 0));
		mBannerView.setLoaderView(loader);

		mBannerView.addStateChangeListener(new SASAdView.OnStateChangeListener() {

			public void onStateChanged(SASAdView.StateChangeEvent event) {
				// Location is started for event type 0 and stopped for type 2; type 1 only logs.
				switch (event.getType()) {
				case 0:
					Log.i("Sample", "Interstitial MRAID state : EXPANDED");

					// ads can use the location if we have the permission.
					startLocation();

					break;
				case 1:
					Log.i("Sample", "Interstitial MRAID state : DEFAULT");
					break;
				case 2:
					Log.i("Sample", "Interstitial MRAID state : HIDDEN");
					// stop all location services activated
					stopLocation();
					break;
				}
			}
		});

		// Both callbacks clear mIsAdLoading so the next loadBannerAd call can go ahead, and both
		// post their visibility change to the view's UI thread.
		bannerResponseHandler = new SASAdView.AdResponseHandler() {
			// This is called on the loading thread (no UI operation possible).
			public void adLoadingCompleted(SASAdElement adElement) {
				mIsAdLoading = false;
				// called on the UI thread
				mBannerView.post(new Runnable() {
					public void run() {
						mBannerView.setVisibility(View.VISIBLE);
					}
				});
			}

			// This is called on the loading thread (no UI operation possible).
			public void adLoadingFailed(Exception e) {
				mIsAdLoading = false;
				// called on the UI thread
				mBannerView.post(new Runnable() {
					public void run() {
						// hide the banner
						mBannerView.setVisibility(View.GONE);
					}
				});
			}
		};
	}

	private void loadBannerAd(String adId) {
		// Calls from onStart and onPageSelected that arrive while a load is still pending are
		// dropped instead of being queued.
		if(mIsAdLoading){
			return;
		}
		mIsAdLoading = true;
		mBannerView.setVisibility(View.VISIBLE);
		mBannerView.reset();
		try {
			mBannerView.loadAd(53123,
					adId, 17743, true, "", bannerResponseHandler);
		} catch (IllegalStateException e) {
			// A failed start hides the banner and clears the flag, so a later page change can
			// retry.
			mBannerView.setVisibility(View.GONE);
			mIsAdLoading = false;
		}
	}


	/**
	 * Shows the progress indicator only for the item on screen, compared ignoring case; updates
	 * for other items are ignored.
	 */
	public void setProgressRefreshState(boolean isRefreshing, String itemId) {
		if(mIdFeedItem != null && mIdFeedItem.equalsIgnoreCase(itemId)){
			setSupportProgressBarIndeterminateVisibility(isRefreshing);		
	    }
	}
}
