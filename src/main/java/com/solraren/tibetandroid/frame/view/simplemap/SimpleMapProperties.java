/*
 * Keeps the cached geometry that holds a scrolled map panel's content in bounds: the panel size,
 * the map image's expected size, a clamp rectangle for scroll offsets and a wider rectangle that
 * allows overscroll. Each bounds check first calls requestContentSize. When an image is present,
 * that call re-reads the image size from the SimpleMap and, if the panel or image size differs
 * from the cached rectangles, rebuilds both thresholds in order. Callers then compare the current
 * or proposed scroll offsets against mScrollThreshold. They get back a clamped target, or null or
 * false when nothing needs correcting. Fling helpers cap velocity by screen density and shorten
 * the animation when a fling starts overscrolled past a corner.
 */
package com.solraren.tibetandroid.frame.view.simplemap;

import android.view.ViewGroup;

import com.solraren.tibetandroid.frame.view.simplemap.attrs.FloatPoint;
import com.solraren.tibetandroid.frame.view.simplemap.attrs.FloatRect;
import com.solraren.tibetandroid.frame.view.simplemap.attrs.ScrollRoute;

public class SimpleMapProperties {

	public static final float BASE_SCALE = 1.0f;
	public static final int ANIM_DURATION = 300;
	public static final float SCROLL_DECELERATION_OUTOFBOUNDS = 0.618f;
	/**
	 * Multiplies every fling velocity in transformFlingVelocity, so even an in-range fling runs at
	 * 61.8% of its capped speed.
	 */
	public static final float FLING_DECELERATION_OUTOFBOUNDS = 0.618f; 
	public static final float FLING_MIN_VELOCITY = 0;
	/**
	 * Scaled by mDensity before use, so the cap is 1236 on a density-1 screen and 2472 on a
	 * density-2 screen.
	 */
	public static final float FLING_MAX_VELOCITY = 1236;
	public static final int ANIM_DURATION_FLING = 300;
	public static final int ANIM_DURATION_CHECKSCROLL = ANIM_DURATION;
	public static final int ANIM_DURATION_REBASE_SCALE = ANIM_DURATION;
	/**
	 * Fraction of the panel's diagonal used as the overscroll margin when the UI setting gives no
	 * positive value.
	 */
	public static final float SCROLL_BOUNDS_OFFSET_RATIO = 0.166f;
	
	/**
	 * Never below 1.0, because the constructor takes the max with the display density.
	 */
	private float mDensity = 1.0f;
	
	/**
	 * Stays -1 while no map image exists, which then also serves as the layout width and height.
	 */
	private int mContentWidth = -1;
	private int mContentHeight = -1;
	
	private SimpleMapPanel mRootContainer;

	/**
	 * Allowed scroll range; when the image is narrower or shorter than the panel, the two edges on
	 * that axis are equal and pin scrolling to the centering offset.
	 */
	private final FloatRect mScrollThreshold = new FloatRect();
/**
 * A copy of mScrollThreshold pushed outward on each axis by that axis's overscroll margin; it
 * stays equal to mScrollThreshold on an axis whose overscroll is disabled.
 */
public final FloatRect mScrollOutOfRangeThreshold = new FloatRect();
	public final FloatRect mRootContainerBounds = new FloatRect();
	public final FloatRect mBgImageBounds = new FloatRect();
	
	private SimpleMap mSimpleMap;
	
	public SimpleMapProperties(SimpleMapPanel rootContainer, SimpleMap simpleMap) {
		mRootContainer = rootContainer;
		mSimpleMap = simpleMap;
		// The floor of 1 stops densities below 1 from shrinking the velocity limits.
		mDensity = Math.max(mDensity, mRootContainer.getResources().getDisplayMetrics().density);
	}

	public int getRootViewWidth() {
		return (int) mRootContainerBounds.width();
	}
	
	public int getRootViewHeight() {
		return (int) mRootContainerBounds.height();
	}
	
	public int getContentWidthForLayout() {
		return mContentWidth;
	}
	
	public int getContentHeightForLayout() {
		return mContentHeight;
	}
	
	public ViewGroup.LayoutParams generateDefaultLayoutParams() {
		requestContentSize("generateDefaultLayoutParams()");
		// With no image both sizes are -1, the value of ViewGroup.LayoutParams.MATCH_PARENT.
		return new ViewGroup.LayoutParams(getContentWidthForLayout(), getContentHeightForLayout());
	}
	
	public void updateLayoutByContentSize(ViewGroup.LayoutParams lp) {
		requestContentSize("updateLayoutByContentSize<1>");
		if (lp != null) {
			lp.width = getContentWidthForLayout();
			lp.height = getContentHeightForLayout();
		}
	}
	
