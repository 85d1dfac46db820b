/*
 * Sets values on objects by setter name through reflection. setStringValue finds a public
 * one-argument setter, converts the text to its parameter type with convert and invokes it. Any
 * failure, from a missing setter to unparsable text, is logged and returned as false rather than
 * thrown. setIntegerValue goes through the same text path. For booleans, any text other than "1"
 * or "true" becomes false, and that conversion never fails.
 */
package com.solraren.tibetandroid.frame.util;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @className: InvokeUtil
 * @description: calls a one-argument setter by name, converting the value to the setter's
 *               parameter type. Used to fill objects from raw SQL rows, where every column is text.
 */
public class InvokeUtil {

	/**
	 * Date texts tried in order; ORMLite stores dates as "yyyy-MM-dd HH:mm:ss.SSSSSS".
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd" };

	/**
	 * @return false if there is no such setter or the value does not fit it
	 */
	public static boolean setIntegerValue(Object target, String setterName, int value) {
		// Passing through text lets an int fill a long, double or String setter; e.g. 5 becomes
		// "5" and then Long.valueOf.
		return setStringValue(target, setterName, String.valueOf(value));
	}

	/**
	 * A null value is passed as null to an object parameter and skipped for a primitive one.
	 *
	 * @return false if there is no such setter or the value does not fit it
	 */
	public static boolean setStringValue(Object target, String setterName, String value) {
		Method setter = findSetter(target.getClass(), setterName);
		if (setter == null) {
			LogUtil.logDebug("No setter " + setterName + " on " + target.getClass().getName());
			return false;
		}
		Class<?> type = setter.getParameterTypes()[0];
		// A primitive parameter cannot take null, so the setter is never called.
		if (value == null && type.isPrimitive()) {
			return false;
		}
		try {
			setter.invoke(target, value == null ? null : convert(value, type));
			return true;
		} catch (Exception e) {
			LogUtil.logDebug("Cannot set " + setterName + " to " + value, e);
			return false;
		}
	}

	/**
	 * Prefers a String overload, which takes the text unchanged.
	 */
	private static Method findSetter(Class<?> clazz, String setterName) {
		Method found = null;
		// getMethods includes inherited public methods; among several non-String overloads,
		// whichever is listed last wins.
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
				if (method.getParameterTypes()[0] == String.class) {
					return method;
				}
				found = method;
			}
		}
		return found;
	}

	private static Object convert(String value, Class<?> type) throws ParseException {
		String text = value.trim();
		if (type == String.class || type == Object.class || type == CharSequence.class) {
			// String-like parameters get the untrimmed text; only the conversions below trim.
			return value;
		} else if (type == int.class || type == Integer.class) {
			// Out-of-range or decimal text throws NumberFormatException, which becomes false; e.g.
			// "300" fails for byte.
			return Integer.valueOf(text);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		} else if (type == short.class || type == Short.class) {
			return Short.valueOf(text);
		} else if (type == byte.class || type == Byte.class) {
			return Byte.valueOf(text);
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(text);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(text);
		} else if (type == boolean.class || type == Boolean.class) {
			// SQLite keeps booleans as 0/1.
			return "1".equals(text) || "true".equalsIgnoreCase(text);
		} else if (type == Date.class) {
			return toDate(text);
		}
		// Reached for any other parameter type; setStringValue catches it and returns false.
		throw new IllegalArgumentException("Unsupported setter type " + type.getName());
	}

	private static Date toDate(String text) throws ParseException {
		// Whole-number text, negative included, is read as epoch milliseconds.
		if (text.matches("-?\\d+")) {
			return new Date(Long.parseLong(text));
		}
		// SimpleDateFormat reads "SSS" as milliseconds, so longer fractions are cut to 3 digits.
		int dot = text.lastIndexOf('.');
		// E.g. a fraction ".123456" is cut to ".123"; dot > 0 skips texts that have no dot.
		if (dot > 0 && text.length() - dot - 1 > 3) {
			text = text.substring(0, dot + 4);
		}
		ParseException last = null;
		// DateFormat.parse accepts a match on a prefix of the text, so the longest pattern must
		// come first; if the date-only pattern came first, a full timestamp would parse as
		// midnight.
		for (String pattern : DATE_PATTERNS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				// Non-lenient parsing rejects out-of-range fields such as month 13 instead of
				// rolling them over.
				format.setLenient(false);
				return format.parse(text);
			} catch (ParseException e) {
				last = e;
			}
		}
		// Every pattern failed, so the last error propagates to setStringValue.
		throw last;
	}
}
