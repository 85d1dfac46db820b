/*
 * Draws a section header over the top of the list after each scroll. ListView calls onScroll,
 * which passes the event to any client listener and then calls updatePinnedHeader. That method
 * gets a header view from the SectionedBaseAdapter for the first visible position's section,
 * measures and lays it out by hand, and works out how far the next header pushes it up.
 * dispatchDraw then paints it over the rows using the stored mPinnedSection and mPinnedOffset.
 */
package com.solraren.tibetandroid.frame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solraren.tibetandroid.frame.view.adapter.SectionedBaseAdapter;

/**
 * A ListView over a SectionedBaseAdapter that keeps the header of the topmost section pinned to
 * its top; the next section's header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    private OnScrollListener mClientScrollListener;
    private View mPinnedHeader;
    /**
     * -1 means nothing is pinned, and dispatchDraw then draws no header.
     */
    private int mPinnedSection = -1;
    /**
     * Zero or negative: how many pixels the pinned header is drawn above the list's top.
     */
    private int mPinnedOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        // Calls the super method because the override below only stores a client listener, and
        // this class must stay the listener that ListView calls.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    /**
     * The list keeps its own scroll listener and passes both callbacks on to this one.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mClientScrollListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Drops the old header so it is not handed to the new adapter as a view to reuse, and
        // forces a fresh one on the next scroll.
        mPinnedHeader = null;
        mPinnedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mClientScrollListener != null) {
            mClientScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mClientScrollListener != null) {
            mClientScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        updatePinnedHeader(firstVisibleItem);
    }

    private void updatePinnedHeader(int firstVisibleItem) {
        // Without a sectioned adapter, rows or a valid first position nothing is pinned; the old
        // view is kept for later reuse.
        if (!(getAdapter() instanceof SectionedBaseAdapter) || getChildCount() == 0
                || firstVisibleItem >= getAdapter().getCount()) {
            mPinnedSection = -1;
            return;
        }
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
        int section = adapter.getSectionForPosition(firstVisibleItem);
        // A new header view is asked for only when the section changes, and the old one is passed
        // back so the adapter can rebind it instead of inflating another.
        if (section != mPinnedSection || mPinnedHeader == null) {
            mPinnedHeader = adapter.getSectionHeaderView(section, mPinnedHeader, this);
            mPinnedSection = section;
            // The header is never added as a child, yet a TextView in it needs layout params to
            // take new text.
            if (mPinnedHeader.getLayoutParams() == null) {
                mPinnedHeader.setLayoutParams(generateDefaultLayoutParams());
            }
        }
        // The header fills the list's width inside its padding and takes whatever height it needs.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        mPinnedHeader.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), mPinnedHeader.getMeasuredHeight());

        // The next visible header pushes the pinned one up once it reaches its bottom edge.
        mPinnedOffset = 0;
        // Starts at 1 because child 0 is the first visible row itself; child i sits at flat
        // position firstVisibleItem + i.
        for (int i = 1; i < getChildCount(); i++) {
            int position = firstVisibleItem + i;
            if (position < adapter.getCount() && adapter.isSectionHeader(position)) {
                int top = getChildAt(i).getTop();
                if (top < mPinnedHeader.getMeasuredHeight()) {
                    // With a 40-pixel header and the next header's top at 25, the offset is -15,
                    // so the pinned one is drawn 15 pixels above the top.
                    mPinnedOffset = top - mPinnedHeader.getMeasuredHeight();
                }
                // Only the first header below matters; any later one is further down.
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first so the header covers them.
        super.dispatchDraw(canvas);
        if (mPinnedHeader != null && mPinnedSection >= 0) {
            canvas.save();
            // The header was laid out at x 0, so it is shifted by the left padding to line up with
            // the rows.
            canvas.translate(getPaddingLeft(), mPinnedOffset);
            mPinnedHeader.draw(canvas);
            canvas.restore();
        }
    }
}
