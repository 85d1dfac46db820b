/*
 * Holds a mutable x and y pair of floats; set overwrites both at once, and the no-argument
 * constructor leaves both at 0.
 */
package com.solraren.tibetandroid.frame.view.simplemap.attrs;

/**
 * A mutable point with float coordinates.
 */
public class FloatPoint {
    private float x;
    private float y;

    public FloatPoint() {
    }

    public FloatPoint(float x, float y) {
        set(x, y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
