/*
 * Holds where a scroll starts and ends on both axes as four mutable floats, each with its own
 * getter and setter.
 */
package com.solraren.tibetandroid.frame.view.simplemap.attrs;

/**
 * A scroll from one position to another. Note the constructor's order: both x values first.
 */
public class ScrollRoute {
    private float fromX;
    private float toX;
    private float fromY;
    private float toY;

    /**
     * For example, new ScrollRoute(0, 100, 5, 5) runs x from 0 to 100 while y stays at 5.
     */
    public ScrollRoute(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }

    public float getFromX() {
        return fromX;
    }

    public void setFromX(float fromX) {
        this.fromX = fromX;
    }

    public float getToX() {
        return toX;
    }

    public void setToX(float toX) {
        this.toX = toX;
    }

    public float getFromY() {
        return fromY;
    }

    public void setFromY(float fromY) {
        this.fromY = fromY;
    }

    public float getToY() {
        return toY;
    }

    public void setToY(float toY) {
        this.toY = toY;
    }
}
