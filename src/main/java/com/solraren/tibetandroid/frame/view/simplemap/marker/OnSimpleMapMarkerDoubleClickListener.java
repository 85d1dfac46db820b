/*
 * Callback that receives the options of a double-clicked marker.
 */
package com.solraren.tibetandroid.frame.view.simplemap.marker;

public interface OnSimpleMapMarkerDoubleClickListener {
    void onSimpleMapMarkerDoubleClick(SimpleMapMarkerOptions markerOptions);
}
