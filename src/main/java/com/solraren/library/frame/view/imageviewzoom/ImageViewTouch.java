/*
 * Feeds every touch event to a ScaleGestureDetector and, while no pinch is in progress, to a
 * GestureDetector. Pinches, double taps, drags and flings become calls to zoomTo, panBy and
 * scrollBy inherited from ImageViewTouchBase.
 */
package com.solraren.library.frame.view.imageviewzoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageViewTouchBase driven by touch: pinch to zoom, double-tap to zoom in or back out, drag
 * and fling to pan. A confirmed single tap calls the single-tap listener.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	private static final float DOUBLE_TAP_ZOOM = 2f;
	private static final long ANIM_DURATION = 300;

	private OnImageViewTouchSingleTapListener mSingleTapListener;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale factor is relative to the previous scale event, so multiplying it into
				// the current scale gives the new scale, centred on the pinch focus.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above 1.01 counts as zoomed in and goes back to 1; the margin absorbs float
				// error, so a scale of 1.005 zooms to 2.
				float target = getScale() > 1.01f ? 1f : DOUBLE_TAP_ZOOM;
				zoomTo(target, e.getX(), e.getY(), ANIM_DURATION);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Moves with more than one finger are left to the scale detector.
				if (e2.getPointerCount() > 1) {
					return false;
				}
				// distanceX and distanceY are the previous position minus the current one, so they
				// are negated to move the image with the finger.
				panBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e2.getPointerCount() > 1) {
					return false;
				}
				// Glides on for about a third of what the velocity would cover in a second.
				scrollBy(velocityX / 3, velocityY / 3, ANIM_DURATION);
				return true;
			}
		});
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// The GestureDetector sees no events during a pinch, so a two-finger gesture does not also
		// pan, fling or count as a tap.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Always true, so this view keeps receiving the rest of every gesture.
		return true;
	}
}
