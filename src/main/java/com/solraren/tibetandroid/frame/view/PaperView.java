/*
 * Shows adapter items as a horizontal strip of full-screen pages that the user can swipe between,
 * or shrink into a row of small cards with a vertical drag and expand again. onTouchEvent sorts
 * each gesture into scroll or scale by its first clear direction and applies it live in
 * actionMove. On release, restoreAnim picks the end scale and a snap or bounds scroll, then
 * animates both. Each measure pass runs fillView, which moves children outside the window into a
 * cache and fetches new ones from the adapter; layoutItems then places them at fixed page widths.
 * removePreCount, lastPosition and currChildIndex tie adapter positions to child indices and must
 * change together.
 */
package com.solraren.tibetandroid.frame.view;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.solraren.tibetandroid.frame.view.simplemap.attrs.FloatRoute;

public class PaperView extends AdapterView<Adapter> {

    private Adapter adapter;
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;

    private OnAnimationListener onAnimationListener;

    /**
     * Gesture thresholds in raw pixels. onTouchEvent picks scroll when vertical travel is under
     * Y_DISTANCE_MIN and horizontal travel is over X_DISTANCE_MIN, and scale for the reverse.
     * performItemClick treats travel under both as a tap.
     */
    private final int X_DISTANCE_MIN = 30;
    private final int Y_DISTANCE_MIN = 50;
    /**
     * How far the strip may pass either scroll bound for each full screen width of drag; see
     * calLimitScrollX.
     */
    private final int SCROLL_X_OFFSET_MIN = 100;
    private final float SCALE_MAX = 1f;

    /**
     * Shrunk-mode scales, filled in by calRate once sizes are known; SCALE_Y_UP_REF_VALUE is the
     * upward-drag threshold used in restoreSacleAnim.
     */
    private float SCALE_X_MIN = 0f;
    private float SCALE_Y_MIN = 0f;
    private float SCALE_Y_UP_REF_VALUE = 0f;
    /**
     * A downward drag that ends above this scaleY springs back to full size instead of shrinking.
     */
    private final float SCALE_Y_DOWN_REF_VALUE = 0.92f;

    /**
     * Scale at ACTION_DOWN; actionMove uses it to tell which mode the drag began in, and calScale
     * grows from it.
     */
    private float oldScaleX = SCALE_MAX;
    private float oldScaleY = SCALE_MAX;

    private interface State {
        int STATE_NONE = -1;
        int STATE_SCROLL = 0;
        int STATE_SCALE = 1;
    }

    private AdapterDataSetObserver adapterDataSetObserver = new AdapterDataSetObserver();

    private GestureDetector gestureDetector;
    private Scroller scroller;

    private FloatRoute floatRoute = new FloatRoute();

    /**
     * Adapter position of the last attached child, or -1 when none; filling fetches from
     * lastPosition + 1, and trailing removal steps it back.
     */
    private int lastPosition = -1;
    private int currState = State.STATE_NONE;

    /**
     * Page width; every child is measured and laid out at exactly this width.
     */
    private int childWidth = 0;
    /**
     * On-screen card size in shrunk mode; calRate turns these into SCALE_X_MIN and SCALE_Y_MIN.
     */
    private int childScaleMinWidth = 220;
    private int childScaleMinHeight = 320;
    /**
     * The view is measured six screens wide and shifted left by layoutLeft (two screens), so local
     * x = layoutLeft is the parent's left edge; pivots and scroll bounds are measured from it.
     */
    private int layoutLeft;

    /**
     * True in full-page mode and false in shrunk mode; changed by restoreSacleAnim,
     * layoutScaleToMin and layoutScaleToMinAnim.
     */
    private boolean isScaleMax = true;
    private boolean isRestoreAnim = false;
    /**
     * While true, onTouchEvent swallows every event; restoreAnim sets it and its end callbacks
     * clear it.
     */
    private boolean isAnimaing = false;

    /**
     * Detached item views awaiting reuse: removal appends at the tail, and getCachedView takes
     * from the head to pass to the adapter as its convertView.
     */
    private final LinkedList<View> mCachedItemViews = new LinkedList<View>();
    /**
     * Number of leading adapter positions not attached; the first child holds adapter position
     * removePreCount, which layoutItems and currChildIndex rely on.
     */
    private int removePreCount = 0;
    private int removeLastCount = 0;

    /** 是否点击ItemView */
    private boolean isClick = false;

    /** 缩小状态点击时，已点击的位置，scale实际位置 */
    private int currPosition = 0;

    /** scale状态的位置 */
    private int currChildIndex = 0;

    /**
     * Read only on the first measure after the view has a width, so setting it later has no
     * effect.
     */
    private boolean isInitScaleMin = false;

    private boolean isInit = true;

    /**
     * Visible ScrollViews under the touch, refilled on each ACTION_DOWN; while the list is
     * non-empty, onInterceptTouchEvent stops intercepting for the rest of the gesture.
     */
    private List<ScrollView> scrollViewList = new ArrayList<ScrollView>();

    public PaperView(Context context) {
        super(context);
        init();
    }

    public PaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sizes come from the display metrics rather than the parent, and are read only here.
     */
    private void init() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        childWidth = screenWidth;
        layoutLeft = screenWidth * 2;

