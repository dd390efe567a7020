/*
 * Robolectric tests of TCFManager.encodedTCF and decodedTCF. The first encodes a small set of
 * purposes, vendors, a special feature, a fake vendor and publisher purposes, then decodes the
 * result. It checks both the TC string fields and the IABTCF_ keys written to default shared
 * preferences. It then re-encodes with an earlier string to check that the creation time carries
 * over. The second checks the consent language for a device locale whose language code has three
 * letters.
 */
package com.lanrovo.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.iabtcf.decoder.TCString;
import com.iabtcf.encoder.TCStringEncoder;
import com.lanrovo.helper.models.Purpose;
import com.lanrovo.helper.models.PurposeExternal;
import com.lanrovo.helper.models.SpecialFeature;
import com.lanrovo.helper.models.Vendor;
import com.lanrovo.helper.models.VendorFake;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCFManagerTest {

	/**
	 * JSONObject accepts unquoted keys, so short literals like {id:2} can build the model objects.
	 */
	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	@Test
	public void encodedStringDecodesBackAndItsKeysAreWritten() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TCFManager tcf = TCFManager.sharedInstance;
		List<Purpose> purposes = Arrays.asList(new Purpose(1, "Store", ""), new Purpose(3, "Profile", ""));
		List<Vendor> vendors = Arrays.asList(new Vendor(json("{id:2, externalpurpose:[1]}")),
				new Vendor(json("{id:5, externalpurpose:[1]}")));
		List<SpecialFeature> features = Collections.singletonList(new SpecialFeature(json("{id:1}")));
		List<VendorFake> fakes = Collections.singletonList(new VendorFake(json("{id:1, externalpurpose:[2]}")));
		List<PurposeExternal> mf = Arrays.asList(new PurposeExternal(3, "", "", ""), new PurposeExternal(4, "", "", ""));
		ArrayList<PurposeExternal> mng = new ArrayList<>(Arrays.asList(new PurposeExternal(1, "", "", ""),
				new PurposeExternal(2, "", "", "")));

		String encoded = tcf.encodedTCF(context, 1, "FR", 12, purposes, vendors, features, mf, null, null, fakes,
				1, mng, null, 3L);

		TCString decoded = tcf.decodedTCF(encoded);
		assertEquals(44, decoded.getCmpId());
		assertEquals("FR", decoded.getPublisherCC());
		assertEquals("EN", decoded.getConsentLanguage());
		// Only the IAB vendors 2 and 5 appear; the fake vendor with id 1 is not in the vendor
		// consent set.
		assertEquals(Arrays.asList(2, 5), new ArrayList<>(decoded.getVendorConsent().toSet()));
		assertEquals(3, decoded.getPublisherRestrictions().size());
		// Text that is not a TC string decodes to null rather than throwing.
		assertNull(tcf.decodedTCF("not a TC string"));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		assertEquals(encoded, prefs.getString("IABTCF_TCString", null));
		assertEquals(44, prefs.getInt("IABTCF_CmpSdkID", 0));
		assertEquals(1, prefs.getInt("IABTCF_gdprApplies", 0));
		// Bit strings are indexed from 1. '01001' sets positions 2 and 5 for vendors 2 and 5,
		// '101' sets purposes 1 and 3, and '0011' sets publisher purposes 3 and 4 from the mf
		// list.
		assertEquals("01001", prefs.getString("IABTCF_VendorConsents", null));
		assertEquals("101", prefs.getString("IABTCF_PurposeConsents", null));
		assertEquals("0011", prefs.getString("IABTCF_PublisherConsent", null));
		assertEquals(1, CacheManager.Companion.getInstance(context).getStateCmp());
		// Restriction strings: position n is vendor n (IAB vendors 2 and 5; fake vendor 1; MF purpose 4 only)
		assertEquals("_1__1", prefs.getString("IABTCF_PublisherRestrictions1", null));
		assertEquals("1", prefs.getString("IABTCF_PublisherRestrictions2", null));
		assertEquals("1", prefs.getString("IABTCF_PublisherRestrictions4", null));
		// Neither a vendor nor an MF purpose uses purpose 3 here, so no key is written for it.
		assertNull(prefs.getString("IABTCF_PublisherRestrictions3", null));

		// With a saved state other than 0, created is taken over from the earlier string
		Instant earlier = Instant.parse("2020-01-01T00:00:00Z");
		// Only version, created and lastUpdated are set on the earlier string.
		TCString old = TCString.decode(TCStringEncoder.newBuilder().version(2).created(earlier).lastUpdated(earlier).encode());
		String again = tcf.encodedTCF(context, 1, "FR", 12, purposes, vendors, features, null, null, null, fakes,
				1, null, old, 3L);
		assertEquals(earlier, tcf.decodedTCF(again).getCreated());
	}

	@Test
	public void deviceLanguageWithThreeLettersFallsBackToEnglish() throws Exception {
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("fil", "PH"));
		try {
			String encoded = TCFManager.sharedInstance.encodedTCF(RuntimeEnvironment.getApplication(), 1, "PH", 12,
					new ArrayList<Purpose>(), new ArrayList<Vendor>(), new ArrayList<SpecialFeature>(), null, null, null,
					new ArrayList<VendorFake>(), 1, null, null, 3L);
			// 'fil' has three letters, so the consent language comes out as EN, not the device
			// language.
			assertEquals("EN", TCFManager.sharedInstance.decodedTCF(encoded).getConsentLanguage());
		} finally {
			// The default locale is process-wide, so it is restored even when the assertion fails.
			Locale.setDefault(before);
		}
	}
}
