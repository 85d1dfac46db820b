/*
 * Extends ScrollView so a listener hears of every scroll change and then of reaching the top or
 * bottom; setTouch switches all touch handling off so an enclosing view gets the gestures. The
 * listener is optional, and nothing is reported without it.
 */
package com.solraren.tibetandroid.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports reaching its top and bottom, and that can be told to leave touches
 * to its parent.
 */
public class LazyScrollView extends ScrollView {

    public interface OnScrollListener {
        void onBottom();

        void onTop();

        void onScroll();
    }

    private OnScrollListener onScrollListener;
    private boolean isTouch = true;

    public LazyScrollView(Context context) {
        super(context);
    }

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With false the view neither takes nor handles touches, so they reach the parent.
     */
    public void setTouch(boolean isTouch) {
        this.isTouch = isTouch;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits before super, so with isTouch false the scroll view neither starts a drag
        // nor keeps one going.
        return isTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isTouch && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener == null) {
            return;
        }
        onScrollListener.onScroll();
        // onScroll always comes first; top and bottom exclude each other, and top wins when the
        // content is no taller than the view.
        if (t <= 0) {
            onScrollListener.onTop();
        } else if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            onScrollListener.onBottom();
        }
    }
}
