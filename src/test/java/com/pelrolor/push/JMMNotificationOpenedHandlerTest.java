/*
 * Checks where an opened OneSignal notification leads. With the last argument true it goes to
 * FeedListActivity with the notification mode, the item id and CLEAR_TOP; with false it goes to
 * SplashScreenActivity, still carrying the item id.
 */
package com.pelrolor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.onesignal.OneSignal;
import com.pelrolor.ui.SplashScreenActivity;
import com.pelrolor.ui.phone.FeedListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JMMNotificationOpenedHandlerTest {

	@Test
	public void anOpenedNotificationOpensItsArticleThroughTheFeedListOrTheSplash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The payload's id becomes the item id extra of the started screen.
		JSONObject data = new JSONObject().put("id", "101");

		OneSignal.handleNotificationOpen(app, data, true);
		Intent inApp = shadowOf(app).getNextStartedActivity();
		assertEquals(FeedListActivity.class.getName(), inApp.getComponent().getClassName());
		assertEquals(500001, inApp.getIntExtra("notification_mode", -1));
		assertEquals("101", inApp.getStringExtra("com.pelrolor.service.extra_notification_item_id"));
		// CLEAR_TOP means an existing feed list instance is brought forward with the screens above
		// it closed, rather than stacked again.
		assertTrue((inApp.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		OneSignal.handleNotificationOpen(app, data, false);
		Intent fromOutside = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), fromOutside.getComponent().getClassName());
		assertEquals("101", fromOutside.getStringExtra("com.pelrolor.service.extra_notification_item_id"));
	}
}
