/*
 * Presses InformationActivity's buttons in turn and checks what each does. Legal mentions open a
 * FanPageOrLegalMentionsActivity whose web view loads the mentions URL under its title. The fan
 * page entry sets the fan page mode extra, feedback starts a mailto intent, and sharing wraps
 * ACTION_SEND in a chooser. The push checkbox turns a preference off.
 */
package com.pelrolor.ui.phone;

import static com.pelrolor.ui.OldScreensTestSupport.setUpOldScreens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelrolor.R;
import com.pelrolor.service.JMMSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

	private NewsServer server;

	@Before
	public void setUp() throws Exception {
		// setUpOldScreens returns a NewsServer, which is kept so @After can stop it.
		server = setUpOldScreens();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void opensLegalMentionsFanPageFeedbackAndSharingAndTurnsPushesOff() {
		InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();

		activity.findViewById(R.id.information_mentions_bt).performClick();
		// getNextStartedActivity removes the oldest pending intent, so reading one after each
		// click keeps every check paired with its button.
		Intent mentions = shadowOf(activity).getNextStartedActivity();
		FanPageOrLegalMentionsActivity legal = Robolectric.buildActivity(FanPageOrLegalMentionsActivity.class, mentions).setup().get();
		// The web view is read as the container's first child, so the check relies on it being
		// added at index 0.
		WebView legalView = (WebView) ((ViewGroup) legal.findViewById(R.id.container_fan_page_mention_legal)).getChildAt(0);
		assertEquals(JMMSyncService.URL_LEGAL_MENTIONS, shadowOf(legalView).getLastLoadedUrl());
		assertEquals(legal.getString(R.string.action_bar_title_mentions), legal.getSupportActionBar().getTitle().toString());

		activity.findViewById(R.id.information_layout_fan_page).performClick();
		assertEquals(true, shadowOf(activity).getNextStartedActivity().getBooleanExtra(FanPageOrLegalMentionsActivity.EXTRA_FAN_PAGE_MODE, false));

		activity.findViewById(R.id.information_avis_bt).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());

		activity.findViewById(R.id.information_share_bt).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		activity.findViewById(R.id.chck_box_push).performClick();
		// The default is true, so the assertion fails if the click never wrote the preference.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("com.pelrolor.EXTRA_USE_KREAC_PUSH", true));
	}
}