	public FloatRect getScrollThreshold() {
		return mScrollThreshold;
	}
	
	public FloatRect getScrollOutOfRangeThreshold() {
	    return mScrollOutOfRangeThreshold;
	}
	
	public boolean isImageWidthSmaller() {
		return mBgImageBounds.width() < mRootContainerBounds.width();
	}
	
	public boolean isImageHeightSmaller() {
		return mBgImageBounds.height() < mRootContainerBounds.height();
	}
	
	public float calScrollXOffsetToCenter(float fromX) {
		return mRootContainerBounds.centerX() - fromX;
	}
	
	public float calScrollYOffsetToCenter(float fromY) {
		return mRootContainerBounds.centerY() - fromY;
	}
	
	public float calOriginalScrollXOffsetToCenter() {
		return mRootContainerBounds.centerX() - mBgImageBounds.centerX();
	}
	
	public float calOriginalScrollYOffsetToCenter() {
		return mRootContainerBounds.centerY() - mBgImageBounds.centerY();
	}
	
	public boolean isScrollXOutOfRange(float scrollX) {
		// The negated comparisons also report NaN as out of range, since every comparison with NaN
		// is false.
		return !(scrollX >= mScrollThreshold.left) || !(scrollX <= mScrollThreshold.right);
	}
	
	public boolean isCurScrollXOutOfRange() {
		return isScrollXOutOfRange(mRootContainer.getScrollX());
	}
	
	public boolean isScrollYOutOfRange(float scrollY) {
		return !(scrollY >= mScrollThreshold.top) || !(scrollY <= mScrollThreshold.bottom);
	}
	
	public boolean isCurScrollYOutOfRange() {
		return isScrollYOutOfRange(mRootContainer.getScrollY());
	}
	
	public boolean isScrollOutOfRange(float scrollX, float scrollY) {
		return isScrollXOutOfRange(scrollX) || isScrollYOutOfRange(scrollY);
	}
	
	public boolean isCurScrollOutOfRange() {
		return isCurScrollXOutOfRange() || isCurScrollYOutOfRange();
	}
	
	/**
	 * Adds the offsets to the current scroll and clamps only the axes that leave the range; an
	 * axis still in range keeps its unclamped proposed value. Returns null when neither axis
	 * needed clamping.
	 */
	public FloatPoint checkAndCorrectSensorScrollBounds(float scrollXOffset, float scrollYOffset) {
		boolean checkedAndChanged = false;
	
		requestContentSize("checkScrollBounds()");
		
		final float fromX = mRootContainer.getScrollX();
		float toX = fromX + scrollXOffset;
		if (isScrollXOutOfRange(toX)) {
			toX = determineCorrectScrollX(toX);

			checkedAndChanged = true;
		}
		
		final float fromY = mRootContainer.getScrollY();
		float toY = fromY + scrollYOffset;
		if (isScrollYOutOfRange(toY)) {
			toY = determineCorrectScrollY(toY);
			
			checkedAndChanged = true;
		}
		return checkedAndChanged ? new FloatPoint(toX, toY)
				: null;
	}
	
	/**
	 * Checks the current scroll, not a proposed one, and returns a route from the current offsets
	 * to the clamped ones, or null if both are already in range.
	 */
	public ScrollRoute checkScrollBounds() {
		boolean checkedAndChanged = false;
		
		requestContentSize("checkScrollBounds()");

		final float fromX = mRootContainer.getScrollX();
		float toX = fromX;
		if (isScrollXOutOfRange(toX)) {
			toX = determineCorrectScrollX(toX);
			
			checkedAndChanged = true;
		}
		
		final float fromY = mRootContainer.getScrollY();
		float toY = fromY;
		if (isScrollYOutOfRange(toY)) {
			toY = determineCorrectScrollY(toY);
			
			checkedAndChanged = true;
		}
		return checkedAndChanged ? new ScrollRoute(fromX, toX, fromY, toY)
				: null;
	}
	
	public boolean checkScrollBounds(ScrollRoute route) {
		return checkScrollBounds(route, mRootContainer.getScrollX(), mRootContainer.getScrollY());
	}
	
