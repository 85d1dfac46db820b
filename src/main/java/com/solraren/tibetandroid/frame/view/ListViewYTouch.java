/*
 * Records where each gesture starts and, on every move, leaves it to the rows while the horizontal
 * travel is at least as large as the vertical.
 */
package com.solraren.tibetandroid.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that takes a gesture from its rows only when it runs more up or down than sideways,
 * so sideways drags reach the pagers inside the rows.
 */
public class ListViewYTouch extends ListView {

    /**
     * Set on every down, so each gesture is measured from its own start.
     */
    private float mDownX;
    private float mDownY;

    public ListViewYTouch(Context context) {
        super(context);
    }

    public ListViewYTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewYTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of 30 sideways and 10 down returns false, and the row keeps the touch; an
                // equal move does too.
                if (Math.abs(ev.getX() - mDownX) >= Math.abs(ev.getY() - mDownY)) {
                    return false;
                }
                break;
        }
        // Downs and mostly vertical moves still go through ListView, which may then take over and
        // scroll.
        return super.onInterceptTouchEvent(ev);
    }
}
