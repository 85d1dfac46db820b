/*
 * Wraps SimpleDateFormat with the default locale and time zone, building a new formatter on every
 * call so that no formatter is shared between calls.
 */
package com.solraren.library.frame.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting and parsing.
 */
public class DateUtil {

	/**
	 * Format of getNowString and getTimesBetween.
	 */
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * Formats date with pattern, e.g. "yyyy-MM-dd".
	 */
	public static String toPattern(Date date, String pattern) {
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses a "yyyy-MM-dd" date; null if it cannot be parsed.
	 */
	public static Date toDate(String date) {
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing to parse.
			return new SimpleDateFormat(DATE_PATTERN).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getNowString() {
		return toPattern(new Date(), DATE_TIME_PATTERN);
	}

	/**
	 * Milliseconds from start to end, both "yyyy-MM-dd HH:mm:ss"; null if either cannot be parsed.
	 */
	public static Long getTimesBetween(String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
		try {
			// The result is negative when end is before start; a one-minute gap gives 60000.
			return format.parse(end).getTime() - format.parse(start).getTime();
		} catch (ParseException e) {
			return null;
		}
	}
}
