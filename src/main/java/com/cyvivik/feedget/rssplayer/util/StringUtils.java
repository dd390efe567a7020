/*
 * Converts between date strings and java.util.Date with SimpleDateFormat, using the pattern
 * constants below or any caller pattern. Parse failures are logged and give null, and each call
 * builds its own formatter.
 */
package com.cyvivik.feedget.rssplayer.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	private static final String TAG = "StringUtils";

	public static final String DATE_PATTERN_dd_MM_yyyy = "dd/MM/yyyy";
	/**
	 * Quoted text such as 'h' is printed literally between the hour and minute fields.
	 */
	public static final String DATE_PATTERN_EEEE_dd_MMMM_a_HH_mm = "EEEE dd MMMM \u00e0 HH'h'mm";
	public static final String DATE_PATTERN_le_dd_MMM_yyyy_HH_mm = "'le' dd MMM yyyy - HH:mm";
	public static final String DATE_PATTERN_HH_mm = "HH:mm";
	public static final String DATE_PATTERN_EEEE_dd_MMMM_yyyy = "EEEE dd MMMM yyyy";
	public static final String DATE_PATTERN_EEE_dd_MMM_yyyy_HH_mm_ss = "EEE, dd MMM yyyy HH:mm:ss";
	public static final String DATE_PATTERN_d_MMM_yyyy_HH_mm_ss_Z = "dd MMM yyyy HH:mm:ss Z";

	/**
	 * Uses the default locale, so day and month names must be in the device's language.
	 */
	public static Date stringToDate(String sDate, String pattern) {
		Date date = null;
		try {
			date = new SimpleDateFormat(pattern).parse(sDate);
		} catch (ParseException e) {
			Log.e(TAG, "parsing error for stringToDate(String sDate)", e);
		}
		return date;
	}

	public static Date stringToDateWithGMTCompleted(String sDate, String pattern) {
		Date date = null;
		try {
			// Appends a zero UTC offset before parsing, so the pattern needs a trailing zone field
			// to consume it.
			date = new SimpleDateFormat(pattern,Locale.ENGLISH).parse(sDate+"+00:00");
		} catch (ParseException e) {
			Log.e(TAG, "parsing error for stringToDate(String sDate)", e);
		}
		return date;
	}

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

}
