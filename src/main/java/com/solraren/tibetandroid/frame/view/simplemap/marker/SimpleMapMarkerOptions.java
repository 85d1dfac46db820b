/*
 * Describes one marker: its texts, an anchor position, which part of the view sits on that anchor
 * (CENTER by default), and a size. The title, snippet, position and type setters return this for
 * chaining. The width and height setters do not.
 */
package com.solraren.tibetandroid.frame.view.simplemap.marker;

import com.solraren.tibetandroid.frame.view.simplemap.attrs.FloatPoint;

public class SimpleMapMarkerOptions {
    private String title;
    private String snippet;
    /**
     * Stored by reference, so later changes to the same FloatPoint show through here.
     */
    private FloatPoint position;
    private MarkerPositionTypeEnum positionType = MarkerPositionTypeEnum.CENTER;
    /**
     * Defaults to 0. The container's sized addMarker adds no view when a side is zero and measures
     * the view when a side is negative.
     */
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public SimpleMapMarkerOptions setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSnippet() {
        return snippet;
    }

    public SimpleMapMarkerOptions setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public FloatPoint getPosition() {
        return position;
    }

    public SimpleMapMarkerOptions setPosition(FloatPoint position) {
        this.position = position;
        return this;
    }

    public MarkerPositionTypeEnum getPositionType() {
        return positionType;
    }

    public SimpleMapMarkerOptions setPositionType(MarkerPositionTypeEnum positionType) {
        this.positionType = positionType;
        return this;
    }
}
