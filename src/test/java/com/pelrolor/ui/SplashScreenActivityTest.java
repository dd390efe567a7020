/*
 * Robolectric tests for the splash activity's start-up. With remember-me set, the saved login
 * fills the Identification singleton. Once the logo delay has run, the activity opens the feed
 * list, passes on the notification extras and finishes. Without remember-me, the stored login is
 * removed. Both tests share the default SharedPreferences and the singleton, and reset the
 * singleton first.
 */
package com.pelrolor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelrolor.model.Identification;
import com.pelrolor.model.JMMPreferences;
import com.pelrolor.ui.phone.FeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	/**
	 * The default preferences that the activity reads; each test writes them before it builds the
	 * activity.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private void saveLogin(boolean rememberMe) {
		// commit() writes synchronously, so the values are already stored when the activity is
		// created.
		prefs.edit().putString(JMMPreferences.PREF_KEY_LOGIN, "claire@example.org")
				.putString(JMMPreferences.PREF_KEY_TOKEN, "tok-claire-4f1a")
				.putBoolean(JMMPreferences.PREF_KEY_REMEMBER_ME, rememberMe).commit();
	}

	@Test
	public void restoresTheRememberedLoginThenOpensTheFeedListWithItsExtrasAfterTheLogo() {
		// Clears the singleton, so the token checked below can only have come from the saved
		// preferences.
		Identification.resetIdentification();
		saveLogin(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
				.putExtra("notification_mode", 500001)
				.putExtra("com.pelrolor.service.extra_notification_item_id", "101");
		// setup() runs create, start and resume, so the login is already restored when the asserts
		// run.
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
		assertEquals("tok-claire-4f1a", Identification.getInstance().getToken());
		assertTrue(Identification.getInstance().isStayConnected());

		// The logo animation, then the interstitial, which answers "no ad": on to the feed list
		controller.windowFocusChanged(true);
		// Advances the paused main looper's clock by 2.5 s, so the delayed steps run before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(FeedListActivity.class.getName(), next.getComponent().getClassName());
		// Both notification extras reach the feed list unchanged.
		assertEquals(500001, next.getIntExtra("notification_mode", -1));
		assertEquals("101", next.getStringExtra("com.pelrolor.service.extra_notification_item_id"));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void withoutRememberMeTheStoredLoginIsWiped() {
		Identification.resetIdentification();
		saveLogin(false);
		// No extras are needed: the test checks only that the login is wiped when remember-me is
		// false.
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		assertFalse(prefs.contains(JMMPreferences.PREF_KEY_TOKEN));
		assertFalse(Identification.getInstance().isTokenOk());
	}
}
