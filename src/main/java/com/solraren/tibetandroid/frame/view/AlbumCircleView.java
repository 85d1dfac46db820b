/*
 * Places its children on a circle. onMeasure measures every child with the parent's specs and
 * takes the default size for itself. onLayout finds the largest child dimension and picks the
 * biggest radius that keeps such a child inside the padded area. It then centres each child on the
 * circle at equal angle steps. getRadius exposes the last computed radius.
 */
package com.solraren.tibetandroid.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out evenly on a circle, the first at 12 o'clock and the rest clockwise. The
 * circle is as large as the view allows with the children inside it.
 */
public class AlbumCircleView extends ViewGroup {

    private float mRadius;

    public AlbumCircleView(Context context) {
        super(context);
    }

    public AlbumCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The radius of the circle through the children's centres; 0 until the view is laid out.
     */
    public float getRadius() {
        return mRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the parent's specs unchanged, so their sizes do not depend on
        // the circle.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        int childSize = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The larger side of the biggest child decides the margin, so every child fits
            // whichever way it is placed.
            childSize = Math.max(childSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        // E.g. a 600x800 content area with 100-pixel children gives a radius of (600-100)/2 = 250;
        // if the children are larger than the area, the radius is 0 and all children stack at the
        // centre.
        mRadius = Math.max(0, (Math.min(width, height) - childSize) / 2f);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Starting at -π/2 puts child 0 at the top; because y grows downward, increasing
            // angles run clockwise, so four children sit at top, right, bottom and left.
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            // Subtracting half the child size centres the child on its point; the int cast
            // truncates.
            int x = (int) (cx + mRadius * Math.cos(angle) - child.getMeasuredWidth() / 2f);
            int y = (int) (cy + mRadius * Math.sin(angle) - child.getMeasuredHeight() / 2f);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
