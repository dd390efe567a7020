/*
 * Shows the splash layout, then hands off to the feed list once an interstitial ad has been shown
 * and closed, or has failed to load. onCreate either wipes or restores the saved login, password
 * and token depending on the remember-me preference, sets up analytics, and builds the
 * interstitial view with its listeners. No ad is requested there. On the first window focus, API
 * 11+ devices play a three-part logo flip animation and load the ad when it ends, while older
 * devices load it after a fixed delay. The tablet or smartphone placement is chosen from a
 * resource flag. Interstitial state events then start location updates on EXPANDED and stop them
 * on HIDDEN, and HIDDEN also opens the feed list, which launchFeedList guards so it starts only
 * once.
 */
package com.pelrolor.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.model.Identification;
import com.pelrolor.model.JMMPreferences;
import com.pelrolor.ui.phone.FeedListActivity;
import com.pelrolor.ui.phone.LocationActivity;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

/**
 * SplashScreen of J2M is a non scrollable page with logo or website backdrop.
 * It is intented to display an SmartAdserver interstitial view
 */
public class SplashScreenActivity extends LocationActivity {

	private static final String TAG = "MI:SplashscreenActivity";
	/**
	 * When true, onCreate on KitKat and later turns on WebView contents debugging, which applies
	 * to every WebView in the process.
	 */
	public final static boolean DEBUG_MODE = false;
	/**
	 * Delay in milliseconds before the ad is requested when the animation is not used; it matches
	 * the animation's own length of 500 + 500 + 1000 ms.
	 */
	private static final int SPLASH_DISPLAY_LENGHT = 2000;
	/**
	 * Intent extra to specify the use of push.
	 */
	public static final String EXTRA_USE_KREAC_PUSH = "com.pelrolor.EXTRA_USE_KREAC_PUSH";
	/**
	 * Shared by both load methods; adLoadingFailed sends the user straight to the feed list.
	 */
	SASAdView.AdResponseHandler interstitialResponseHandler;
	private Tracker mTracker;

	private SASInterstitialView mInterstitialView;

	private boolean mIsSplashVideoEnabled = false;
	/**
	 * Cleared when the animation starts, so later focus changes do not replay it or request
	 * another ad.
	 */
	private boolean mIsFirsFocusChanged = true;
	/**
	 * Taken from the is_large_screen boolean resource; it picks the tablet or smartphone ad
	 * placement, and onDestroy tears down the interstitial view only when it is set.
	 */
	private boolean mIsTablet = false;
	/**
	 * Set by launchFeedList; both the HIDDEN state and a load failure call that method, and this
	 * flag keeps FeedListActivity from starting twice.
	 */
	private boolean mFeedListLaunched = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (DEBUG_MODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Same API level test as in onWindowFocusChanged; from API 11 the ad waits for the logo
		// animation, below it waits for a fixed delay.
		mIsSplashVideoEnabled = Build.VERSION.SDK_INT >= 11;

		mIsTablet = getResources().getBoolean(R.bool.is_large_screen);

		setContentView(R.layout.splashscreen);

		// Update Identification with preferences
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean rememberMe = mSharedPreferences.getBoolean(JMMPreferences.PREF_KEY_REMEMBER_ME, false);
		// Without remember-me, the stored login, password, token and the flag itself are removed
		// on every launch; commit writes them synchronously before the activity goes on.
		if (!rememberMe) {
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.remove(JMMPreferences.PREF_KEY_LOGIN);
			mEditor.remove(JMMPreferences.PREF_KEY_PASSWORD);
			mEditor.remove(JMMPreferences.PREF_KEY_TOKEN);
			mEditor.remove(JMMPreferences.PREF_KEY_REMEMBER_ME);
			mEditor.commit();
		} else {
			Identification id = Identification.getInstance();
			String login = mSharedPreferences.getString(JMMPreferences.PREF_KEY_LOGIN, null);
			String password = mSharedPreferences.getString(JMMPreferences.PREF_KEY_PASSWORD, null);
			String token = mSharedPreferences.getString(JMMPreferences.PREF_KEY_TOKEN, null);
			// The singleton is only filled when the login and token are present (the password is
			// not kept); a partial set leaves it untouched.
			if (login != null && token != null) {
				id.setLogin(login);
				id.setPassword(password);
				id.setToken(token);
				id.setStayConnected(rememberMe);
			}
		}

		// The tracker is used in onStart; addActivityTrack here is paired with deleteActivityTrack
		// in onDestroy.
		mTracker = ((MorandiniApplication) getApplication()).getDefaultTracker();
		((MorandiniApplication) getApplication()).addActivityTrack();

		// The view and its handlers exist from here on, but no ad is requested until the window
		// first gains focus.
		initSmartInterstitialView();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Because this is sent from onStart, a screen view is recorded each time the activity
		// becomes visible, not only on creation.
		mTracker.setScreenName("/Pre-Home/");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		((MorandiniApplication) getApplication()).deleteActivityTrack();
		if (mIsTablet) {
			mInterstitialView.onDestroy();
		}
	}

