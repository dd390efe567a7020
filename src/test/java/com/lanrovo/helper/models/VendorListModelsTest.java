/*
 * Checks how vendor list entries are read from JSON, including fallbacks for values of the wrong
 * type.
 */
package com.lanrovo.helper.models;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class VendorListModelsTest {

	@Test
	public void vendorListEntriesParseAndBadValuesFallBack() throws Exception {
		// org.json accepts unquoted keys and single-quoted strings.
		Vendor vendor = new Vendor(new JSONObject("{id:8, name:'Ads', policyUrl:'https://ads.example/p',"
				+ " purposes:[1, 2, 'x', 4], legIntPurposes:[7], specialPurposes:[1], specialFeatures:[2],"
				+ " externalpurpose:[1]}"));
		assertEquals(8, vendor.getId());
		// Reading the purposes stops at the first value that is not a number, so the 4 after 'x'
		// is dropped.
		assertEquals(Arrays.asList(1, 2), vendor.getPurposeIds());
		assertEquals(Collections.singletonList(7), vendor.getLegIntPurposeIds());
		assertEquals(Collections.singletonList(1), vendor.getPurposeSpecialIds());
		assertEquals(Collections.singletonList(2), vendor.getFeatureSpecialIds());
		// The JSON has no key for these, so the list is empty.
		assertEquals(Collections.emptyList(), vendor.getFeatureIds());

		VendorFake fake = new VendorFake(new JSONObject("{id:'nine', specialPurposes:[3], specialFeatures:[4]}"));
		// A non-numeric id falls back to 0.
		assertEquals(0, fake.getId());
		assertEquals(Collections.singletonList(3), fake.getPurposeSpecialIds());
		assertEquals(Collections.singletonList(4), fake.getFeatureSpecialIds());

		Purpose purpose = new Purpose(new JSONObject("{id:1, name:'Store', description:'short', descriptionLegal:'legal'}"));
		// The description comes from descriptionLegal, not from description.
		assertEquals("legal", purpose.getDescription());
		assertEquals("banner", new PurposeExternal(new JSONObject("{id:4, layout:'banner'}")).getLayout());
	}
}
