/*
 * Checks strings against a plain decimal pattern.
 */
package com.solraren.library.frame.util;

import java.util.regex.Pattern;

/**
 * Number checks.
 */
public class MathUtil {

	/**
	 * Needs digits on both sides of a dot: "1." and ".5" fail, as do "+1" and "1e3".
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	/**
	 * True for an integer or decimal, optionally negative, e.g. "12", "-3.5"; false for null.
	 */
	public static boolean isNumber(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}
}