        gestureDetector = new GestureDetector(this.getContext(), new GestureListenerImpl());
        scroller = new Scroller(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Aborting a running fling stops computeScroll from moving the strip once it is detached.
        stopFling();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure this view at exactly screen width*6
        super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth * 6, MeasureSpec.EXACTLY), heightMeasureSpec);
        // Filling happens during measure, so every requestLayout (scroll steps, data changes) can
        // recycle and fetch children before onLayout places them.
        if (adapter != null) {
            fillView();

            // getWidth() is non-zero only after a first layout, so the initial shrink from
            // setInitScaleMin runs once, when the real size is known.
            if (isInit && getWidth() != 0) {
                isInit = false;
                if (isInitScaleMin) {
                    layoutScaleToMin();
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter != null) {
            // Overrides the frame the parent gave: with screenWidth 1080 the view spans parent x
            // -2160 to 4320.
            setLeft(-layoutLeft);
            setRight(getMeasuredWidth() - layoutLeft);
            layoutItems();
        }
    }

    @Override
    public void computeScroll() {
        // Flings start only in shrunk mode (see onFling). In that mode restoreScrollAnim is
        // non-null only when the scroll lies outside getMinX..getMaxX, so the fling is cut and the
        // strip springs back.
        if (scroller.computeScrollOffset()) {

            /* 越过边界时停止fling并回弹 */
            if (restoreScrollAnim() != null) {
                stopFling();
                restoreAnim(null);
                return;
            }

            // requestLayout lets onMeasure fill and recycle children for the new scroll position.
            scrollTo(scroller.getCurrX(), 0);
            requestLayout();
            invalidate();
        }
    }

    /**
     * 填充view，不断移除view移除view，来实现显示N个view的效果
     */
    private void fillView() {
        // Trimming comes before filling so the new edges are read from the surviving children;
        // calRate runs here because it needs a non-zero width and height.
        removeNonVisibleViews();
        fillViewLeftToRight();
        fillViewRightToLeft();
        calRate();
        calStatusBarHeight();
    }

    private void removeNonVisibleViews() {
        if (getChildCount() <= 6) return;

        // Leading children to drop, counted in whole pages of scroll beyond one page. Example with
        // childWidth 1080: scrollX 3240 gives (3240 - 1080) / 1080 = 2, so with removePreCount 0,
        // children 0 and 1 go to the cache and removePreCount becomes 2. Only increases are acted
        // on here; fillViewRightToLeft lowers it again.
        int viewsRemoved = (getScrollX() - childWidth) / childWidth;
        if (viewsRemoved > 0 && viewsRemoved > removePreCount) {
            int start = viewsRemoved - removePreCount;
            for (int i = 0; i < start; i++) {
                mCachedItemViews.addLast(getChildAt(i));
            }
            removeViewsInLayout(0, start);
            removePreCount = viewsRemoved;
        }

        final View lastChildView = getChildAt(getChildCount() - 1);
        // Whole pages by which the last child's right edge lies beyond scrollX plus six pages.
        // Those trailing children are cached and removed only if at least six remain, and
        // lastPosition steps back so they are fetched again later.
        int viewsRemovedLastCount = (lastChildView.getRight() - getScrollX() - childWidth * 6) / childWidth;
        if (viewsRemovedLastCount > 0 && getChildCount() - viewsRemovedLastCount >= 6) {
            int lastPositionViewIndex = getChildCount() - viewsRemovedLastCount;
            if (lastPositionViewIndex > 0 && lastPositionViewIndex < getChildCount()) {
                for (int i = lastPositionViewIndex; i < getChildCount(); i++) {
                    mCachedItemViews.addLast(getChildAt(i));
                }
                removeViewsInLayout(lastPositionViewIndex, viewsRemovedLastCount);
                lastPosition -= viewsRemovedLastCount;
                removeLastCount++;
            }
        }
    }

    /**
     * 从左往右填充view
     */
    private void fillViewLeftToRight() {
        int rightEdge = 0;
        if (getChildCount() != 0) {
            rightEdge = getChildAt(getChildCount() - 1).getRight();
            if (rightEdge == 0) rightEdge = this.childWidth * this.childWidth;
        }
        // Appends positions after lastPosition until the attached children reach past the visible
        // width from scrollX, or the adapter runs out.
        while (rightEdge - getScrollX() < getWidth() && (lastPosition + 1) < adapter.getCount()) {
            if (removeLastCount != 0) {
                removeLastCount--;
            }
            lastPosition++;

            View child = adapter.getView(lastPosition, getCachedView(), this);
            addAndMeasureChildView(child, -1);
            if (lastPosition > 0) {
                rightEdge += child.getMeasuredWidth();
            }
        }
    }

    /**
     * 从右往左填充view
     */
    private void fillViewRightToLeft() {
        // Restores at most one trimmed leading position per pass, and only when the first child's
        // left edge has reached scrollX. It is inserted at index 0 so child order still matches
        // adapter order.
        if (getChildCount() <= 1) return;

        int leftEdge = getChildAt(0).getLeft();
        if (leftEdge - getScrollX() >= 0 && removePreCount > 0) {
            removePreCount--;
            View child = adapter.getView(removePreCount, getCachedView(), this);
            addAndMeasureChildView(child, 0);
        }
    }

    /**
     * Keeps the child's own LayoutParams when present and measures it at exactly childWidth by
     * this view's height. addViewInLayout attaches without requesting another layout, which suits
     * a call made during onMeasure; viewPos -1 appends and 0 prepends.
     */
    private void addAndMeasureChildView(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(childWidth, getHeight());
        }

        int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        child.measure(childWidthSpec, childHeightSpec);
        addViewInLayout(child, viewPos, params);
    }

    /**
     * Re-measures every attached child at the page size; called after scale animations finish.
     */
    private void measureChildView() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    /**
     * Places children side by side in child order, each full height and one page wide; with
     * removePreCount 2 and childWidth 1080, the first child starts at 2160.
     */
    private void layoutItems() {
        // The running left offset. Starting at removePreCount * childWidth keeps adapter position
        // p at content x = p * childWidth, however many children were trimmed.
        int left = removePreCount * this.childWidth;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);

            int childLeft = left;
            int childTop = 0;

            child.layout(childLeft, childTop, childLeft + this.childWidth, childTop + getHeight());
            left += this.childWidth;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the selected page is searched for visible ScrollViews. If one is found,
        // this event and every later event of the gesture are passed to it and not intercepted;
        // otherwise events are intercepted for onTouchEvent. A down with no selected page is not
        // intercepted.
        boolean interceptor = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            scrollViewList.clear();
            View currView = getSelectedView();
            if (currView == null) return false;
            // Converts raw Y into this view's coordinates by removing its top and the status bar
            // height; X is passed raw.
            float downY = ev.getRawY() - getTop() - statusBarHeight;
            findScrollView(currView, scrollViewList, ev.getRawX(), downY, true);
        }

        if (scrollViewList.size() != 0) {
            scrollViewList.get(0).onTrackballEvent(ev);
            interceptor = false;
        }
        return interceptor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed but ignored during restore animations and when there is nothing to
        // show.
        if (isAnimaing || getChildCount() == 0 || adapter == null) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopFling();
                floatRoute.setDown(event.getRawX(), event.getRawY());

                oldScaleX = getScaleX();
                oldScaleY = getScaleY();

                gestureDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:

                floatRoute.setCurrent(event.getRawX(), event.getRawY());

                // The state is chosen once per gesture from total travel. Example: dx 40, dy 10
                // gives scroll; dx 10, dy 60 gives scale; dx 40, dy 60 matches neither and is
                // retested on the next move.
                if (currState == State.STATE_NONE) {
                    if (Math.abs(floatRoute.getTotalDeltaY()) < Y_DISTANCE_MIN
                            && Math.abs(floatRoute.getTotalDeltaX()) > X_DISTANCE_MIN) {
                        currState = State.STATE_SCROLL;
                    } else if (Math.abs(floatRoute.getTotalDeltaY()) > Y_DISTANCE_MIN
                            && Math.abs(floatRoute.getTotalDeltaX()) < X_DISTANCE_MIN) {
                        setPivot();
                        currState = State.STATE_SCALE;
                        requestLayout();
                    }
                }

                actionMove(event);
                gestureDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Order matters: performItemClick reads currPosition, both restore methods read
                // isClick, and they also read currState and floatRoute, so state and route are
                // cleared only after restoreAnim has built its animations.
                currPosition = getCurrPosition();
                isClick = performItemClick();

                restoreAnim(null);
                gestureDetector.onTouchEvent(event);
                currState = State.STATE_NONE;
                floatRoute.reset();
                break;
            default:
                gestureDetector.onTouchEvent(event);
                break;
        }
        return true;
    }

    /**
     * Picks the scale anchor. From full mode, the first page shrinks toward the screen's left
     * edge, the last toward its right edge and the others toward the centre; from shrunk mode, it
     * shrinks toward the touch X. Y is always the bottom edge.
     */
    private void setPivot() {

        if (isScaleMax) {
            if (getCurrPosition() == 0) {
                setPivotX(layoutLeft);
            } else if (getCurrPosition() == adapter.getCount() - 1) {
                setPivotX(layoutLeft + screenWidth);
            } else {
                setPivotX(layoutLeft + screenWidth / 2);
            }

        } else {
            setPivotX(layoutLeft + floatRoute.getDownX());
        }
        setPivotY(getHeight());
    }

    /**
     * In shrunk mode the scroll is shifted before the new pivot is stored, so getPivotX() still
     * returns the old value. Example with screenWidth 1080, childScaleMinWidth 220 and SCALE_X_MIN
     * 0.2037: maxX is -4222 and minX is -2111, the constant term -maxX + 2 * minX is 0, and moving
     * the pivot 100 px right scrolls by about 391.
     */
    @Override
    public void setPivotX(float pivotX) {
        if (!isScaleMax) {
            int maxX = Math.round(-(screenWidth - childScaleMinWidth) * 1.0f / SCALE_X_MIN);
            int minX = Math.round(-(screenWidth - childScaleMinWidth) * 1.0f / 2 / SCALE_X_MIN);
            int scrollXTo = Math.round((maxX - minX) * 2.0f / screenWidth * (getPivotX() - pivotX) + (-maxX + minX * 2));
            scrollBy(scrollXTo, 0);
        }
        super.setPivotX(pivotX);
    }

    private void actionMove(MotionEvent event) {
        // A down X of 0 is taken as no recorded touch.
        if (floatRoute.getDownX() == 0) return;

        switch (currState) {
            case State.STATE_SCROLL:
                // Past a bound, the strip no longer follows the finger: calLimitScrollX derives
                // its position from total drag, giving a damped overshoot.
                if (getScrollX() < getMinX()) {// over left edge
                    scrollTo(calLimitScrollX(getMinX(), true), 0);
                } else if (getScrollX() > getMaxX()) {// over right edge
                    scrollTo(calLimitScrollX(getMaxX(), false), 0);
                } else {
                    scrollBy((int) -floatRoute.getDeltaX(), 0);
                    requestLayout();
                }
                break;
            case State.STATE_SCALE:
                float totalDeltaY = floatRoute.getTotalDeltaY();

                // A positive total Y delta shrinks the page. From full size, scale runs linearly
                // from 1 toward SCALE_X_MIN - 0.3 over one screen height; from shrunk size, it
                // runs from the minimum toward 0.3 below it. Example: screenHeight 1920,
                // SCALE_X_MIN 0.2037 and a 960 px drag from full gives scaleX 1 - 0.5 * 1.0963 =
                // 0.452. If the start scale is neither, nothing changes.
                if (totalDeltaY > 0) {
                    if (oldScaleY == SCALE_MAX) {
                        setScaleX(calLimitScale(SCALE_X_MIN - 0.3f, SCALE_MAX));
                        setScaleY(calLimitScale(SCALE_Y_MIN - 0.3f, SCALE_MAX));
                    } else if (oldScaleY == SCALE_Y_MIN) {
                        setScaleX(calLimitScale(SCALE_X_MIN - 0.3f, SCALE_X_MIN));
                        setScaleY(calLimitScale(SCALE_Y_MIN - 0.3f, SCALE_Y_MIN));
                    }
                } else {
                    // Otherwise the start scale grows by the drag as a fraction of this view's
                    // height: start 0.2, height 1600 and delta -400 give 0.45.
                    setScaleX(calScale(oldScaleX, totalDeltaY));
                    setScaleY(calScale(oldScaleY, totalDeltaY));
                }

                // The listener is told about drags only while scaleY lies between the shrunk
                // minimum and 1.
                if (onAnimationListener != null && getScaleY() >= SCALE_Y_MIN && getScaleY() <= 1f) {
                    onAnimationListener.onTouchMoveAnimation(totalDeltaY, floatRoute.getDeltaY());
                }
                break;
        }
    }

    /**
     * DFS算法，找到当前view中可见的ScrollView
     */
    private void findScrollView(View currView, List<ScrollView> views, float downX, float downY, boolean isFirst) {
        if (views == null) views = new ArrayList<ScrollView>();
        // Only visible, non-transparent ViewGroups that are not ScrollViews are descended into; a
        // ScrollView is collected rather than searched, and other leaf views are skipped.
        // Coordinates pass unchanged at the first level and are then reduced by each parent's left
        // and top; a ScrollView is kept only when both are positive.
        if (currView instanceof ViewGroup && !(currView instanceof ScrollView)) {
            ViewGroup rootView = (ViewGroup) currView;
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View v = rootView.getChildAt(i);
                if (v.getVisibility() == View.VISIBLE && v.getAlpha() != 0) {
                    if (v instanceof ViewGroup) {
                        findScrollView(v, views,
                                isFirst ? downX : downX - rootView.getLeft(),
                                isFirst ? downY : downY - rootView.getTop(),
                                false);
                    }
                }
            }
        } else if (currView instanceof ScrollView) {
            if (currView.getVisibility() == View.VISIBLE && currView.getAlpha() != 0 && downX > 0 && downY > 0) {
                views.add((ScrollView) currView);
            }
        }
    }

    /**
     * 处理点击
     *
     * @return 未分发给子view或监听器的点击返回true
     */
    private boolean performItemClick() {
        // Returns true only for a tap (state NONE and travel under both thresholds) that was not
        // delivered. In shrunk mode every tap returns true, and restoreSacleAnim turns that into a
        // zoom back to full size. In full mode it returns false when a clickable child or the item
        // listener got the tap, or when no page is selected.
        boolean isClick = false;
        if (currState == State.STATE_NONE
                && Math.abs(floatRoute.getTotalDeltaX()) < X_DISTANCE_MIN
                && Math.abs(floatRoute.getTotalDeltaY()) < Y_DISTANCE_MIN) {

            if (isScaleMax) {
                View currView = getSelectedView();
                if (currView == null) return isClick;
                List<View> views = new ArrayList<View>();
                // Down Y is raw, so the view's top and, unless the window is full screen, the
                // status bar height are removed.
                float downY = floatRoute.getDownY() - getTop() - (isStatusBarShow() ? statusBarHeight : 0);
                performClickScaleView(currView, views, floatRoute.getDownX(), downY, true);
                if (views.size() != 0) {
                    // The last match in traversal order receives the click.
                    views.get(views.size() - 1).performClick();
                    return isClick;
                }
                if (getOnItemClickListener() != null && adapter != null) {
                    getOnItemClickListener().onItemClick(this, currView,
                            currPosition, adapter.getItemId(currPosition));
                    return isClick;
                }
            }
            isClick = true;
        }
        return isClick;
    }

    /**
     * DFS算法，找到当前点击的view
     */
    private void performClickScaleView(View currView, List<View> views, float downX, float downY, boolean isFirst) {
        if (views == null) views = new ArrayList<View>();
        // Collects clickable leaf views whose bounds strictly contain the point; ViewGroups are
        // searched but never collected. Below the first level, the point is shifted by each
        // parent's offset.
        if (currView instanceof ViewGroup) {
            ViewGroup rootView = (ViewGroup) currView;
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View v = rootView.getChildAt(i);
                if (v.getVisibility() == View.VISIBLE) {
                    performClickScaleView(v, views,
                            isFirst ? downX : downX - rootView.getLeft(),
                            isFirst ? downY : downY - rootView.getTop(),
                            false);
                }
            }
        } else {
            if (currView.getVisibility() == View.VISIBLE
                    && downX > currView.getLeft() && downX < currView.getRight()
                    && downY > currView.getTop() && downY < currView.getBottom()) {
                if (currView.isClickable()) {
                    views.add(currView);
                }
            }
        }
    }

    /**
     * 计算加载时的手机顶部状态栏的高度（加载时固定，计算一次即可）
     */
    private void calStatusBarHeight() {
        // Computed while still 0 or less. The context must be an Activity, or the cast throws.
        if (statusBarHeight <= 0) {
            Rect frame = new Rect();
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top > 0 ? frame.top : 0;
        }
    }

    /**
     * 判断当前activity中是否使用{@link WindowManager.LayoutParams#FLAG_FULLSCREEN}
     *
     * @return true表示显示
     */
    private boolean isStatusBarShow() {
        final int fullScreenFlag = ((Activity) getContext()).getWindow().getAttributes().flags;
        return (fullScreenFlag & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                != WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public int getCurrPosition() {
        // Without a recorded touch, the last computed position is returned unchanged.
        if (floatRoute.getDownX() == 0) {
            return currPosition;
        } else {
            if (isScaleMax) {
                // Full mode: (scrollX + layoutLeft + downX) / childWidth; for example, scrollX 0,
                // layoutLeft 2160, downX 500 and childWidth 1080 give position 2. Shrunk mode uses
                // the scaled scroll and the card width instead.
                currPosition = (int) (((float) getScrollX() + layoutLeft + floatRoute.getDownX()) / childWidth);
            } else {
                currPosition = (int) ((getScrollX() * SCALE_X_MIN + Math.abs(getMinX() * SCALE_X_MIN) + floatRoute.getDownX()) / childScaleMinWidth);
            }

            // Trimmed leading positions have no child, so the child index is the position minus
            // removePreCount.
            currChildIndex = currPosition - removePreCount;
            return currPosition;
        }
    }

    /**
     * 超出边界时缓慢限制
     */
    private int calLimitScrollX(int minMax, boolean isLeft) {
        // Lets the strip pass the bound by SCROLL_X_OFFSET_MIN pixels per screen width of total
        // drag. Example: left bound -2160, screenWidth 1080 and a 540 px drag give -2160 - 50 =
        // -2210.
        int minLeft = minMax + (isLeft ? -1 : 1) * SCROLL_X_OFFSET_MIN;
        float scrollLeftRate = (minLeft - minMax) * 1.0f / screenWidth;
        return Math.round(Math.abs(floatRoute.getTotalDeltaX()) * scrollLeftRate + minMax);
    }

    /**
     * Moves the scale against the sign of deltaY by |deltaY| divided by the measured height.
     */
    private float calScale(float scale, float deltaY) {
        float funcSymbol = -Math.signum(deltaY);
        float value = Math.abs(deltaY / getMeasuredHeight());
        return funcSymbol * value + scale;
    }

    /**
     * Runs from minScale at zero vertical drag to maxScale at one screen height of drag, and keeps
     * going linearly past that.
     */
    private float calLimitScale(float maxScale, float minScale) {
        float scaleRate = (maxScale - minScale) * 1.0f / screenHeight;
        return Math.abs(floatRoute.getTotalDeltaY()) * scaleRate + minScale;
    }

    /**
     * Each factor is computed once, while still 0 and once its size is known, so later changes to
     * childScaleMinWidth or childScaleMinHeight do not update it. Example: 220 / 1080 = 0.2037 for
     * X, and 320 / 1600 = 0.2 for Y, making SCALE_Y_UP_REF_VALUE 0.3.
     */
    private void calRate() {
        if (SCALE_X_MIN == 0 && childWidth != 0) {
            SCALE_X_MIN = childScaleMinWidth * 1.0f / childWidth;
        }

        if (SCALE_Y_MIN == 0 && getHeight() != 0) {
            SCALE_Y_MIN = childScaleMinHeight * 1.0f / getHeight();

            SCALE_Y_UP_REF_VALUE = SCALE_Y_MIN + 0.1F;
        }
    }

    /**
     * Left scroll bound. In full mode it is -layoutLeft, with the first page at the screen's left
     * edge. In shrunk mode it is piecewise linear in pivotX, with the two halves meeting at the
     * centre. With screenWidth 1080, layoutLeft 2160, childScaleMinWidth 220 and SCALE_X_MIN
     * 0.2037, a pivot at the left edge gives -2160, at the centre -49, and at the right edge 2062.
     */
    private int getMinX() {
        int minX;
        if (isScaleMax) {
            minX = -layoutLeft;
        } else {
            int childMinScaleMinX = Math.round(-layoutLeft + (screenWidth - childScaleMinWidth) / 2 / SCALE_X_MIN);
            if (getPivotX() <= layoutLeft + screenWidth / 2) {
                // pivot in the left half: interpolate linearly in pivotX
                int xMin = -layoutLeft;
                int xRise = layoutLeft + childMinScaleMinX;
                minX = Math.round(
                        xRise * 2.0f / screenWidth * getPivotX() + (xMin - xRise * 2.0f * layoutLeft / screenWidth)
                );
            } else {
                // pivot in the right half: interpolate linearly in pivotX
                int xMin = Math.round(-layoutLeft + (screenWidth - childScaleMinWidth) * 1.0f / SCALE_X_MIN);
                int xRise = xMin - childMinScaleMinX;
                minX = Math.round(
                        xRise * 2.0f / screenWidth * getPivotX() + (xMin - xRise * 2.0f * (layoutLeft + screenWidth) / screenWidth)
                );
            }
        }
        return minX;
    }

    /**
     * Right scroll bound: minX plus one page for each position before the last child, including
     * trimmed ones; for example, minX -2160, 8 children and removePreCount 0 give 5400. With no
     * children it falls back to the view width.
     */
    private int getMaxX() {
        if (getChildCount() == 0) return getWidth();

        int minX = getMinX();
        int maxX = minX + childWidth * ((getChildCount() - 1) + removePreCount);
        if (!isScaleMax) {
            // In shrunk mode the bound is pulled in by (screenWidth - childScaleMinWidth) /
            // SCALE_X_MIN.
            maxX = Math.round(maxX - (screenWidth - childScaleMinWidth) / SCALE_X_MIN);
        }
        return maxX;
    }

    /**
     * 恢复缩放和滑动
     */
    private void restoreAnim(ScaleAnim scaleAnim) {
        isAnimaing = true;
        stopFling();
        // The scale target is chosen first because restoreSacleAnim updates isScaleMax, which
        // getMinX, getMaxX and restoreScrollAnim then read.
        ScaleAnim scaleAnimX = (scaleAnim != null) ? scaleAnim : restoreSacleAnim();
        ScrollAnim scrollAnimX = restoreScrollAnim();

        // Scale and any scroll run together for 300 ms with a shared interpolator.
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(scaleAnimX);

        if (scrollAnimX != null) animSet.addAnimation(scrollAnimX);

        animSet.setDuration(300);
        animSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The start callback and the delayed shrunk-mode re-layout both sit inside this
                // null check.
                if (onAnimationListener != null) {
                    onAnimationListener.onAnimationStart(isScaleMax, isRestoreAnim);
                    scaleMinMesureChildViewLayoutDelay();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                isAnimaing = false;
                // After shrinking, the bounds depend on the final scale and pivot, so a second 300
                // ms scroll runs if the strip now lies out of bounds; the end callback fires only
                // after it.
                if (!isScaleMax) {
                    ScrollAnim scrollAnim = restoreScrollAnim();
                    if (scrollAnim != null) {
                        isAnimaing = true;
                        scrollAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                isAnimaing = false;

                                if (onAnimationListener != null) {
                                    onAnimationListener.onAnimationEnd(isScaleMax, isRestoreAnim);
                                    scaleMaxMesureChildViewLayoutDelay();
                                }
                            }
                        });
                        startAnimation(scrollAnim);
                    } else {
                        isAnimaing = false;
                        if (onAnimationListener != null) {
                            onAnimationListener.onAnimationEnd(isScaleMax, isRestoreAnim);
                            scaleMaxMesureChildViewLayoutDelay();
                        }
                    }
                } else {
                    isAnimaing = false;
                    if (onAnimationListener != null) {
                        onAnimationListener.onAnimationEnd(isScaleMax, isRestoreAnim);
                        scaleMaxMesureChildViewLayoutDelay();
                    }
                }
            }
        });
        startAnimation(animSet);
    }

    /**
     * After a return to full size, children are re-measured and laid out again 5 ms later, once
     * the animation callback has returned.
     */
    private void scaleMaxMesureChildViewLayoutDelay() {
        if (isScaleMax) {
            postDelayed(new Runnable() {
                public void run() {
                    measureChildView();
                    requestLayout();
                }
            }, 5l);

        }
    }

    /**
     * In shrunk mode, the children are re-measured, laid out and given the minimum scale again 5
     * ms later. Since isScaleMax is already false, layoutScaleToMin moving the pivot also shifts
     * the scroll through setPivotX.
     */
    private void scaleMinMesureChildViewLayoutDelay() {
        if (!isScaleMax) {
            postDelayed(new Runnable() {
                public void run() {
                    measureChildView();
                    requestLayout();
                    layoutScaleToMin();
                }
            }, 5l);
        }
    }

    /**
     * 恢复滑动
     */
    private ScrollAnim restoreScrollAnim() {
        // Returns the scroll correction, or null if none is needed. Out of bounds, it animates to
        // the bound that was crossed. In full mode within bounds it snaps to a page and updates
        // currChildIndex and currPosition; in shrunk mode within bounds it returns null.
        ScrollAnim scrollAnim = null;
        if (getScrollX() < getMinX()) {
            scrollAnim = new ScrollAnim(this, getScrollX(), getMinX());
            scrollAnim.setDuration(300);
        } else if (getScrollX() > getMaxX()) {
            scrollAnim = new ScrollAnim(this, getScrollX(), getMaxX());
            scrollAnim.setDuration(300);
        } else if (isScaleMax) {
            int diffScrollX = 0;
            int scrollToX = 0;
            int spaceScrollX = 0;
            // A scroll gesture biases the target by a third of a screen. With screenWidth 1080,
            // page 2 at 0 and page 3 at 1080, a negative total X delta that leaves scrollX at 200
            // aims at 200 + 360 = 560, which is nearer page 3. A scrollX of 180 or less stays on
            // page 2, because ties keep the earlier page.
            if (currState == State.STATE_SCROLL) {
                spaceScrollX = screenWidth / 3 * (
                        floatRoute.getTotalDeltaX() < 0 ? 1 : -1);
            }
            // A tap snaps to the tapped page instead of the nearest one.
            if (isClick && currChildIndex >= 0 && getChildAt(currChildIndex) != null) {
                scrollToX = getMinX() + getChildAt(currChildIndex).getLeft();

            } else {
                for (int i = 0; i < getChildCount(); i++) {
                    int scroll = getMinX() + getChildAt(i).getLeft();
                    int diffX = Math.abs(scroll - (getScrollX() + spaceScrollX));
                    if (i == 0 || diffScrollX > diffX) {
                        diffScrollX = diffX;
                        scrollToX = scroll;
                        currChildIndex = i;
                        currPosition = currChildIndex + removePreCount;
                    }
                }
            }
            scrollAnim = new ScrollAnim(this, getScrollX(), scrollToX);
            scrollAnim.setDuration(300);
        }
        return scrollAnim;
    }

    /**
     * 恢复缩放
     */
    private ScaleAnim restoreSacleAnim() {
        // Chooses the end scale and sets isScaleMax and isRestoreAnim. With SCALE_Y_MIN 0.2 (up
        // threshold 0.3), a negative total Y delta ending at 0.25 returns to the minimum, and one
        // ending at 0.35 expands to full. Any other non-tap ending at 0.95 returns to full, and
        // one ending at 0.9 shrinks to the minimum.
        float toScaleX;
        float toScaleY;
        if (isClick && !isScaleMax) {
            // isScaleMax is still false here, so setPivotX also shifts the scroll to keep the
            // strip in place.
            setPivotX(layoutLeft + floatRoute.getDownX());
            toScaleX = SCALE_MAX;
            toScaleY = SCALE_MAX;
            isScaleMax = true;
            isRestoreAnim = false;
        } else if (floatRoute.getTotalDeltaY() < 0) {
            if (getScaleY() < SCALE_Y_UP_REF_VALUE) {
                isRestoreAnim = true;
                isScaleMax = false;

                toScaleX = SCALE_X_MIN;
                toScaleY = SCALE_Y_MIN;
            } else if (getScaleY() > SCALE_MAX) {
                isRestoreAnim = true;
                isScaleMax = true;

                toScaleX = SCALE_MAX;
                toScaleY = SCALE_MAX;
            } else {
                isRestoreAnim = false;
                isScaleMax = true;

                toScaleX = SCALE_MAX;
                toScaleY = SCALE_MAX;
            }
        } else {
            if (getScaleY() > SCALE_Y_DOWN_REF_VALUE) {
                isRestoreAnim = true;
                isScaleMax = true;

                toScaleX = SCALE_MAX;
                toScaleY = SCALE_MAX;
            } else if (getScaleY() < SCALE_Y_MIN) {
                isRestoreAnim = true;
                isScaleMax = false;

                toScaleX = SCALE_X_MIN;
                toScaleY = SCALE_Y_MIN;
            } else {
                isRestoreAnim = false;
                isScaleMax = false;

                toScaleX = SCALE_X_MIN;
                toScaleY = SCALE_Y_MIN;
            }
        }

        ScaleAnim scaleAnim = new ScaleAnim(this, getScaleX(), toScaleX, getScaleY(), toScaleY);
        scaleAnim.setDuration(300);
        return scaleAnim;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(adapterDataSetObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(adapterDataSetObserver);
        }

        // Children and cached views are dropped, and filling starts again at position 0. The
        // scroll is reset so content x = 0 meets the parent's left edge.
        removeAllViewsInLayout();
        mCachedItemViews.clear();
        lastPosition = -1;
        removePreCount = removeLastCount = currPosition = currChildIndex = 0;
        scrollTo(-layoutLeft, 0);
    }

    @Override
    public View getSelectedView() {
        // Returns null when currChildIndex is outside the attached children, as can happen after
        // trimming.
        return (currChildIndex < 0 || currChildIndex >= getChildCount()) ? null : getChildAt(currChildIndex);
    }

    @Override
    public void setSelection(int position) {

    }

    private void stopFling() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    class GestureListenerImpl extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Flings are handled only in shrunk mode, within bounds and during a scroll gesture;
            // full mode relies on the snap in restoreScrollAnim instead.
            if (!isScaleMax) {

                /* 越过边界时不处理fling */
                if (restoreScrollAnim() != null) {
                    return false;
                }

                if (currState != State.STATE_SCROLL) return false;

                if (adapter == null || adapter.getCount() == 0) return false;

                // The fling's right limit becomes one page per adapter item rather than getMaxX;
                // computeScroll springs back if the fling passes the real bound.
                int endX = getMaxX();

                if (adapter != null && adapter.getCount() != 0) {
                    endX = childWidth * adapter.getCount();
                }

                // Velocity is negated because scrollX moves opposite to the finger.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, getMinX(), endX, 0, 0);

                invalidate();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A relayout reruns onMeasure and fillView, which fetches only positions not yet attached;
     * pages already attached are not rebound.
     */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // re-layout to pick up the data change
            requestLayout();
        }
    }

    /**
     * Returns null when the cache is empty, so the adapter creates a new view.
     */
    private View getCachedView() {
        return mCachedItemViews.size() != 0 ? mCachedItemViews.removeFirst() : null;
    }

    /**
     * Applies the shrunk scale without animation, anchored at the screen's left edge. Coming from
     * full mode, setPivotX still sees isScaleMax true, so no scroll shift happens.
     */
    private void layoutScaleToMin() {
        setPivotX(layoutLeft);
        setPivotY(getHeight());
        setScaleX(SCALE_X_MIN);
        setScaleY(SCALE_Y_MIN);
        isScaleMax = false;
    }

    /**
     * Works only from full mode. The pivot is set while isScaleMax is still true, so it follows
     * the page position. The ready-made ScaleAnim makes restoreAnim skip the drag thresholds in
     * restoreSacleAnim.
     */
    public void layoutScaleToMinAnim() {
        if (isScaleMax) {
            setPivot();
            isScaleMax = false;
            isClick = false;
            ScaleAnim scaleAnim = new ScaleAnim(this, getScaleX(), SCALE_X_MIN, getScaleY(), SCALE_Y_MIN);
            scaleAnim.setDuration(300);
            restoreAnim(scaleAnim);
        }
    }

    public int getChildScaleMinWidth() {
        return childScaleMinWidth;
    }

    /**
     * Affects SCALE_X_MIN only if set before calRate first computes it; the same applies to the
     * height setter.
     */
    public void setChildScaleMinWidth(int childScaleMinWidth) {
        this.childScaleMinWidth = childScaleMinWidth;
    }

    public int getChildScaleMinHeight() {
        return childScaleMinHeight;
    }

    public void setChildScaleMinHeight(int childScaleMinHeight) {
        this.childScaleMinHeight = childScaleMinHeight;
    }

    public float getScaleMax() {
        return SCALE_MAX;
    }

    public float getScaleXMin() {
        return SCALE_X_MIN;
    }

    public float getScaleYMin() {
        return SCALE_Y_MIN;
    }

    public int getCurrChildIndex() {
        return currChildIndex;
    }

    class ScrollAnim extends Animation {

        private View targetView;
        private int fromX;
        private int toX;

        public ScrollAnim(View targetView, int fromX, int toX) {
            this.targetView = targetView;
            this.fromX = fromX;
            this.toX = toX;
        }

        /**
         * Moves the target's scrollX linearly; for example, from 200 to 1080 at interpolatedTime
         * 0.5 gives 640.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int x = (int) (fromX - (fromX - toX) * interpolatedTime);
            targetView.scrollTo(x, 0);
        }
    }

    class ScaleAnim extends Animation {

        private View targetView;
        private float fromScaleX;
        private float toScaleX;
        private float fromScaleY;
        private float toScaleY;

        public ScaleAnim(View targetView, float fromScaleX, float toScaleX,
                         float fromScaleY, float toScaleY) {
            this.targetView = targetView;
            this.fromScaleX = fromScaleX;
            this.toScaleX = toScaleX;
            this.fromScaleY = fromScaleY;
            this.toScaleY = toScaleY;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Frames apply only when both X and Y change; if either is already at its target,
            // neither the scale nor the listener is touched.
            if (fromScaleX != toScaleX && fromScaleY != toScaleY) {
                float scaleX = fromScaleX - (fromScaleX - toScaleX) * interpolatedTime;
                float scaleY = fromScaleY - (fromScaleY - toScaleY) * interpolatedTime;
                targetView.setScaleX(scaleX);
                targetView.setScaleY(scaleY);

                if (onAnimationListener != null) {
                    onAnimationListener.onApplyAnimation(isScaleMax, isRestoreAnim, interpolatedTime);
                }
            }
        }
    }

    /**
     * Callbacks from the scaling cycle: onTouchMoveAnimation during a scale drag, onAnimationStart
     * when a restore animation starts, onApplyAnimation on each scale frame, and onAnimationEnd
     * after the scale and any follow-up scroll.
     */
    public interface OnAnimationListener {

        public void onAnimationStart(boolean isScaleMax, boolean isRestoreAnim);

        public void onTouchMoveAnimation(float totalScaleMoveY, float scaleMoveY);

        /**
         * interpolatedTime 0~1
         */
        public void onApplyAnimation(boolean isScaleMax, boolean isRestoreAnim, float interpolatedTime);

        public void onAnimationEnd(boolean isScaleMax, boolean isRestoreAnim);

    }

    public void setOnAnimationListener(OnAnimationListener onAnimationListener) {
        this.onAnimationListener = onAnimationListener;
    }

    /**
     * Must be called before the first layout to take effect.
     */
    public void setInitScaleMin(boolean isInitScaleMin) {
        this.isInitScaleMin = isInitScaleMin;
    }
}
