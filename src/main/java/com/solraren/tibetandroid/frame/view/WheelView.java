/*
 * Keeps the drum's position in two values, mCurrentItem and mOffset, which scrollItems moves while
 * carrying whole rows across into the item index. Drags call scrollItems directly. A fling runs
 * mFlingScroller frame by frame in run(), and when it ends, or when the finger lifts without a
 * fling, mSnapScroller animates mOffset back to 0. stopMotion ends either animation and comes
 * before any state is replaced. onDraw paints the background, the centre band and the items, with
 * one extra row on each side, shifted by mOffset.
 */
package com.solraren.tibetandroid.frame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.view.adapter.WheelAdapter;

/**
 * A vertical drum of VISIBLE_ITEMS rows: drag or fling it, and it comes to rest on one item, the
 * current one, in the centre row. Each row's text colour comes from the adapter's
 * getItemColor(slot), slot being the row's place in the window (0 at the top, 1 the centre).
 */
public class WheelView extends View implements Runnable {

    /**
     * The centre slot is VISIBLE_ITEMS / 2, which is 1.
     */
    private static final int VISIBLE_ITEMS = 3;
    private static final int ROW_HEIGHT_DP = 44;
    private static final int TEXT_SIZE_SP = 18;
    /**
     * Snap length in milliseconds.
     */
    private static final int SNAP_DURATION = 400;

    private WheelAdapter mAdapter;
    private int mCurrentItem;
    /** How far the items are moved down from their resting place, in pixels. */
    private float mOffset;
    private int mRowHeight;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mBackground;
    private Drawable mCentre;

    private GestureDetector mGestureDetector;
    private Scroller mFlingScroller;
    private Scroller mSnapScroller;
    /**
     * Tells run() which scroller drives the frame: false for the fling, true for the snap after
     * it.
     */
    private boolean mSnapping;
    /**
     * The scrollers report positions, not steps, so this remembers the last Y to turn each frame
     * into a delta.
     */
    private int mLastScrollerY;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mRowHeight = (int) (ROW_HEIGHT_DP * density);
        mTextPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBackground = getResources().getDrawable(R.drawable.wheel_bg);
        mCentre = getResources().getDrawable(R.drawable.wheel_val);
        mFlingScroller = new Scroller(getContext());
        // Also creates mSnapScroller, which startSnap needs.
        setInterpolator(new DecelerateInterpolator());
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching the drum stops any fling or snap, so the finger takes hold where the
                // drum is.
                stopMotion();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the finger's upward travel since the last event, so negating it
                // moves the items with the finger.
                scrollItems(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollerY = 0;
                // The fling starts at 0 with bounds too wide to reach; run() feeds its position
                // changes to scrollItems, whose own limits stop the drum at the ends.
                mFlingScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(WheelView.this);
                return true;
            }
        });
    }

    /**
     * The interpolator of the snap onto an item.
     */
    public void setInterpolator(Interpolator interpolator) {
        // Stops any snap before its scroller is replaced.
        stopMotion();
        mSnapScroller = new Scroller(getContext(), interpolator);
    }

    /**
     * Shows the adapter's items from the first.
     */
    public void setAdapter(WheelAdapter adapter) {
        stopMotion();
        mAdapter = adapter;
        mCurrentItem = 0;
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * Moves the items by dy pixels (down for positive), passing the current item on as rows cross
     * the centre; past the first or last item they go no further than half a row.
     */
    private void scrollItems(float dy) {
        // With 88-pixel rows, offset 0 and dy 100 at item 5: 100 exceeds 44, so the item becomes 4
        // and the offset 12.
        mOffset += dy;
        while (mOffset > mRowHeight / 2f && mCurrentItem > 0) {
            mCurrentItem--;
            mOffset -= mRowHeight;
        }
        while (mOffset < -mRowHeight / 2f && mCurrentItem < getItemsCount() - 1) {
            mCurrentItem++;
            mOffset += mRowHeight;
        }
        // Past the first or last item the loops cannot step further, and the offset is held to
        // half a row.
        mOffset = Math.max(-mRowHeight / 2f, Math.min(mRowHeight / 2f, mOffset));
        invalidate();
    }

    private void stopMotion() {
        removeCallbacks(this);
        mFlingScroller.forceFinished(true);
        if (mSnapScroller != null) {
            mSnapScroller.forceFinished(true);
        }
        mSnapping = false;
    }

    private void startSnap() {
        mSnapping = true;
        mLastScrollerY = 0;
        // Scrolls by minus the offset, so an offset of 12 runs back by 12 pixels to rest on the
        // current item.
        mSnapScroller.startScroll(0, 0, 0, Math.round(-mOffset), SNAP_DURATION);
        postOnAnimation(this);
    }

    /**
     * One frame of a fling, then of the snap that follows it.
     */
    @Override
    public void run() {
        Scroller scroller = mSnapping ? mSnapScroller : mFlingScroller;
        if (scroller.computeScrollOffset()) {
            // Each frame adds only the change since the previous frame.
            scrollItems(scroller.getCurrY() - mLastScrollerY);
            mLastScrollerY = scroller.getCurrY();
            postOnAnimation(this);
        } else if (!mSnapping) {
            // A finished fling hands over to the snap; startSnap sets mSnapping, so the next frame
            // reads mSnapScroller.
            startSnap();
        } else {
            mSnapping = false;
            // Clears any fraction left over from the rounded snap distance.
            mOffset = 0;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling the listener accepted is reported as handled here, so only other ups and cancels
        // reach the snap below.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        int action = event.getActionMasked();
        // A running fling snaps by itself when it ends in run().
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mFlingScroller.isFinished()) {
            startSnap();
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
        // Takes each character to be about one text size wide: a maximum length of 4 at 18sp on
        // density 2 asks for 144 pixels plus padding.
        int width = (int) (maxLength * mTextPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        int height = VISIBLE_ITEMS * mRowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getPaddingTop();
        mBackground.setBounds(0, 0, getWidth(), getHeight());
        mBackground.draw(canvas);
        // The centre band covers the middle row, from one to two row heights below the top
        // padding.
        mCentre.setBounds(0, top + mRowHeight * (VISIBLE_ITEMS / 2), getWidth(), top + mRowHeight * (VISIBLE_ITEMS / 2 + 1));
        mCentre.draw(canvas);
        if (mAdapter == null) {
            return;
        }
        canvas.save();
        // The clip hides the extra rows outside the visible window.
        canvas.clipRect(0, top, getWidth(), top + VISIBLE_ITEMS * mRowHeight);
        float centreX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // One row more on each side, shown while the drum is between items.
        for (int slot = -1; slot <= VISIBLE_ITEMS; slot++) {
            // Slot 1 shows the current item; slots -1 and 3 show the items two away, which slide
            // into view while mOffset is not 0.
            int index = mCurrentItem + slot - VISIBLE_ITEMS / 2;
            if (index < 0 || index >= getItemsCount()) {
                continue;
            }
            float rowTop = top + slot * mRowHeight + mOffset;
            String text = mAdapter.getItem(index);
            // The extra rows take the colour of the nearest visible slot, so the adapter is only
            // asked for slots 0 to VISIBLE_ITEMS - 1.
            mTextPaint.setColor(mAdapter.getItemColor(Math.max(0, Math.min(VISIBLE_ITEMS - 1, slot))));
            // ascent is negative, so this centres the text's height within the row.
            float baseline = rowTop + (mRowHeight - mTextPaint.ascent() - mTextPaint.descent()) / 2;
            canvas.drawText(text == null ? "" : text, centreX, baseline, mTextPaint);
        }
        canvas.restore();
    }
}
