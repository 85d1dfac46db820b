/*
 * Callback that receives the options of a clicked marker.
 */
package com.solraren.tibetandroid.frame.view.simplemap.marker;

public interface OnSimpleMapMarkerClickListener {
    void onSimpleMapMarkerClick(SimpleMapMarkerOptions markerOptions);
}