	/**
	 * Writes into route only when a correction is needed, and route may be null; the return value
	 * alone says whether the offsets were out of range.
	 */
	public boolean checkScrollBounds(ScrollRoute route, float fromScrollX, float fromScrollY) {
		boolean checkedAndChanged = false;
		
		requestContentSize("checkScrollBounds<1,2,3>");
		
		final float fromX = fromScrollX;
		float toX = fromX;
		if (isScrollXOutOfRange(toX)) {
			toX = determineCorrectScrollX(toX);
		
			checkedAndChanged = true;
		}
		
		final float fromY = fromScrollY;
		float toY = fromY;
		if (isScrollYOutOfRange(toY)) {
			toY = determineCorrectScrollY(toY);
			
			checkedAndChanged = true;
		}
		
		if (checkedAndChanged) {
			if (route != null) {
				route.setFromX(fromX);
				route.setToX(toX);
				route.setFromY(fromY);
				route.setToY(toY);
			}
		}
		return checkedAndChanged;
	}
	
	private float determineCorrectScrollX(float orignalScrollX) {
		// Example: with range 0..920, -50 becomes 0 and 1000 becomes 920; min is applied last, so
		// the right edge wins if the edges cross.
		return Math.min(Math.max(orignalScrollX, mScrollThreshold.left), mScrollThreshold.right);
		
	}
	
	private float determineCorrectScrollY(float originalScrollY) {
		return Math.min(Math.max(originalScrollY, mScrollThreshold.top), mScrollThreshold.bottom);
	}
	
	public float transformFlingVelocity(float velocity) {
		// Keeps the sign and caps the magnitude. Example: -5000 at density 2 is capped to -2472,
		// then times 0.618 gives about -1527.7.
		return Math.signum(velocity) * Math.min(Math.abs(velocity), FLING_MAX_VELOCITY * mDensity) * FLING_DECELERATION_OUTOFBOUNDS;
	}
	
	public boolean isVelocityFlingable(float velocity) {
		// With the minimum at 0, any velocity except NaN passes.
		return Math.abs(velocity) >= FLING_MIN_VELOCITY * mDensity;
	}
	
	/**
	 * When flingFromScroll is out of scroll bounds, transform flingDuration to smaller value.
	 */
	public int transformFlingDuration(float flingFromScrollX, float flingFromScrolLY, float velocityX, float velocityY) {
		// Shortens the duration only when the start lies beyond both a horizontal and a vertical
		// edge; overscroll on one axis alone keeps the full 300 ms.
		float transformRatio = 1.0f;

		float deltaX = 0.0f, deltaY = 0.0f;
		boolean shouldTransfrom = false;
		if (flingFromScrollX < mScrollThreshold.left && flingFromScrolLY < mScrollThreshold.top) {
			deltaX = Math.abs(flingFromScrollX - mScrollThreshold.left);
			deltaY = Math.abs(flingFromScrolLY - mScrollThreshold.top);
	
			shouldTransfrom = true;
		} else if (flingFromScrollX < mScrollThreshold.left && flingFromScrolLY > mScrollThreshold.bottom) {
			deltaX = Math.abs(flingFromScrollX - mScrollThreshold.left);
			deltaY = Math.abs(flingFromScrolLY - mScrollThreshold.bottom);
			
			shouldTransfrom = true;
		} else if (flingFromScrollX > mScrollThreshold.right && flingFromScrolLY < mScrollThreshold.top) {
			deltaX = Math.abs(flingFromScrollX - mScrollThreshold.right);
			deltaY = Math.abs(flingFromScrolLY - mScrollThreshold.top);
			
			shouldTransfrom = true;
		} else if (flingFromScrollX > mScrollThreshold.right && flingFromScrolLY > mScrollThreshold.bottom) {
			deltaX = Math.abs(flingFromScrollX - mScrollThreshold.right);
			deltaY = Math.abs(flingFromScrolLY - mScrollThreshold.bottom);
			
			shouldTransfrom = true;
		} 
		
		if (shouldTransfrom) {
			// The larger overshoot is measured against the overscroll margin on the left or top
			// side. Example: margin 100, deltaX 50, deltaY 20 gives 0.5, then (1 - 0.5)² = 0.25,
			// so 75 ms.
			if (deltaX > deltaY) {
				transformRatio = deltaX / Math.abs(mScrollThreshold.left - mScrollOutOfRangeThreshold.left);
			} else {
				transformRatio = deltaY / Math.abs(mScrollThreshold.top - mScrollOutOfRangeThreshold.top);
			}
			
			transformRatio = 1.0f - transformRatio;
			// If that margin is 0, the division gives infinity, and this clamp turns the ratio
			// back to 1, the full duration.
			transformRatio = Math.max(0.0f, Math.min(1.0f, transformRatio * transformRatio));
		}
		return (int)(transformRatio * ANIM_DURATION_FLING);
	}
	
	public void requestContentSize(String from) {
		requestContentSize(false, from);
	}
	
