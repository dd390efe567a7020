/*
 * Robolectric tests for the identification screen against a NewsServer that is started before each
 * test and stopped after it. logIn fills the form, ticks remember-me, presses the button and runs
 * the syncs that the press started, so the server's answer has arrived before the asserts. The
 * tests check what a login stores and what a logout clears. They also cover a refused password, an
 * answer that arrives after the screen was destroyed, and a recreated screen.
 */
package com.pelrolor.ui.phone;

import static com.pelrolor.ui.OldScreensTestSupport.setUpOldScreens;
import static com.pelrolor.ui.OldScreensTestSupport.runStartedSyncs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelrolor.R;
import com.pelrolor.model.Identification;
import com.pelrolor.model.JMMPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class IdentificationActivityTest {

	private NewsServer server;
	private IdentificationActivity activity;

	@Before
	public void open() throws Exception {
		server = setUpOldScreens();
		// Each test gets a freshly set-up activity; the last test replaces it with one it
		// controls.
		activity = Robolectric.buildActivity(IdentificationActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void logIn(String login, String password) throws Exception {
		((EditText) activity.findViewById(R.id.identification_login)).setText(login);
		((EditText) activity.findViewById(R.id.identification_password)).setText(password);
		((CheckBox) activity.findViewById(R.id.identification_checkbox)).setChecked(true);
		activity.findViewById(R.id.identification_connection).performClick();
		runStartedSyncs();
	}

	@Test
	public void logsInThroughTheServiceKeepsTheLoginThenLogsOut() throws Exception {
		logIn("claire@example.org", "tram2029");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("tok-claire-4f1a", Identification.getInstance().getToken());
		assertEquals("tok-claire-4f1a", prefs.getString(JMMPreferences.PREF_KEY_TOKEN, null));
		assertTrue(prefs.getBoolean(JMMPreferences.PREF_KEY_REMEMBER_ME, false));
		// The token and remember-me flag are kept, but the password is never stored.
		assertFalse(prefs.contains(JMMPreferences.PREF_KEY_PASSWORD));
		// The screen sets this result code for its caller after a successful login.
		assertEquals(19101, shadowOf(activity).getResultCode());
		Button connection = (Button) activity.findViewById(R.id.identification_connection);
		assertEquals(activity.getString(R.string.identification_disconnect), connection.getText().toString());

		// The same button now logs out, with no sync run: the token and its stored copy go at
		// once.
		connection.performClick();
		assertFalse(Identification.getInstance().isTokenOk());
		assertFalse(prefs.contains(JMMPreferences.PREF_KEY_TOKEN));
		assertEquals(activity.getString(R.string.identification_connection), connection.getText().toString());
	}

	@Test
	public void aWrongPasswordLeavesTheReaderLoggedOut() throws Exception {
		logIn("claire@example.org", "wrong");
		assertFalse(Identification.getInstance().isTokenOk());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains(JMMPreferences.PREF_KEY_TOKEN));
		// After a refused login the button is enabled again, so the reader can retry.
		assertTrue(activity.findViewById(R.id.identification_connection).isEnabled());
	}

	@Test
	public void aLoginAnsweredAfterTheScreenClosedDoesNotCrash() throws Exception {
		// Built with its own controller, so it can be destroyed before the login answer is run;
		// the test passes if that answer does not throw.
		ActivityController<IdentificationActivity> controller = Robolectric.buildActivity(IdentificationActivity.class).setup();
		activity = controller.get();
		((EditText) activity.findViewById(R.id.identification_login)).setText("claire@example.org");
		((EditText) activity.findViewById(R.id.identification_password)).setText("tram2029");
		activity.findViewById(R.id.identification_connection).performClick();
		controller.pause().stop().destroy();
		runStartedSyncs();
	}

	@Test
	public void aRecreatedScreenShowsOneForm() {
		IdentificationActivity recreated = Robolectric.buildActivity(IdentificationActivity.class).setup().recreate().get();
		// After recreation the container holds a single child, so the form is not added a second
		// time.
		assertEquals(1, ((ViewGroup) recreated.findViewById(R.id.container_identification)).getChildCount());
	}
}
