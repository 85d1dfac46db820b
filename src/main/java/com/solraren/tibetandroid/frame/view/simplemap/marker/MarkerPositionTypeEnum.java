/*
 * Which corner of a marker view, or its center, sits on the anchor point.
 */
package com.solraren.tibetandroid.frame.view.simplemap.marker;

public enum MarkerPositionTypeEnum {
    TOPLEFT, TOPRIGHT, CENTER,BOTTOMLEFT,BOTTOMRIGHT;
}
