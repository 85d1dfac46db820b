/*
 * Converts dp to pixels using the display density of the context's resources.
 */
package com.solraren.library.frame.util;

import android.content.Context;

/**
 * Unit conversion.
 */
public class DensityUtil {

	/**
	 * Converts dp to pixels, rounded.
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds: 3 dp at density 1.5 gives 5.
		return (int) (dp * density + 0.5f);
	}
}
