/*
 * Transforms its pages itself on every scroll. onPageScrolled looks up the two pages around the
 * scroll position in mObjs, resets both, and then, unless the pager is at rest, moves each one by
 * how far it is off screen. The effect, fade and outline settings come from XML attributes read
 * only in the two-argument constructor, and dispatchDraw draws the outline over the children.
 * Pages never passed to setObjectForPosition are not transformed.
 */
package com.solraren.library.frame.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.solraren.library.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager that moves its two visible pages with the effect of its {@code style} attribute
 * while they scroll, optionally fading them (fadeEnabled) and outlining them (outlineEnabled,
 * outlineColor). Adapters register each page they build with setObjectForPosition.
 */
public class JazzyViewPager extends ViewPager {

	/** The values of attr style, in order. */
	private enum Effect {
		/**
		 * The style attribute's integer is used as an index into values(), so this order must
		 * match the attribute's values.
		 */
		STANDARD, TABLET, CUBE_IN, CUBE_OUT, FLIP_VERTICAL, FLIP_HORIZONTAL, STACK, ZOOM_IN, ZOOM_OUT, ROTATE_UP, ROTATE_DOWN, ACCORDION
	}

	private Effect mEffect = Effect.STANDARD;
	private boolean mFadeEnabled;
	private boolean mOutlineEnabled;
	private final Paint mOutlinePaint = new Paint();
	/**
	 * Keyed by adapter position; entries are only replaced, never removed, so an old view stays
	 * until its position is set again.
	 */
	private final Map<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		mEffect = Effect.values()[a.getInt(R.styleable.JazzyViewPager_style, 0)];
		mFadeEnabled = a.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
		mOutlineEnabled = a.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false);
		mOutlinePaint.setColor(a.getColor(R.styleable.JazzyViewPager_outlineColor, Color.WHITE));
		a.recycle();
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		// The stroke width of 4 is in pixels, not dp.
		mOutlinePaint.setStrokeWidth(4);
	}

	/**
	 * Records the page view built for a position; a later call for the same position replaces it.
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/**
	 * The adapter's page count, 0 without an adapter.
	 */
	public int getCount() {
		return getAdapter() == null ? 0 : getAdapter().getCount();
	}

	/**
	 * The page recorded for a position while it is still one of this pager's children; a
	 * recycled list row may hold pages of another pager.
	 */
	private View findPage(int position) {
		Object obj = mObjs.get(position);
		if (obj instanceof View && ((View) obj).getParent() == this) {
			return (View) obj;
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = findPage(position);
		View right = findPage(position + 1);
		// Both pages are reset first so nothing from an earlier frame remains, including the
		// hidden state set by the flip effects.
		reset(left);
		reset(right);
		// An offset of 0 means the pager rests on position, so both pages stay reset.
		if (offset > 0) {
			if (left != null) {
				transform(left, offset, offsetPixels, true);
			}
			if (right != null) {
				// The right page gets the complement: at offset 0.25 the left page is 0.25 gone
				// and the right page 0.75.
				transform(right, 1 - offset, offsetPixels, false);
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void reset(View page) {
		if (page == null) {
			return;
		}
		page.setRotation(0);
		page.setRotationX(0);
		page.setRotationY(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setTranslationX(0);
		page.setPivotX(page.getWidth() / 2f);
		page.setPivotY(page.getHeight() / 2f);
		page.setAlpha(1);
		page.setVisibility(VISIBLE);
	}

	/**
	 * Moves one page: gone is how far it has left the screen (0 to 1), and isLeft tells the
	 * leaving left page from the arriving right one.
	 */
	private void transform(View page, float gone, int offsetPixels, boolean isLeft) {
		int width = page.getWidth();
		// sign mirrors the rotations of the two pages. For hold, with a 1000 px pager, no margin
		// and offsetPixels 300, the left page moves by 300 and the right by -700, cancelling the
		// scroll for both.
		float sign = isLeft ? 1 : -1;
		// Holds the page still on screen while the pager scrolls under it.
		float hold = isLeft ? offsetPixels : offsetPixels - getWidth() - getPageMargin();
		switch (mEffect) {
		case TABLET:
			page.setRotationY(sign * 30 * gone);
			break;
		case CUBE_IN:
			// The pivot sits on the edge the two pages share, so they turn like faces of a cube.
			page.setPivotX(isLeft ? width : 0);
			page.setRotationY(sign * 90 * gone);
			break;
		case CUBE_OUT:
			page.setPivotX(isLeft ? width : 0);
			page.setRotationY(-sign * 90 * gone);
			break;
		case FLIP_VERTICAL:
		case FLIP_HORIZONTAL:
			page.setTranslationX(hold);
			if (mEffect == Effect.FLIP_VERTICAL) {
				page.setRotationX(sign * 180 * gone);
			} else {
				page.setRotationY(sign * 180 * gone);
			}
			// Past halfway the page would show its back, so it is hidden while the other page,
			// less than 0.5 gone, shows.
			page.setVisibility(gone < 0.5f ? VISIBLE : INVISIBLE);
			break;
		case STACK:
			// Only the arriving page is held in place, growing from half size to full as it comes
			// in; the leaving page slides away untouched.
			if (!isLeft) {
				page.setTranslationX(hold);
				page.setScaleX(1 - 0.5f * gone);
				page.setScaleY(1 - 0.5f * gone);
			}
			break;
		case ZOOM_IN:
			page.setScaleX(1 + 0.5f * gone);
			page.setScaleY(1 + 0.5f * gone);
			break;
		case ZOOM_OUT:
			page.setScaleX(1 - 0.5f * gone);
			page.setScaleY(1 - 0.5f * gone);
			break;
		case ROTATE_UP:
		case ROTATE_DOWN:
			// ROTATE_DOWN pivots on the bottom edge and ROTATE_UP on the top, reaching 15 degrees
			// when fully gone.
			page.setPivotY(mEffect == Effect.ROTATE_DOWN ? page.getHeight() : 0);
			page.setRotation((mEffect == Effect.ROTATE_DOWN ? sign : -sign) * 15 * gone);
			break;
		case ACCORDION:
			page.setPivotX(isLeft ? width : 0);
			// Squeezes the page toward the shared edge; at gone 1 its width is 0.
			page.setScaleX(1 - gone);
			break;
		default:
			break;
		}
		if (mFadeEnabled) {
			// With fade on, the offset 0.25 example gives the left page alpha 0.75 and the right
			// page 0.25.
			page.setAlpha(1 - gone);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after super so the outline lies over the children; it uses each child's layout
		// bounds, which do not follow translation or scaling.
		super.dispatchDraw(canvas);
		if (mOutlineEnabled) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), mOutlinePaint);
			}
		}
	}
}
