package com.cyvivik.feedget.utility;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Each call builds its own SimpleDateFormat, so no formatter instance is shared between threads.
 */
public class KTDateUtils {

	private static final String TAG ="KTDateUtils";
	
	private static final String DEFAULT_TIMEZONE = "+00:00";
	public static final String DATE_PATTERN_yyyy_MM_dd_T_HH_mm_ss_Z = "yyyy-MM-dd'T'HH:mm:ss Z";
	
	/**
	 * stringToDate : return a date for a string and a pattern</br>
	 *  
	 * @param sDate
	 * @param pattern
	 * @return return a date for a string and a pattern or null if the parsing failed</br>
	 * @throws IllegalArgumentException if sDate or pattern is null or empty
	 */
	public static Date stringToDate(String sDate, String pattern){
		if (TextUtils.isEmpty(sDate)) {
			throw new IllegalArgumentException("Error, sDate is null or empty");
		}
		if (TextUtils.isEmpty(pattern)) {
			throw new IllegalArgumentException("pattern cannot be null");
		}
		Date date = null;
		try {

			// No locale is given, so month and day names in sDate must match the device's default
			// language.
			SimpleDateFormat dateSdf = new SimpleDateFormat(pattern);
			date = dateSdf.parse(sDate);

		} catch (ParseException e) {
			Log.e(TAG,"parsing error for stringToDate(String sDate)",e);
			date = null;
		}
		return date;
	}

	/**
	 * stringToDateWithGMTCompleted : return a date for a string and a pattern, it appends the "+00:00" timezone to the string before parsing
	 *  
	 * @param sDate
	 * @param pattern
	 * @return return a date for a string and a pattern or null if the parsing failed</br>
	 * @throws IllegalArgumentException if sDate or pattern is null or empty
	 */
	public static Date stringToDateWithGMTCompleted(String sDate, String pattern){
		if (TextUtils.isEmpty(sDate)) {
			throw new IllegalArgumentException("Error, sDate is null or empty");
		}
		if (TextUtils.isEmpty(pattern)) {
			throw new IllegalArgumentException("pattern cannot be null");
		}
		Date date = null;
		try {

			SimpleDateFormat dateSdf = new SimpleDateFormat(pattern,Locale.ENGLISH );
			// The offset is appended verbatim. The pattern must therefore end with a zone field
			// that can consume "+00:00", and sDate must not already carry an offset.
			// Locale.ENGLISH keeps month and day names independent of the device language.
			date = dateSdf.parse(sDate+ DEFAULT_TIMEZONE);

		} catch (ParseException e) {
			Log.e(TAG,"parsing error for stringToDate(String sDate)",e);
			date = null;
		}
		return date;
	}

	
	/**
	 * dateToString : return a string for a date and a pattern</br>
	 *  
	 * @param date
	 * @param pattern
	 * @return return a string for a date and a pattern</br>
	 * @throws IllegalArgumentException if date or pattern is null or empty
	 */
	public static String dateToString(Date date, String pattern){
		if (null == date) {
			throw new IllegalArgumentException("Error, date is null");
		}
		if (TextUtils.isEmpty(pattern)) {
			throw new IllegalArgumentException("pattern cannot be null");
		}

		// Formats in the device's default time zone and locale.
		SimpleDateFormat dateSdf = new SimpleDateFormat(pattern);
		return dateSdf.format(date);
	}

}
