/*
 * Callback that receives the options of a long-pressed marker.
 */
package com.solraren.tibetandroid.frame.view.simplemap.marker;

public interface OnSimpleMapMarkerLongPressedListener {
    void onSimpleMapMarkerLongPressedListener(SimpleMapMarkerOptions markerOptions);
}
