/*
 * Holds the map's UI options as mutable fields, with defaults set in an instance initializer: not
 * centered at start, fling allowed, out-of-range allowed while scrolling and flinging and on both
 * axes, out-of-range margins 0 and a maximum image scale of 1. Setters store values as given, with
 * no checks.
 */
package com.solraren.tibetandroid.frame.view.simplemap;

/**
 * UI相关设置
 */
public class SimpleMapUiSetting {

	private boolean mIsOriginallyCenter;
	private boolean mIsAllowFling;
	
	private boolean mIsAllowedOutOfRangeWhenFling;
	private boolean mIsAllowedOutOfRangeWhenScroll;
	/**
	 * When false, SimpleMapProperties leaves the horizontal overscroll margin at zero, so its two
	 * scroll rectangles match on that axis.
	 */
	private boolean mIsAllowHorizontalOutOfRange;
	private boolean mIsAllowVerticalOutOfRange;
	/**
	 * A value of 0 or less makes SimpleMapProperties use its default margin, a fraction of the
	 * panel's diagonal.
	 */
	private float mHorizontalValueOutOfRange;
	private float mVerticalValueOutOfRange;
	
	private float mRootImageMaxScale;
	
	{
		// The initializer runs before the empty constructor body, so every instance starts with
		// these defaults.
		mIsOriginallyCenter = false;
		
		mIsAllowFling = true;
		
		mIsAllowedOutOfRangeWhenFling = true;
		mIsAllowedOutOfRangeWhenScroll = true;
		mIsAllowHorizontalOutOfRange = true;
		mIsAllowVerticalOutOfRange = true;
		mHorizontalValueOutOfRange = 0;
		mVerticalValueOutOfRange = 0;
		
		mRootImageMaxScale = 1.0f;
	}
	
	public SimpleMapUiSetting() {}
	
	/**
	 * 初始时，背景图像是否居中显示?
	 */
	public void setRootImageOriginCenter(boolean isOriginCenter) {
		mIsOriginallyCenter = isOriginCenter;
	}

	public boolean isRootImageOriginCenter() {
		return mIsOriginallyCenter;
	}

	public boolean isAllowFling() {
		return mIsAllowFling;
	}

	/**
	 * 允许惯性滚动?
	 */
	public void setAllowFling(boolean isAllowFling) {
		mIsAllowFling = isAllowFling;
	}

	/**
	 * 允许惯性滚动时部分区域不在有效范围
	 */
	public void setAllowedOutOfRangeWhenFling(boolean isAllowedOutOfRange) {
		mIsAllowedOutOfRangeWhenFling = isAllowedOutOfRange;
	}

	public boolean isAllowedOutOfRangeWhenFling() {
		return mIsAllowedOutOfRangeWhenFling;
	}

	/**
	 * 允许滚动时不在有效范围
	 */
	public void setAllowedOutOfRangeWhenScroll(boolean isAllowedOutOfRange) {
		mIsAllowedOutOfRangeWhenScroll = isAllowedOutOfRange;
	}

	public boolean isAllowedOutOfRangeWhenScroll() {
		return mIsAllowedOutOfRangeWhenScroll;
	}

	/**
	 * 是否允许水平方向上超出有效范围.
	 */
	public void setAllowHorizontalOutOfRange(boolean isAllowHorizontalOutOfRange) {
		mIsAllowHorizontalOutOfRange = isAllowHorizontalOutOfRange;
	}

	public boolean isAllowHorizontalOutOfRange() {
		return mIsAllowHorizontalOutOfRange;
	}

	public boolean isAllowVerticalOutOfRange() {
		return mIsAllowVerticalOutOfRange;
	}

	/**
	 * 是否允许垂直方向上超出有效范围.
	 */
	public void setAllowVerticalOufOfRange(
			boolean isAllowVerticalOutOfRange) {
		mIsAllowVerticalOutOfRange = isAllowVerticalOutOfRange;
	}

	/**
	 * Negative values are accepted and act like 0, selecting the default margin.
	 */
	public void setHorizontalValueOutOfRange(float horizontalValueOutOfRange) {
		mHorizontalValueOutOfRange = horizontalValueOutOfRange;
	}

	public float getHorizontalValueOutOfRange() {
		return mHorizontalValueOutOfRange;
	}

	public void setVerticalValueOutOfRange(float verticalValueOutOfRange) {
		mVerticalValueOutOfRange = verticalValueOutOfRange;
	}

	public float getVerticalValueOutOfRange() {
		return mVerticalValueOutOfRange;
	}

	public void setRootImageMaxScale(float rootImageMaxScale) {
		mRootImageMaxScale = rootImageMaxScale;
	}

	public float getRootImageMaxScale() {
		return mRootImageMaxScale;
	}

}
