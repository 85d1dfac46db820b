/*
 * A centred horizontal LinearLayout whose children are the ImageViews built by setMarkSize. Every
 * setter ends by calling refreshDots, which gives the child at selectIndex the focus drawable and
 * every other child the default one, so the setters may be called in any order.
 */
package com.solraren.library.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solraren.library.R;
import com.solraren.library.frame.util.DensityUtil;

/**
 * A row of page-indicator dots; the selected dot shows the focus drawable, the others the
 * default one. Each child is one dot.
 */
public class DotMarksView extends LinearLayout {

	private int guideDefault = R.drawable.guide_default;

	private int guideFocus = R.drawable.guide_focus;

	/**
	 * Index of the focused dot; 0 until setSelect is called.
	 */
	private int selectIndex = 0;

	public DotMarksView(Context context) {
		super(context);
		init();
	}

	public DotMarksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DotMarksView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Replaces the dots with size new ones.
	 */
	public void setMarkSize(int size) {
		removeAllViews();
		// 4 dp on each side puts 8 dp between neighbouring dots.
		int margin = DensityUtil.dp2px(getContext(), 4);
		for (int i = 0; i < size; i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			addView(dot, lp);
		}
		// selectIndex is kept across resizes; if it falls outside the new count, no dot is
		// focused.
		refreshDots();
	}

	public void setGuideDefault(int drawableRes) {
		this.guideDefault = drawableRes;
		refreshDots();
	}

	public void setGuideFocus(int drawableRes) {
		this.guideFocus = drawableRes;
		refreshDots();
	}

	/**
	 * Focuses the dot at index.
	 */
	public void setSelect(int index) {
		// Any int is stored; an index outside 0 to count-1 leaves every dot on the default
		// drawable.
		this.selectIndex = index;
		refreshDots();
	}

	private void refreshDots() {
		// Every child is cast to ImageView, so no other kind of view may be added to this layout.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == selectIndex ? guideFocus : guideDefault);
		}
	}
}
