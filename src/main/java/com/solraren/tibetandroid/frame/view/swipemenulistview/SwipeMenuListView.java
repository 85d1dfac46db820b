/*
 * Decides for each gesture whether a touch is a sideways swipe of one row or a normal list
 * gesture, and scrolls that row itself while it swipes. setAdapter wraps the adapter so every row
 * is a MenuRow, whose menu lies just past its right edge and is revealed by scrolling. mTouchRow,
 * mTouchState and mOpenRow carry state across the events of one gesture, and a down first closes
 * any other open row. Button clicks come back through onMenuItemClick.
 */
package com.solraren.tibetandroid.frame.view.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * A ListView whose rows show a menu of buttons when swiped left. One row is open at a time: a
 * touch elsewhere closes it. getAdapter() returns the SwipeMenuAdapter that wraps the caller's
 * adapter.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * Returns true to keep the menu open, false to close it.
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * A gesture starts in NONE; the first move past the slop sets SWIPE for a sideways drag of a
	 * row or SCROLL for a vertical one, and that choice holds until the next down.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_SWIPE = 1;
	private static final int STATE_SCROLL = 2;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * Row offset when the swipe began, so dragging an open row continues from where it is instead
	 * of from zero.
	 */
	private int mDownScrollX;
	private int mTouchState = STATE_NONE;
	/** The gesture only closed the open row and goes no further. */
	private boolean mSwallowGesture;
	private MenuRow mTouchRow;
	private MenuRow mOpenRow;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(this, adapter));
	}

	/**
	 * Read when a row is built, so it may be set after setAdapter.
	 */
	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	SwipeMenuCreator getMenuCreator() {
		return mMenuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	/**
	 * With no listener the row always closes; with one, it closes only when the listener returns
	 * false.
	 */
	void onMenuItemClick(MenuRow row, int index) {
		if (mOnMenuItemClickListener == null
				|| !mOnMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index)) {
			row.close(true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = STATE_NONE;
			mTouchRow = rowAt(ev.getX(), ev.getY());
			// A down anywhere but on the open row closes that row and swallows the whole gesture,
			// this down included, so the list neither scrolls nor clicks on this touch.
			if (mOpenRow != null && mOpenRow != mTouchRow && mOpenRow.isOpen()) {
				mOpenRow.close(true);
				mOpenRow = null;
				mSwallowGesture = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mTouchState == STATE_NONE && !mSwallowGesture) {
				// Example with a slop of 16: dx -30 and dy 10 over a swipeable row starts a swipe,
				// dx 5 and dy 40 marks a scroll, and smaller moves decide nothing yet.
				if (mTouchRow != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mTouchState = STATE_SWIPE;
					mDownScrollX = mTouchRow.getScrollX();
					// The list and the row's children let go of the gesture: no press, no click.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				} else if (Math.abs(dy) > mTouchSlop) {
					mTouchState = STATE_SCROLL;
				}
			}
			if (mTouchState == STATE_SWIPE) {
				// Dragging left makes dx negative and the offset larger, so from 0 a dx of -30
				// scrolls to 30. Returning true keeps the moves from the list, so the list does
				// not scroll.
				mTouchRow.swipeTo((int) (mDownScrollX - dx));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The release snaps the row open or shut and is consumed, so the list gets no up and
			// fires no item click.
			if (mTouchState == STATE_SWIPE) {
				mTouchState = STATE_NONE;
				mTouchRow.settle();
				if (mTouchRow.isOpen()) {
					mOpenRow = mTouchRow;
				}
				return true;
			}
			break;
		}
		// Every event of a swallowed gesture is consumed, and its up or cancel clears the flag for
		// the next gesture.
		if (mSwallowGesture) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mSwallowGesture = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private MenuRow rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		// pointToPosition returns an adapter position, and subtracting the first visible position
		// gives the child index, so position 12 with 10 first visible is child 2.
		View child = getChildAt(position - getFirstVisiblePosition());
		if (child instanceof MenuRow && ((MenuRow) child).getMenuWidth() > 0) {
			return (MenuRow) child;
		}
		return null;
	}

	/**
	 * One row: the content at full width with the menu to its right; opening scrolls the row by
	 * the menu's width.
	 */
	static class MenuRow extends ViewGroup implements Runnable {

		private static final int DURATION = 250;

		private View mContentView;
		private final LinearLayout mMenuView;
		private final SwipeMenu mMenu;
		private final Scroller mScroller;
		private int mPosition;
		private boolean mOpen;

		MenuRow(final SwipeMenuListView listView, View contentView, SwipeMenu menu) {
			super(listView.getContext());
			mMenu = menu;
			mScroller = new Scroller(getContext());
			mMenuView = new LinearLayout(getContext());
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			// One ImageView per item in menu order, as wide as the item and as tall as the row; a
			// click reports the item's index to the list.
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView button = new ImageView(getContext());
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setImageDrawable(item.getIcon());
				button.setBackgroundDrawable(item.getBackground());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listView.onMenuItemClick(MenuRow.this, index);
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			setContentView(contentView);
			addView(mMenuView);
		}

		View getContentView() {
			return mContentView;
		}

		void setContentView(View contentView) {
			if (contentView == mContentView) {
				return;
			}
			if (mContentView != null) {
				removeView(mContentView);
			}
			mContentView = contentView;
			addView(contentView, 0);
		}

		SwipeMenu getMenu() {
			return mMenu;
		}

		int getPosition() {
			return mPosition;
		}

		void setPosition(int position) {
			mPosition = position;
		}

		int getMenuWidth() {
			int width = 0;
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		boolean isOpen() {
			return mOpen;
		}

		void swipeTo(int x) {
			mScroller.abortAnimation();
			// With a 200 px menu, x 250 becomes 200 and x -40 becomes 0, so the row never scrolls
			// right or past its menu.
			scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
		}

		/**
		 * Opens when more than half the menu shows, else closes.
		 */
		void settle() {
			// With a 200 px menu, a release at offset 101 opens and one at 100 closes, since half
			// is 100 and the test is strict.
			if (getScrollX() > getMenuWidth() / 2) {
				mOpen = true;
				smoothScrollTo(getMenuWidth());
			} else {
				close(true);
			}
		}

		void close(boolean animate) {
			mOpen = false;
			if (animate) {
				smoothScrollTo(0);
			} else {
				mScroller.abortAnimation();
				scrollTo(0, 0);
			}
		}

		private void smoothScrollTo(int x) {
			mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
			removeCallbacks(this);
			postOnAnimation(this);
		}

		@Override
		public void run() {
			// When the scroller reports it is done, no further frame is posted and the loop ends.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
			// Content takes the offered width exactly, plus its fixed layout height if it has one
			// and any height otherwise; the menu is then measured to that same height.
			int contentHeightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
			int height = mContentView.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			mContentView.layout(0, 0, width, height);
			// The menu sits just past the right edge and shows only as the row's scroll offset
			// grows.
			mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
		}
	}
}
