/*
 * Checks that a dd/MM/yyyy date formats back to the same text, and that text not matching the
 * pattern parses to null rather than throwing.
 */
package com.cyvivik.feedget.rssplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void dateSurvivesARoundTripAndBadTextGivesNull() {
		Date date = StringUtils.stringToDate("14/12/2026", StringUtils.DATE_PATTERN_dd_MM_yyyy);
		assertEquals("14/12/2026", StringUtils.dateToString(date, StringUtils.DATE_PATTERN_dd_MM_yyyy));

		assertNull(StringUtils.stringToDate("not a date", StringUtils.DATE_PATTERN_dd_MM_yyyy));
	}
}
