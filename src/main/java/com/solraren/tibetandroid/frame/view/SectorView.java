/*
 * Draws a filled pie wedge whose angle follows a progress value. startDraw clamps the target and
 * runs a ValueAnimator from the value drawn now; each frame stores the animated value in
 * mDrawnProgress and invalidates. onDraw turns that value into a sweep angle over an oval that
 * fits the padded bounds.
 */
package com.solraren.tibetandroid.frame.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a progress of 0 to 100 as a sector of a circle, growing clockwise from 12 o'clock; each
 * new value is reached by a short animation.
 */
public class SectorView extends View {

    private static final long DURATION = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private ValueAnimator mAnimator;
    /** The progress last asked for. */
    private float mProgress;
    /** The progress drawn now, on its way to mProgress. */
    private float mDrawnProgress;

    public SectorView(Context context) {
        super(context);
        init();
    }

    public SectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setColor(0x99ffffff);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Animates the sector from what it shows now to progress (0 to 100).
     */
    public void startDraw(float progress) {
        // Values outside the range are clamped: 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        if (mAnimator != null) {
            // Stops the running animation so only one animator writes mDrawnProgress; the new one
            // starts from wherever the old one stopped, so the sector never jumps.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mDrawnProgress, mProgress);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDrawnProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * The progress last passed to startDraw, even while the sector is still growing to it.
     */
    public float getCurrProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mOval.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Angle -90 is 12 o'clock, since 0 is 3 o'clock and angles grow clockwise; 3.6 degrees per
        // unit maps 100 to a full circle, so 25 sweeps 90 degrees. Passing true joins the ends to
        // the centre, giving a wedge rather than an arc.
        canvas.drawArc(mOval, -90, mDrawnProgress * 3.6f, true, mPaint);
    }
}
