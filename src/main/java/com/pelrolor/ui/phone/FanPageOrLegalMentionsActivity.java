/*
 * Shows one screen that is either the fan page or the legal mentions, chosen by a boolean intent
 * extra that defaults to the fan page. onCreate sets up the toolbar and reads the mode. It then
 * reuses a fragment restored in the container, or adds a new one that gets the intent's extras. It
 * also picks the matching action bar title. The analytics tracker is fetched in onCreate, before
 * onStart uses it to send a screen view, and only in legal mentions mode.
 */
package com.pelrolor.ui.phone;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.ui.FanPageOrLegalMentionsFragment;

public class FanPageOrLegalMentionsActivity extends GenericActivity {

	public static final String TAG = "FanPageOrLegalMentions";

	/**
	 * Intent extra key; when it is absent the screen opens in fan page mode, because the read
	 * below defaults to true.
	 */
	public static final String EXTRA_FAN_PAGE_MODE = "com.pelrolor.ui.EXTRA_FAN_PAGE_MODE";

	public static final boolean mDebugMode = false;

	private FanPageOrLegalMentionsFragment mFanPageOrLegalMentionsFragment;

	private boolean mIsFanPageMode;

	// The {@link Tracker} used to record screen views.
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fan_page_or_legal_mention);

		Toolbar toolbar = (Toolbar) findViewById(R.id.simple_toolbar);
		setSupportActionBar(toolbar);

		// Defaults to true, so an intent without this extra opens the fan page.
		mIsFanPageMode = getIntent().getBooleanExtra(
				FanPageOrLegalMentionsActivity.EXTRA_FAN_PAGE_MODE, true);

		FragmentManager fm = getSupportFragmentManager();

		mFanPageOrLegalMentionsFragment = (FanPageOrLegalMentionsFragment) fm
				.findFragmentById(R.id.container_fan_page_mention_legal);
		if (mFanPageOrLegalMentionsFragment == null) {
			mFanPageOrLegalMentionsFragment = new FanPageOrLegalMentionsFragment();
			// The fragment gets all the intent's extras, including EXTRA_FAN_PAGE_MODE, so it can
			// choose its content from the same flag as the activity.
			mFanPageOrLegalMentionsFragment.setArguments(getIntent().getExtras());
			// A new fragment is added only when none was restored after a configuration change.
			fm.beginTransaction()
					.add(R.id.container_fan_page_mention_legal,
							mFanPageOrLegalMentionsFragment).commit();
		}

		if (mFanPageOrLegalMentionsFragment == null) {

		}
		// Gets tracker from application object
		mTracker = ((MorandiniApplication) getApplication())
				.getDefaultTracker();
		
		// The title follows the same flag that the fragment receives, so the title and the content
		// always agree.
		initActionBar(getString(mIsFanPageMode ? R.string.action_bar_title_fan_page
				: R.string.action_bar_title_mentions));

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The fan page sends no screen view here; only the legal mentions screen is reported.
		if (!mIsFanPageMode) {
			// Set screen name.
			// Where path is a String representing the screen name.
			mTracker.setScreenName("/Mentions/");

			// Send a screen view.
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

}
