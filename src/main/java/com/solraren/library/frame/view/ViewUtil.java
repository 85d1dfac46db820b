/*
 * Measures a view outside of layout so that its measured size can be read early.
 */
package com.solraren.library.frame.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtil {

	/**
	 * Measures view from its layout params so getMeasuredWidth/Height work before layout. A
	 * non-fixed size is measured unconstrained.
	 */
	public static void measureView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Only a positive size is exact; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 are all
		// measured UNSPECIFIED, which gives the content's natural size.
		int widthSpec = (lp != null && lp.width > 0)
				? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = (lp != null && lp.height > 0)
				? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}
}
