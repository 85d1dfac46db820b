// Stand-in for the AMap map SDK's MapView (no registry serves this package): a map renderer, so a
// plain FrameLayout that shows an empty map-coloured area.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private static final int MAP_COLOUR = Color.rgb(0xe8, 0xe4, 0xd8);

	public MapView(Context context) {
		super(context);
		setBackgroundColor(MAP_COLOUR);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(MAP_COLOUR);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(MAP_COLOUR);
	}

	/**
	 * The options are ignored, unlike AMap's MapView, which sets its map up from them.
	 */
	public MapView(Context context, AMapOptions options) {
		super(context);
		setBackgroundColor(MAP_COLOUR);
	}
}