	/**
	 * Launch FeedListActivity.
	 * Simple wrapper to avoid launching FeedListActivity twice.
	 *
	 * Called once the interstitial is hidden or when it failed to load.
	 */
	private void launchFeedList() {
		if (!mFeedListLaunched) {
			mFeedListLaunched = true;
			final Intent i = new Intent(getApplicationContext(), FeedListActivity.class);
			// Copies every extra the splash was started with onto the feed list intent; finish()
			// then removes the splash so Back does not return to it.
			i.putExtras(getIntent());
			startActivity(i);
			finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Work starts on focus rather than in onCreate so the logo view has been laid out and
		// createAnimation reads its real width.
		super.onWindowFocusChanged(hasFocus);

		if (mIsFirsFocusChanged) {
			if (mIsSplashVideoEnabled) {
				mIsFirsFocusChanged = false;
				if (Build.VERSION.SDK_INT >= 11) {
					AnimatorSet anim = createAnimation();
					anim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator paramAnimator) {
						}

						@Override
						public void onAnimationRepeat(Animator paramAnimator) {
						}

						@Override
						public void onAnimationEnd(Animator paramAnimator) {
							// Runs after the last of the three sequential parts; onAnimationCancel
							// is empty, so a cancelled animation requests no ad.
							if (mIsTablet) {
								loadInterstitialTabletAd();
							} else {
								loadInterstitialSmartphoneAd();
							}
						}

						@Override
						public void onAnimationCancel(Animator paramAnimator) {
						}
					});
					anim.start();
				}
			} else {
				// Without the animation, the ad request is posted on the main thread after
				// SPLASH_DISPLAY_LENGHT milliseconds.
				final Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mIsTablet) {
							loadInterstitialTabletAd();
						} else {
							loadInterstitialSmartphoneAd();
						}
					}
				}, SPLASH_DISPLAY_LENGHT);
			}
		}
	}

	private AnimatorSet createAnimation() {
		ImageView animView = (ImageView) findViewById(R.id.logoMFront);
		// Half the width uses integer division before the float conversion. For example, a 201 px
		// wide logo gives rightSide 110 and leftSide 120.
		float rightSide = (animView.getWidth() / 2) + 10;
		float leftSide = (animView.getWidth() / 2) + 20;


		// First part of the animation
		AnimatorSet firstPart = new AnimatorSet();

		// Part one runs 500 ms, accelerating: the logo turns edge-on (rotationY to 90), slides
		// right to rightSide and shrinks to 70%. Single-value ofFloat calls animate from the
		// property's current value.
		ObjectAnimator firstPartRotation = ObjectAnimator.ofFloat(animView, "rotationY", 90);
		firstPartRotation.setDuration(500);
		ObjectAnimator firstPartTranslation = ObjectAnimator.ofFloat(animView, "translationX", 0, rightSide);
		firstPartTranslation.setDuration(500);
		ObjectAnimator firstPartScaleX = ObjectAnimator.ofFloat(animView, "scaleX", 0.7f);
		ObjectAnimator firstPartScaleY = ObjectAnimator.ofFloat(animView, "scaleY", 0.7f);
		firstPartScaleX.setDuration(500);
		firstPartScaleY.setDuration(500);
		firstPart.play(firstPartRotation).with(firstPartTranslation).with(firstPartScaleX).with(firstPartScaleY);


		AccelerateInterpolator fasterInterpolator = new AccelerateInterpolator();
		firstPartRotation.setInterpolator(fasterInterpolator);
		firstPartTranslation.setInterpolator(fasterInterpolator);
		firstPartScaleX.setInterpolator(fasterInterpolator);
		firstPartScaleY.setInterpolator(fasterInterpolator);

		// Second part of the animation
		AnimatorSet secondPart = new AnimatorSet();

		ObjectAnimator secondPartTranslation = ObjectAnimator.ofFloat(animView, "translationX", rightSide, -leftSide);
		secondPartTranslation.setDuration(500);
		// Part two jumps from 90 to 270 degrees in zero time, while the logo is edge-on so the
		// jump does not show. Over 500 ms the logo then slides from rightSide across to -leftSide.
		ObjectAnimator secondPartRotation = ObjectAnimator.ofFloat(animView, "rotationY", 270);
		secondPartRotation.setDuration(0);
		secondPart.play(secondPartRotation).with(secondPartTranslation);

		// Last part of the animation
		AnimatorSet lastPart = new AnimatorSet();

		// Part three decelerates over 1000 ms from 270 to 360 degrees and back to translationX 0,
		// while the scale returns to 1 in its first 500 ms. With a 201 px logo the full horizontal
		// path is 0 to 110, 110 to -120, then -120 to 0.
		ObjectAnimator lastPartRotation = ObjectAnimator.ofFloat(animView, "rotationY", 360);
		lastPartRotation.setDuration(1000);
		ObjectAnimator lastPartTranslation = ObjectAnimator.ofFloat(animView, "translationX", -leftSide, 0);
		lastPartTranslation.setDuration(1000);
		ObjectAnimator lastPartScaleX = ObjectAnimator.ofFloat(animView, "scaleX", 1);
		ObjectAnimator lastPartScaleY = ObjectAnimator.ofFloat(animView, "scaleY", 1);
		lastPartScaleX.setDuration(500);
		lastPartScaleY.setDuration(500);
		lastPart.play(lastPartRotation).with(lastPartTranslation).with(lastPartScaleX).with(lastPartScaleY);

		DecelerateInterpolator lowerInterpolator = new DecelerateInterpolator();
		lastPartRotation.setInterpolator(lowerInterpolator);
		lastPartTranslation.setInterpolator(lowerInterpolator);
		lastPartScaleX.setInterpolator(lowerInterpolator);
		lastPartScaleY.setInterpolator(lowerInterpolator);

		AnimatorSet finalAnimation = new AnimatorSet();
		// The three parts play one after another, 2000 ms in all.
		finalAnimation.playSequentially(firstPart, secondPart, lastPart);

		return finalAnimation;
	}

	private void initSmartInterstitialView() {

		//init the InterstitialView
		mInterstitialView = new SASInterstitialView(this);
		//activating database for Webview used in AdView
		if (mInterstitialView != null) {
			// Runs only when the library exposes its container; the container's first child is
			// cast to WebView and gets database storage enabled.
			if (mInterstitialView.mWebView != null) {
				final WebView webView = (WebView) mInterstitialView.mWebView.getChildAt(0);
				webView.getSettings().setDatabaseEnabled(true);
			}
		}

		//add a loader image
		final SASRotatingImageLoader loader = new SASRotatingImageLoader(this);
		loader.setBackgroundColor(Color.WHITE);
		mInterstitialView.setLoaderView(loader);

		//add a listener for view state changes
		mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {

			@Override
			public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
				// Event types are compared as raw integers: 2 leaves for the feed list, 0 starts
				// location updates, 1 only logs, and any other value is ignored.
				switch (stateChangeEvent.getType()) {

					case 2:
						//interstitial hidden, we display our host app
						Log.i("Sample", "Interstitial MRAID state : HIDDEN");
						// Stops the location updates started on EXPANDED before the feed list
						// opens.
						stopLocation();
						launchFeedList();
						break;
					case 1:
						//interstitial loaded
						Log.i("Sample", "Interstitial MRAID state : DEFAULT");
						break;
					case 0:
						//Interstitial displayed, requesting location update.
						Log.i("Sample", "Interstitial MRAID state : EXPANDED");
						startLocation();
						break;
				}
			}
		});

		//create the handler executed when an ad is loaded
		interstitialResponseHandler = new SASAdView.AdResponseHandler() {
			// A successful load does nothing here; the feed list opens only when the HIDDEN state
			// arrives.
			@Override
			public void adLoadingCompleted(SASAdElement sasAdElement) {
			}

			@Override
			public void adLoadingFailed(Exception e) {
				// Without an ad, the user goes to the feed list at once instead of waiting on the
				// splash.
				launchFeedList();
			}
		};
	}

	/**
	 * Load SmartAdServer interstitial ad
	 * <b/>This must be called from SmartPhone.
	 */
	private void loadInterstitialSmartphoneAd() {
		mInterstitialView.loadAd(53123, "SMARTPHONE_PAGE_ID", 17744, false, "", interstitialResponseHandler);
	}

	/**
	 * Load SmartAdServer interstitial ad for Tablet
	 * <b/>This must be called from a Tablet.
	 */
	private void loadInterstitialTabletAd() {
		mInterstitialView.loadAd(51337, "TABLET_PAGE_ID", 18711, false, "", interstitialResponseHandler);
	}

	@Override
	protected void onLocationChanged(Location location) {
		// Passes each location fix to the interstitial view; updates are started when the ad
		// expands and stopped when it is hidden.
		mInterstitialView.setLocation(location);
	}

}
