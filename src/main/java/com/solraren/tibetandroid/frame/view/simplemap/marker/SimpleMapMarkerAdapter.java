/*
 * Builds the view shown for a marker from its options.
 */
package com.solraren.tibetandroid.frame.view.simplemap.marker;

import android.view.View;

public interface SimpleMapMarkerAdapter {
    View getMarker(SimpleMapMarkerOptions markerOptions);
}