	/**
	 * forceChanged takes effect only when an image exists; without one, nothing but the -1 content
	 * size is updated and the cached rectangles keep their old values.
	 */
	public void requestContentSize(boolean forceChanged, String from) {
		boolean imageSizeChanged = requestRootImageSize();
		if (imageSizeChanged) {
			boolean changed = false;
			if (mRootContainerBounds.width() != mRootContainer.getWidth() 
					|| mRootContainerBounds.height() != mRootContainer.getHeight()) {
				// Origin at (0, 0), so centerX and centerY are simply half the width and height.
				mRootContainerBounds.set(0.0f, 0.0f, mRootContainer.getWidth(), mRootContainer.getHeight());
				changed = true;
			}
			
			if (mBgImageBounds.width() != mContentWidth 
					|| mBgImageBounds.height() != mContentHeight) {
				mBgImageBounds.set(0.0f, 0.0f, mContentWidth, mContentHeight);
				changed = true;
			}
			
			if (forceChanged || changed) {
				// Order matters: the out-of-range rectangle is copied from the freshly computed
				// scroll threshold.
				updateScrollThreshold();
				updateScrollOutOfRangeThreshold();
			}
		}
	}
	
	/**
	 * Returns true whenever an image exists, even if its size did not change; requestContentSize
	 * detects the real change by comparing rectangles.
	 */
	private boolean requestRootImageSize() {
		boolean imageChanged = false;
		if (mSimpleMap.hasMapImage()) {
			mContentWidth = mSimpleMap.getExpectedRootImageWidth();
			mContentHeight = mSimpleMap.getExpectedRootImageHeight();
			
			imageChanged = true;
		} else {
			mContentWidth = -1;
			mContentHeight = -1;
		}
		return imageChanged;
	}
	
	private void updateScrollThreshold() {
		// Narrower image: both edges equal the offset that centers it. Example: panel 1080 wide,
		// image 800 wide gives 540 - 400, so both edges are -140. Wider image: image 2000 wide
		// gives the range 0..920.
		if (isImageWidthSmaller()) {
			mScrollThreshold.left = -(mRootContainerBounds.centerX() - mBgImageBounds.centerX()) + 0;
			mScrollThreshold.right = -(mRootContainerBounds.centerX() - mBgImageBounds.centerX()) + 0;
		} else {
			mScrollThreshold.left = 0;
			mScrollThreshold.right = -(mRootContainerBounds.width() - mBgImageBounds.width()) + 0;
		}
		
		if (isImageHeightSmaller()) {
			mScrollThreshold.top = -(mRootContainerBounds.centerY() - mBgImageBounds.centerY()) + 0;
			mScrollThreshold.bottom = -(mRootContainerBounds.centerY() - mBgImageBounds.centerY()) + 0;
		} else {
			mScrollThreshold.top = 0;
			mScrollThreshold.bottom = -(mRootContainerBounds.height() - mBgImageBounds.height()) + 0;
		}
	}
	
	private void updateScrollOutOfRangeThreshold() {
	    mScrollOutOfRangeThreshold.set(mScrollThreshold);
	    float outOfRangeDeltaX = 0;
	    float outOfRangeDeltaY = 0;
	    if (mSimpleMap.getUiSetting().isAllowHorizontalOutOfRange()) {
	        // A value of 0 or less falls back to the diagonal-based default.
	        if (mSimpleMap.getUiSetting().getHorizontalValueOutOfRange() > 0) {
	            outOfRangeDeltaX = mSimpleMap.getUiSetting().getHorizontalValueOutOfRange();
	        } else {
	            outOfRangeDeltaX = getDefaultOutOfRangeThreshold();
	        }
	    }
	    
	    if (mSimpleMap.getUiSetting().isAllowVerticalOutOfRange()) {
	        if (mSimpleMap.getUiSetting().getVerticalValueOutOfRange() > 0) {
	            outOfRangeDeltaY = mSimpleMap.getUiSetting().getVerticalValueOutOfRange();
	        } else {
	            outOfRangeDeltaY = getDefaultOutOfRangeThreshold();
	        }
	    }
	    
	    // Negative insets grow each side outward by the margin.
	    mScrollOutOfRangeThreshold.inset(-outOfRangeDeltaX, -outOfRangeDeltaY);
	}
	
	private float getDefaultOutOfRangeThreshold() {
	    float rootWidth = getRootViewWidth();
        float rootHeight = getRootViewHeight();
        // Example: a 1080×1920 panel has a diagonal of about 2202.9, so the margin is about 365.7.
        float baseValue = (float)Math.hypot(
                            rootWidth, 
                            rootHeight);
        return SCROLL_BOUNDS_OFFSET_RATIO * baseValue;
	}
}
