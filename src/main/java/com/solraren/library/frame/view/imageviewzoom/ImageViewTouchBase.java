/*
 * Shows a drawable through two stacked matrices: a base matrix that fits and centres the image,
 * and a supplementary matrix that holds the user's zoom and pan in view pixels. The base matrix is
 * rebuilt, and the zoom cleared, whenever the drawable, the display type or the layout size
 * changes. Every zoom or pan goes through center(), which shifts the supplementary matrix so the
 * image is centred on an axis where it is smaller than the view and leaves no gap at an edge
 * otherwise. applyMatrix() then combines the two matrices and sets the result on the view.
 * Animated zooms and scrolls post one runnable per frame, which takes an eased value from the
 * elapsed time and calls the immediate method.
 */
package com.solraren.library.frame.view.imageviewzoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solraren.library.frame.view.imageviewzoom.graphics.Cubic;
import com.solraren.library.frame.view.imageviewzoom.graphics.Easing;
import com.solraren.library.frame.view.imageviewzoom.graphics.FastBitmapDrawable;

/**
 * An ImageView that places its image by a base matrix (per the display type) and then zooms and
 * pans it by a second matrix, never leaving a gap at an edge the image could cover. Bitmaps are
 * shown as FastBitmapDrawables.
 */
public class ImageViewTouchBase extends ImageView {

	public enum DisplayType {
		/** Own size, shrunk to fit when larger than the view. */
		NONE,
		/** Scaled up or down to fit the view. */
		FIT_TO_SCREEN
	}

	/** The most the user may zoom in, over the base placement. */
	protected static final float MAX_ZOOM = 4f;

	/**
	 * Both animations use this to turn the elapsed time into a value between the start and the
	 * target.
	 */
	protected final Easing mEasing = new Cubic();
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * This is scratch space that both center() and applyMatrix() overwrite, so it only holds the
	 * last combination made.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * This is reused by getScale() so that reading the zoom allocates nothing.
	 */
	private final float[] mValues = new float[9];
	private final RectF mRect = new RectF();
	private DisplayType mDisplayType = DisplayType.FIT_TO_SCREEN;
	/**
	 * Field initialisers run only after the super constructor, so an ImageView constructor that
	 * sets a drawable would reach setImageDrawable while the matrices are still null. This flag
	 * stays false until then, which keeps resetMatrix from running too early.
	 */
	private boolean mReady;

	public ImageViewTouchBase(Context context) {
		this(context, null);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		mReady = true;
		resetMatrix();
	}

	public void setDisplayType(DisplayType type) {
		mDisplayType = type;
		resetMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setImageDrawable(bitmap == null ? null : new FastBitmapDrawable(bitmap));
	}

	/**
	 * A new image starts unzoomed.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mReady) {
			resetMatrix();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			resetMatrix();
		}
	}

	private void resetMatrix() {
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// When there is no drawable, the view is not yet laid out, or the size is unknown, the
		// base matrix stays identity.
		if (drawable != null && width > 0 && height > 0 && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			float dw = drawable.getIntrinsicWidth();
			float dh = drawable.getIntrinsicHeight();
			// For example, an 800x400 image in a 400x400 view gets min(0.5, 1) = 0.5, so it is
			// drawn at 400x200 and moved down by (400 - 200) / 2 = 100.
			float scale = Math.min(width / dw, height / dh);
			if (mDisplayType == DisplayType.NONE) {
				// For example, a 200x100 image in a 400x400 view would get 2. Here it is capped at
				// 1 and placed at (100, 150).
				scale = Math.min(scale, 1f);
			}
			mBaseMatrix.setScale(scale, scale);
			mBaseMatrix.postTranslate((width - dw * scale) / 2, (height - dh * scale) / 2);
		}
		// This runs even when nothing was fitted, so the cleared zoom reaches the view.
		applyMatrix();
	}

	private void applyMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// Because the supplementary matrix is applied after the base one, zoom centres and pan
		// deltas are in view pixels.
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);
	}

	/**
	 * The zoom over the base placement; 1 when unzoomed.
	 */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// The supplementary matrix only ever receives uniform scales and translations, so its x
		// scale is the whole zoom.
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms to scale (held within 1 and MAX_ZOOM) around the point (cx, cy) of the view.
	 */
	protected void zoomTo(float scale, float cx, float cy) {
		// For example, a request of 6 becomes 4 and a request of 0.5 becomes 1.
		scale = Math.max(1f, Math.min(MAX_ZOOM, scale));
		// The matrix is scaled by the ratio from the current zoom to the target. For example,
		// going from 2 to 3 posts a scale of 1.5 about (cx, cy).
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, cx, cy);
		center();
		applyMatrix();
	}

	protected void zoomTo(final float scale, final float cx, final float cy, final long durationMs) {
		final long start = SystemClock.uptimeMillis();
		final float from = getScale();
		postOnAnimation(new Runnable() {
			@Override
			public void run() {
				// Clamping makes the last frame land exactly on the target, and no frame is posted
				// after it.
				long elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - start);
				// Each frame calls the immediate zoomTo, so every step is clamped and re-centred
				// on its own.
				zoomTo((float) mEasing.easeOut(elapsed, from, scale - from, durationMs), cx, cy);
				if (elapsed < durationMs) {
					postOnAnimation(this);
				}
			}
		});
	}

	protected void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		center();
		applyMatrix();
	}

	/**
	 * Pans by (dx, dy) over durationMs, fast at first and slowing to a stop.
	 */
	protected void scrollBy(final float dx, final float dy, final long durationMs) {
		final long start = SystemClock.uptimeMillis();
		postOnAnimation(new Runnable() {
			private float doneX;
			private float doneY;

			@Override
			public void run() {
				long elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - start);
				// x and y are the eased total offsets so far, not per-frame steps.
				float x = (float) mEasing.easeOut(elapsed, 0, dx, durationMs);
				float y = (float) mEasing.easeOut(elapsed, 0, dy, durationMs);
				// Only the increment since the previous frame is applied. For example, dx = 100
				// with totals of 40 and then 70 pans by 40 and then by 30. doneX tracks the
				// planned offset, not where center() left the image.
				panBy(x - doneX, y - doneY);
				doneX = x;
				doneY = y;
				if (elapsed < durationMs) {
					postOnAnimation(this);
				}
			}
		});
	}

	/**
	 * Centres the image along an axis where it is smaller than the view, else closes any gap at
	 * its edges.
	 */
	private void center() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// Mapping the drawable's own bounds through both matrices gives the image's rectangle in
		// view pixels.
		mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		mDisplayMatrix.mapRect(mRect);
		// Each axis is corrected on its own, so an image can be centred vertically while its
		// horizontal edges are pulled to the sides.
		mSuppMatrix.postTranslate(gap(mRect.left, mRect.right, getWidth()), gap(mRect.top, mRect.bottom, getHeight()));
	}

	/**
	 * This returns the shift for one axis. Example: start 20, end 320 in a 400 view fits, so the
	 * shift is (400 - 300) / 2 - 20 = 30. Example: start 10, end 610 gives -10. Example: start
	 * -300, end 300 gives 100, so the right edge meets the view's edge.
	 */
	private static float gap(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
