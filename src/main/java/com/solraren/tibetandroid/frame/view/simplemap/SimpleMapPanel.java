/*
 * Implements a pannable, pinch-zoomable container that lays out its visible children at the full
 * map content size and moves over them by changing its own scroll offset. Touch events go to a
 * scale detector and a gesture detector. Drags scroll directly, flings run through a Scroller
 * stepped by a posted runnable, and pinches scale a matrix applied in dispatchDraw until the
 * gesture ends and the map is resized to the new width. A single priority field decides between
 * the fling, the snap-back scroll animation and the scale animation, so a lower-priority request
 * cannot cut off a higher one. When registered, a sensor listener also scrolls the view by device
 * rotation. Content sizes, bounds and fling conversions come from the SimpleMap and
 * SimpleMapProperties objects built in the constructor.
 */
package com.solraren.tibetandroid.frame.view.simplemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.SensorEvent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Scroller;

import com.solraren.library.frame.sensor.HLSensorListener;
import com.solraren.library.frame.sensor.HLSensorManager;
import com.solraren.library.frame.sensor.HLSensorTypeEnum;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.view.simplemap.attrs.AbsScrollBoundsCalculator;
import com.solraren.tibetandroid.frame.view.simplemap.attrs.FloatPoint;
import com.solraren.tibetandroid.frame.view.simplemap.attrs.FloatRect;
import com.solraren.tibetandroid.frame.view.simplemap.attrs.FloatRoute;
import com.solraren.tibetandroid.frame.view.simplemap.attrs.SameLenScrollBoundsCalculator;
import com.solraren.tibetandroid.frame.view.simplemap.attrs.ScrollRoute;

/**
 * 
 * 这是核心 父容器<br/>
 * 
 * 
 */
public class SimpleMapPanel extends ViewGroup {

	// =========================================================================
	// Fields
	// =========================================================================
	private boolean mShouldInterceptTouchEvent = true;

	/** 触控事件监听器 */
	private GestureDetector mGestureDetector;
	/** 缩放事件监听器 */
	private ScaleGestureDetector mScaleGestureDetector;

	/**
	 * Supplies content sizes, scroll bounds, fling conversions and centering offsets. It is
	 * created in initMapPanel after mSimpleMap, because it is constructed from both the panel and
	 * the map.
	 */
	private SimpleMapProperties mViewProperties;

	/** 滚动处理器 */
	private Scroller mScroller;
	/**
	 * 滚动行走距离可限制器 <br>
	 * 
	 * <pre>
	 * 用来限制滚动时的极限位置 其实站在用户角度已经允许滚动以放任到额定极限了
	 * </pre>
	 */
	private AbsScrollBoundsCalculator mScrollBoundsCalculator;

	/** Sensor scrolling: dp scrolled per degree the device turns. */
	private static final float SENSOR_SCROLL_DP_PER_DEGREE = 10;
	/**
	 * Display rotation read once in initMapPanel and handed to the sensor library through
	 * providerSurfaceOrientation. It stays 0 if the context is not an Activity, since the failed
	 * cast is caught there.
	 */
	private int currentDeviceSurfaceOrientation;
	private HLSensorListener mSensorListener = new HLSensorListener() {

		@Override
		public int providerSurfaceOrientation() {
			return currentDeviceSurfaceOrientation;
		}

		@Override
		public void onSensorRawDataListener(SensorEvent event) {
		}

		@Override
		public void OnScrollSensorListener(float pitch, float yaw,
				float timeDiffPitch, float timeDiffYaw) {

			// Scrolls by the turn since the previous event: turning right moves the view right,
			// tilting the top edge down moves it down.
			float scale = SENSOR_SCROLL_DP_PER_DEGREE * getResources().getDisplayMetrics().density;
			// Example: density 2 gives a scale of 20 px per degree, so a yaw change of 1.5 gives
			// dx 30. The relative branch below then calls tranferToScrollBy(-30, …), which becomes
			// scrollBy(30, …) and raises scrollX by 30.
			float dx = timeDiffYaw * scale;
			float dy = timeDiffPitch * scale;
			// A non-null result is an absolute, corrected scroll position that is used in place of
			// the relative move.
			FloatPoint point = mViewProperties.checkAndCorrectSensorScrollBounds(dx, dy);
			// 超过边界
			if(point != null){
				tranferToScrollTo(point.getX(), point.getY());
			}else{
				tranferToScrollBy(-dx, -dy);
			}
		}
	};

