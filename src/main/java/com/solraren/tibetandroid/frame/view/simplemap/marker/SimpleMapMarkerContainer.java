/*
 * Holds marker views as children of a RelativeLayout, places each one from an anchor point, and
 * hit-tests touches against them. The sized addMarker shifts the view by its anchor type through
 * layout margins. The plain addMarker positions the view with setX and setY instead. Both hit
 * tests scan children from last to first, so the most recently added visible marker under a point
 * wins.
 */
package com.solraren.tibetandroid.frame.view.simplemap.marker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SimpleMapMarkerContainer extends RelativeLayout {
    /**
     * Returned by pointToPosition when no visible child contains the point.
     */
    public static final int INVALID_POSITION = -1;

    /**
     * Created on first use and then reused, so hit tests allocate nothing after the first call.
     */
    private Rect mTouchFrame;

    public SimpleMapMarkerContainer(Context context) {
        super(context);
        init();
    }

    public SimpleMapMarkerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleMapMarkerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * 根据某点的x，y坐标，遍历所有子view，并判断点坐标是否落在view上
     *
     * @param x
     * @param y
     * @return int
     */
    public int pointToPosition(int x, int y) {
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }

        final int count = getChildCount();
        // Walks down from the last child because later children are drawn on top. getHitRect gives
        // bounds in this container's coordinates, so x and y must be in those coordinates too.
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return i;
                }
            }
        }

        return INVALID_POSITION;
    }

    /**
     * 根据某点的x，y坐标，遍历所有子view，并判断点坐标是否落在view上
     *
     * @param x
     * @param y
     * @return View
     */
    public View pointToChildView(int x, int y) {
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }

        // Same scan as pointToPosition, but it returns the child itself, or null when no visible
        // child is hit.
        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * 移除所有mark点
     */
    public void removeAllMarkers() {
        removeAllViews();
    }

    /**
     * 根据view移除某一个view mark点
     *
     * @param view
     */
    public void removeMarker(View view) {
        removeView(view);
    }

    @SuppressLint("NewApi")
    public View addMarker(View view, int x, int y) {
        // Wrap-content size. The position comes from setX and setY rather than margins, so x and y
        // are always the view's top-left corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        view.setX(x);
        view.setY(y);
        addView(view, params);
        return view;

    }

    public View addMarker(View view, int x, int y, int width, int height, MarkerPositionTypeEnum markerPositionType) {
        // A zero width or height adds nothing and returns null, so the caller must handle null.
        if (width == 0 || height == 0) {
            view = null;
        } else {
            // Negative sizes such as WRAP_CONTENT or MATCH_PARENT go into the layout params as
            // they are and are resolved below only for positioning.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            addView(view, params);
            int markPositionX = x;
            int markPositionY = y;
            if (width < 0 || height < 0) {
                // Measures against an AT_MOST spec of Integer.MAX_VALUE to get the view's own
                // size, which the anchor offset needs.
                view.measure(View.MeasureSpec.makeMeasureSpec(
                        Integer.MAX_VALUE, MeasureSpec.AT_MOST)
                        , View.MeasureSpec.makeMeasureSpec(
                        Integer.MAX_VALUE, View.MeasureSpec.AT_MOST));
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
            }
            // If measuring still gives a zero side, no offset is applied and x, y become the
            // top-left corner.
            if (width > 0 && height > 0) {
                switch (markerPositionType) {
                    case TOPLEFT:
                        break;
                    case TOPRIGHT:
                        markPositionX -= width;
                        break;
                    // Example: anchor (100, 100) with a 40 by 20 view gives margins 80 and 90,
                    // which centers the view on the anchor.
                    case CENTER:
                        markPositionX -= width / 2;
                        markPositionY -= height / 2;
                        break;
                    case BOTTOMLEFT:
                        markPositionY -= height;
                        break;
                    case BOTTOMRIGHT:
                        markPositionX -= width;
                        markPositionY -= height;
                        break;
                }
            }
            // These params are the object addView already attached, so the margins take effect on
            // the layout pass addView requested.
            params.leftMargin = markPositionX;
            params.topMargin = markPositionY;
        }
        return view;
    }
}
