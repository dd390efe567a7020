/*
 * Checks that CCPA consent reads as not given on fresh preferences and, once set, is both reported
 * and stored as a boolean in the application preferences.
 */
package com.criteo.publisher.consent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.criteo.publisher.util.SharedPreferencesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CcpaConsentPreferencesTest {

	@Test
	public void consentIsNotGivenUntilSetAndIsStoredInTheAppPreferences() {
		SharedPreferences prefs = new SharedPreferencesProvider(RuntimeEnvironment.getApplication()).getApplication();
		CcpaConsentPreferences consent = new CcpaConsentPreferences(prefs);
		assertFalse(consent.isConsentGiven());

		consent.setConsentGiven(true);
		assertTrue(consent.isConsentGiven());
		// Read straight from the preferences with false as fallback, so the test passes only if
		// the value was written under that key.
		assertTrue(prefs.getBoolean("CRTO_ConsentGiven", false));
	}
}