	// =========================================================================
	// 滚动，拖拽，移动 处理
	// =========================================================================

	/**
	 * 
	 * 触控事件监听器
	 * 
	 */
	private class GestureListenerImpl extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * Set when a scroll event arrives with more than one pointer, so the next single-finger
		 * scroll restarts the route instead of jumping by the distance covered during the pinch.
		 */
		private boolean mIsLastMultiPointer = false;
		/**
		 * True only when the last down was accepted by checkIfConsideredDown. Drags and flings are
		 * ignored while it is false, for example when a down lands during the scale animation.
		 */
		private boolean mIsDownEventHandlered = false;
		private final FloatRoute mTouchRoute = new FloatRoute();
		/**
		 * Down position in view coordinates, not content coordinates. The tap callbacks report
		 * this point rather than the position of the later event.
		 */
		private final FloatPoint mDownPoint = new FloatPoint();
		private final FloatPoint mDeltaPoint = new FloatPoint();

		@Override
		public boolean onDown(MotionEvent e) {
			mDownPoint.set(e.getX(), e.getY());
			float x = e.getX();
			float y = e.getY();
			mTouchRoute.setDown(x, y);
			// Accepting a down also stops any running fling or snap-back, so the finger takes over
			// immediately.
			checkIfConsideredDown();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			boolean isProcessed = false;
			if (e2.getPointerCount() == 1) {
				float x = e2.getX();
				float y = e2.getY();
				if (!mIsLastMultiPointer && mIsDownEventHandlered) {
					mTouchRoute.setCurrent(x, y);
					float dx = mTouchRoute.getDeltaX();
					float dy = mTouchRoute.getDeltaY();
					// Returns true when the raw move must be limited and writes the corrected
					// deltas into mDeltaPoint. The UI setting passed in decides whether scrolling
					// out of range is allowed.
					if (mScrollBoundsCalculator.checkAndCalculate(getScrollX(),
							getScrollY(), dx, dy, mSimpleMap.getUiSetting().isAllowedOutOfRangeWhenScroll(), mDeltaPoint)) {
						dx = mDeltaPoint.getX();
						dy = mDeltaPoint.getY();
					}
					// The deltas are negated inside tranferToScrollBy, so dragging right lowers
					// scrollX and the content follows the finger.
					tranferToScrollBy(dx, dy);
				} else {
					// 多指操作后重新以当前位置作为起点
					mTouchRoute.setDown(x, y);
					// The down is checked again after a pinch, so a scale animation that is still
					// running blocks the drag.
					checkIfConsideredDown();
					mIsLastMultiPointer = false;
				}
				isProcessed = true;
			} else {
				mIsLastMultiPointer = true;
			}
			return isProcessed;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean doneProcessed = false;
			if (mIsDownEventHandlered) {
				// Runs inside mGestureDetector.onTouchEvent, before onTouchEvent checks for
				// ACTION_UP. The fling priority is therefore already set when that check asks for
				// a snap-back, and the lower snap-back priority is refused.
				checkFlingBoundsAndPositionIfNeeded(velocityX, velocityY);
				doneProcessed = true;
			}
			return doneProcessed;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The gesture detector fires this only after the double-tap timeout passes without a
			// second tap.
			return mSimpleMap.dispatchOnSingleTapUp(mDownPoint.getX(),
					mDownPoint.getY(), e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return mSimpleMap.dispatchOnDoubleTap(
					mDownPoint.getX(), mDownPoint.getY(), e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			mSimpleMap
					.dispatchOnLongPress(mDownPoint.getX(), mDownPoint.getY(), e);
		}

		private void checkIfConsideredDown() {
			mIsDownEventHandlered = false;
			// ANIM_PRIORITY_FLING is 2, so a down is accepted while nothing, a snap-back or a
			// fling runs. It is refused during a scale animation, which has priority 4.
			if (canApplyAnim(ANIM_PRIORITY_FLING)) {
				mIsDownEventHandlered = true;
				interruptAnimationState();
			}
		}

	}

	// =========================================================================
	// 缩放处理
	// =========================================================================

	private class ScaleGestureListenerImpl extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * Pinch focus in content coordinates (the view focus plus the scroll offset). The canvas
		 * is already scrolled when the matrix is applied, so the pinch scales about this fixed
		 * content point.
		 */
		private final FloatPoint mScaleDownCenterPoint = new FloatPoint(); // 相对内容

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mScaleDownCenterPoint.set(detector.getFocusX() + getScrollX(),
					detector.getFocusY() + getScrollY());
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			// postScale multiplies each step's factor into the matrix, so the matrix holds the
			// total scale since the pinch began. Only drawing changes until onScaleEnd.
			mScaleMatrix.postScale(factor, factor, mScaleDownCenterPoint.getX(),
					mScaleDownCenterPoint.getY());
			invalidate();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			float deviceXGap = mScaleDownCenterPoint.getX() - getScrollX();// 相对view
			float deviceYGap = mScaleDownCenterPoint.getY() - getScrollY();// 相对view
			// scaleOld is the map's current width relative to its origin width. Dividing the
			// content focus by it (next lines) gives the focus in origin-image units, which stay
			// valid after the resize.
			float scaleOld = (float) mSimpleMap.getCurrRootImageWidth()
					/ mSimpleMap.getOriginRootImageWidth();
			float scaleWGap = mScaleDownCenterPoint.getX() / scaleOld;
			float scaleHGap = mScaleDownCenterPoint.getY() / scaleOld;
			float scaleNow = recalculateImageScale();
			// The matrix is cleared before resizing because the new image width itself carries the
			// pinch scale. Keeping both would scale the drawing twice.
			mScaleMatrix.reset();
			/*
			 * 缩放联动
			 * 1.小于屏幕宽度时拉伸到屏幕宽度，超过最大尺寸时还原到原始宽度 2.未超出范围则按比例计算
			 */
			if (mSimpleMap.getCurrRootImageWidth() * scaleNow < HLConstants.SCREEN_WIDTH) {
				/* 只要卧地图控件宽小于手机分辨率，自动向外拉伸背景图 */
				mSimpleMap.setExpectedRootImageHeight(0);
				mSimpleMap.setExpectedRootImageWidth(HLConstants.SCREEN_WIDTH);
			}else if(mSimpleMap.getCurrRootImageWidth() * scaleNow > mSimpleMap.getOriginRootImageWidth() * mSimpleMap.getUiSetting().getRootImageMaxScale()){
				// Above the origin width times the maximum scale, the width falls back to the
				// origin width, not to the maximum. Example: origin 1000, max 3, current 2500 and
				// scaleNow 1.4 give 3500, which is over 3000, so the width becomes 1000.
				mSimpleMap.setExpectedRootImageHeight(0);
				mSimpleMap.setExpectedRootImageWidth(mSimpleMap
						.getOriginRootImageWidth());
			}
			else {
				mSimpleMap.setExpectedRootImageHeight(0);
				mSimpleMap.setExpectedRootImageWidth((int) (mSimpleMap
						.getCurrRootImageWidth() * scaleNow));
			}
			mSimpleMap.resizeSimpleMap();
			// Read from the map after the resize, so the scroll below matches the width that was
			// actually applied.
			float scaleNew = (float) mSimpleMap.getCurrRootImageWidth()
					/ mSimpleMap.getOriginRootImageWidth();
			// Puts the same origin-image point back under the pinch focus. Example: origin and
			// current width 1000 (scaleOld 1), focus at content x 600 with scrollX 100 gives
			// deviceXGap 500 and scaleWGap 600. A 1.5 pinch gives width 1500, scaleNew 1.5 and
			// targetScrollX = 900 − 500 = 400.
			int targetScrollX = (int) (scaleWGap * scaleNew - deviceXGap);
			int targetScrollY = (int) (scaleHGap * scaleNew - deviceYGap);
			scrollTo(targetScrollX, targetScrollY);
		}

	}

	// =========================================================================
	// 初始化和配置
	// =========================================================================

	private SimpleMap mSimpleMap;

	public SimpleMap getSimpleMap() {
		return mSimpleMap;
	}

	public void setRootImage(Bitmap bitmap) {
		mSimpleMap.setRootImage(bitmap);
	}

	/**
	 * 开始传感器联动滚动
	 */
	public boolean startSensorialRotation() {
		// Returns the registration result. The listener then receives rotation deltas until
		// stopSensorrialRotation removes it.
		return HLSensorManager.getInstance(getContext()).registrySensor(
				HLSensorTypeEnum.SENSOR_TYPE_SCROLL, mSensorListener);
	}

	/**
	 * 停止传感器联动滚动
	 */
	public void stopSensorrialRotation() {
		HLSensorManager.getInstance(getContext()).unregistrySensor(
				HLSensorTypeEnum.SENSOR_TYPE_SCROLL, mSensorListener);
	}

	public SimpleMapPanel(Context context) {
		super(context);
		initMapPanel();
	}

	public SimpleMapPanel(Context context, AttributeSet attrs) {
		// Delegates, so each constructor runs initMapPanel exactly once.
		this(context, attrs, 0);
	}

	public SimpleMapPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMapPanel();
	}

	@SuppressLint("NewApi")
	private void initMapPanel() {
		// Order matters: the map is built with this panel, the properties with the panel and the
		// map, and the bounds calculator with the properties.
		mGestureDetector = new GestureDetector(getContext(),
				new GestureListenerImpl());
		mScaleGestureDetector = new ScaleGestureDetector(getContext(),
				new ScaleGestureListenerImpl());
		// Scroller.setFriction is called only on API 14 and up. A friction of 1.0 is far above the
		// platform default, so flings decelerate and stop sooner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mScroller = new Scroller(getContext());
			mScroller.setFriction(1.0f);
		} else {
			mScroller = new Scroller(getContext());
		}
		mSimpleMap = new SimpleMap(this);
		mViewProperties = new SimpleMapProperties(this, mSimpleMap);
		mScrollBoundsCalculator = new SameLenScrollBoundsCalculator(
				mViewProperties);
		{
			try {
				WindowManager wm = ((Activity)getContext()).getWindowManager();
				currentDeviceSurfaceOrientation = wm.getDefaultDisplay().getRotation();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// =========================================================================
	// 地图必要 逻辑支持
	// =========================================================================

	/**
	 * 控件尺寸发生变化时 需要修改{@code SimpleMapPanel}人其附加控件的尺寸<br/>
	 * 这里默认父容器或控件也需要自己handle修改 这个方法只做附加控件处理<br/>
	 * 
	 * @param subContainer 需要动态修改剪辑区域的对象
	 */
	private void updateClip(ViewGroup subContainer) {
		mViewProperties.requestContentSize("updateClip");
		updateViewClip(subContainer, mViewProperties.getContentWidthForLayout(),
				mViewProperties.getContentHeightForLayout());
		// Every child gets the content size in its layout params, not only subContainer.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			updateViewClip(child, mViewProperties.getContentWidthForLayout(),
					mViewProperties.getContentHeightForLayout());
		}
	}

	private void updateViewClip(View v, int width, int height) {
		LayoutParams lp = v.getLayoutParams();
		// Views without layout params are left unchanged.
		if (lp != null) {
			lp.width = width;
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}

	/**
	 * 底图重建后 更新内容尺寸和剪辑区域
	 */
	public void onMapImageReset(ViewGroup subContainer) {
		mViewProperties.requestContentSize("onMapImageReset");
		updateClip(subContainer);
		invalidate();
	}

	/**
	 * 底图、视图边界等属性变化，需要重新布局中心点位置
	 */
	public void onMapOrOuterBoundsChanged() {
		mViewProperties.requestContentSize("onMapOrOuterBoundsChanged");
		float scrollByX = 0,scrollByY = 0;
		// Each axis is centered on its own, when the option is on or the image is smaller than the
		// view along that axis. Otherwise that axis scrolls to 0.
		if(mSimpleMap.getUiSetting().isRootImageOriginCenter() || mViewProperties.isImageWidthSmaller()){
			scrollByX = mViewProperties.calOriginalScrollXOffsetToCenter();
		}
		if(mSimpleMap.getUiSetting().isRootImageOriginCenter() || mViewProperties.isImageHeightSmaller()){
			scrollByY = mViewProperties.calOriginalScrollYOffsetToCenter();
		}
		// The offsets are negated: an offset of 100 gives a scroll position of -100, which shifts
		// the content 100 px right or down.
		tranferToScrollTo(0 - scrollByX, 0- scrollByY);
	}

	// =========================================================================
	// 滚动动画
	// =========================================================================

	private final static int ANIM_PRIORITY_NONE = 0;
	/**
	 * Higher values win. A request is granted when the running priority is not above it, and an
	 * equal priority replaces the running animation. Scroll and fling share the value 2.
	 */
	private final static int ANIM_PRIORITY_CHECKSCROLL = 1; /* 限制边界 */
	private final static int ANIM_PRIORITY_SCROLL = 2; /* 屏幕滚动 */
	private final static int ANIM_PRIORITY_FLING = 2; /* 快速滑动 */
	private final static int ANIM_PRIORITY_SCALE = 4; /* 缩放 */
	/**
	 * Priority of the animation currently running, or ANIM_PRIORITY_NONE when idle.
	 */
	private int mAnimPriopity = ANIM_PRIORITY_NONE;

	private void tranferToScrollBy(float dx, float dy) {
		// The int cast truncates toward zero, so a move of 0.7 px is dropped rather than
		// accumulated.
		scrollBy((int) (-dx), (int) (-dy));
	}

	private void tranferToScrollTo(float x, float y) {
		scrollTo((int) x, (int) y);
	}

	private boolean canApplyAnim(int priority) {
		return mAnimPriopity <= priority;
	}

	/**
	 * On success the running animation is stopped first, so only one of fling, snap-back or scale
	 * is active at a time.
	 */
	private boolean setAnimPriopity(int priority) {
		if (canApplyAnim(priority)) {
			interruptAnimationState();
			mAnimPriopity = priority;
			return true;
		} else {
			return false;
		}
	}

	private void disposeAnimPriopity() {
		mAnimPriopity = ANIM_PRIORITY_NONE;
	}

	private void interruptAnimationState() {
		// clearAnimation stops ScrollAnim or ScaleAnim. The priority is then reset here directly
		// rather than through their end listeners.
		clearAnimation();
		mFlingRun.interrupt();
		disposeAnimPriopity();
	}

	private void checkScrollBoundsAndPositionIfNeeded() {
		if (setAnimPriopity(ANIM_PRIORITY_CHECKSCROLL)) {
			// A null route means the scroll is already within bounds, so no animation starts.
			ScrollRoute route = mViewProperties.checkScrollBounds();
			if (route != null) {
				startAnimation(mScrollAnim.reset(route.getFromX(),
						route.getToX(), route.getFromY(), route.getToY()));
			}
		}
	}

	private void checkFlingBoundsAndPositionIfNeeded(float vx, float vy) {
		// A fling starts only when it is enabled, at least one axis is fast enough and the
		// priority is granted. The velocities are converted by the properties before use.
		if (mSimpleMap.getUiSetting().isAllowFling()
				&& (mViewProperties.isVelocityFlingable(vx) || mViewProperties
						.isVelocityFlingable(vy))
				&& setAnimPriopity(ANIM_PRIORITY_FLING)) {
			// Posted so the first step runs on a later message-loop pass. The runnable then
			// reposts itself for each step.
			post(mFlingRun.resetForNewStart(getScrollX(), getScrollY(),
					mViewProperties.transformFlingVelocity(vx),
					mViewProperties.transformFlingVelocity(vy)));
		}
	}

	private class FlingRun implements Runnable {

		private long mStartTime;
		private float mDuration;

		public FlingRun resetForNewStart(float startScrollX, float startScrollY,
				float vx, float vy) {
			// A negative start time tells run() to record the start time on its first call.
			mStartTime = Integer.MIN_VALUE;
			abortScrollIfUnFinished();
			FloatRect bounds;
			// The limits are either the out-of-range threshold or the normal scroll threshold.
			// Scroller.fling keeps the final position within them.
			if(mSimpleMap.getUiSetting().isAllowedOutOfRangeWhenFling()){
				 bounds = mViewProperties.getScrollOutOfRangeThreshold();
			}else{
				bounds = mViewProperties.getScrollThreshold();
			}
			mDuration = mViewProperties.transformFlingDuration(startScrollX,
					startScrollY, vx, vy);
			// The velocities are negated because the scroll offset moves opposite to the finger.
			mScroller.fling((int) startScrollX, (int) startScrollY, -(int) vx,
					-(int) vy, (int) bounds.left, (int) bounds.right,
					(int) bounds.top, (int) bounds.bottom);
			return this;
		}

		public void interrupt() {
			removeCallbacks(this);
			consideredFinish();
		}

		@Override
		public void run() {
			boolean isTimeOut = false;
			if (mStartTime < 0) {
				mStartTime = System.currentTimeMillis();
			} else {
				// The fling stops mDuration ms after its first step even if the scroller still
				// moves. For example, with a duration of 800 it stops at the first step at least
				// 800 ms after the start.
				if ((System.currentTimeMillis() - mStartTime) >= mDuration) {
					isTimeOut = true;
				}
			}
			if (!isTimeOut && mScroller.computeScrollOffset()) {
				float curScrollX = mScroller.getCurrX();
				float curScrollY = mScroller.getCurrY();
				tranferToScrollTo(curScrollX, curScrollY);
				post(this);
			} else {
				consideredFinish();
				// Called after the priority is released, so the snap-back request is granted. It
				// animates back if the fling ended outside the allowed range.
				checkScrollBoundsAndPositionIfNeeded();
			}
		}

		private void consideredFinish() {
			abortScrollIfUnFinished();
			disposeAnimPriopity();
		}

		private void abortScrollIfUnFinished() {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
		}

	}

	private final ScrollAnim mScrollAnim = new ScrollAnim();
	private final FlingRun mFlingRun = new FlingRun();

	private class ScrollAnim extends Animation implements
			android.view.animation.Animation.AnimationListener {

		private float fromX = 0;
		private float toX = 0;
		private float fromY = 0;
		private float toY = 0;

		ScrollAnim() {
			setInterpolator(new DecelerateInterpolator(2.0f));
			setDuration(300);
			setAnimationListener(this);
		}

		public ScrollAnim reset(float fromX, float toX, float fromY, float toY) {
			this.fromX = fromX;
			this.toX = toX;
			this.fromY = fromY;
			this.toY = toY;
			return this;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Example: from 0 to 200 on X with interpolatedTime 0.5 gives scrollTo(100, …). The
			// decelerate interpolator makes the early steps larger.
			tranferToScrollTo(fromX + (toX - fromX) * interpolatedTime, fromY
					+ (toY - fromY) * interpolatedTime);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Releases the priority so a new down or fling can take over.
			disposeAnimPriopity();
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	// =========================================================================
	// 缩放动画
	// =========================================================================

	private final ScaleAnim msScaleAnim = new ScaleAnim();

	/**
	 * Target scale for rebaseScale. A value of 1.0 animates the matrix back to identity.
	 */
	private float mOriginalScale = 1.0f;

	private class ScaleAnim extends Animation implements
			android.view.animation.Animation.AnimationListener {

		private float fromScale;
		private float toScale;
		private float centerX;
		private float centerY;

		public ScaleAnim() {
			setInterpolator(new DecelerateInterpolator(2.0f));
			setDuration(300);
			setAnimationListener(this);
		}

		public ScaleAnim reset(float fromScale, float toScale, float centerX,
				float centerY) {
			this.fromScale = fromScale;
			this.toScale = toScale;
			this.centerX = centerX;
			this.centerY = centerY;
			return this;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			float val = fromScale + (toScale - fromScale) * interpolatedTime;
			// setScale replaces the matrix each frame rather than composing, so every frame is an
			// exact interpolation from fromScale to toScale.
			mScaleMatrix.setScale(val, val, centerX, centerY);
			invalidate();
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The animation ends at identity, then the scroll is snapped back into bounds.
			mScaleMatrix.reset();
			invalidate();
			disposeAnimPriopity();
			checkScrollBoundsAndPositionIfNeeded();
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	private float recalculateImageScale() {
		mScaleMatrix.getValues(mMatrixValues);
		// The scale matrix is only scaled uniformly here, so both entries match and max returns
		// that shared value.
		return Math.max(mMatrixValues[Matrix.MSCALE_X],
				mMatrixValues[Matrix.MSCALE_Y]);
	}

	private float getOriginalScale() {
		return mOriginalScale;
	}

	private void rebaseScale(float px, float py) {
		// SCALE is the highest priority, so this request always succeeds and cuts off any fling or
		// snap-back.
		if (setAnimPriopity(ANIM_PRIORITY_SCALE)) {
			startAnimation(msScaleAnim.reset(
					recalculateImageScale(), getOriginalScale(), px, py));
		}
	}

	// =========================================================================
	// 缩放矩阵
	// =========================================================================

	private final Matrix mScaleMatrix = new Matrix();
	/**
	 * Reused by recalculateImageScale to read mScaleMatrix without allocating. mScaleMatrix is
	 * also concatenated into the canvas in dispatchDraw.
	 */
	private final float[] mMatrixValues = new float[9];

	// =========================================================================
	// 触控事件
	// =========================================================================

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pinch first, then pan, taps and fling; a lift with no fling pulls an overscroll back.
		mScaleGestureDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			checkScrollBoundsAndPositionIfNeeded();
		}
		// Always consumes the event, so the panel keeps receiving the move and up events of the
		// gesture.
		return true;
	}

	// =========================================================================
	// 测量与布局
	// =========================================================================

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// The null check covers calls made before initMapPanel has created mViewProperties.
		return mViewProperties == null ? new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT) : mViewProperties
				.generateDefaultLayoutParams();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewProperties.requestContentSize(false, "onMeasure");
		int width = mViewProperties.getContentWidthForLayout();
		int height = mViewProperties.getContentHeightForLayout();
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Children get the content size in their layout params before measuring, so
				// measureChild sees that exact size.
				updateViewClip(child, width, height);
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		mViewProperties.requestContentSize(changed, "onLayout");
		final int paddLeft = getPaddingLeft();
		final int paddTop = getPaddingTop();
		final int width = mViewProperties.getContentWidthForLayout();
		final int height = mViewProperties.getContentHeightForLayout();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Children are placed at the padding origin with the full content size, which may
				// be larger than the panel. The scroll offset selects the visible part.
				child.layout(paddLeft, paddTop, paddLeft
						+ width, paddTop + height);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The matrix is applied before the children draw, so a pinch or scale animation shows
		// without relayout. The matrix is identity at other times.
		canvas.concat(mScaleMatrix);
		super.dispatchDraw(canvas);
	}

}
