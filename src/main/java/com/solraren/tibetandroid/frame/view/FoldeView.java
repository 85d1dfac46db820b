/*
 * A vertical LinearLayout that stacks full-width pages, takes every touch itself and drags the
 * pages by moving their layout bounds directly, while the pages behind the front one shrink or
 * grow and fade with the drag. On release, a short tap is either turned into paging forward (below
 * the front page) or sent to the clickable leaf views under the finger, falling back to
 * onItemClick. A longer drag either pages or rebounds, depending on whether it passed a sixth of
 * the view height. Paging rotates the children so the pages loop: paging up moves the first child
 * to the end, paging down moves the last child to the front. rectList holds the child bounds last
 * recorded and is read by the rebound and reorder steps. isAniming blocks touch input until the
 * 500 ms animation set ends; its listener then re-records the bounds and fires the callbacks.
 */
package com.solraren.tibetandroid.frame.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.solraren.library.frame.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import com.solraren.tibetandroid.frame.view.simplemap.attrs.FloatRoute;

/**
 * 可上下滑动fragment,首位相接闭环。
 */
public class FoldeView extends LinearLayout {

    /**
     * Compared with calDistance, which works in raw touch pixels, not dp. A total movement of at
     * most 20 px counts as a tap; the value also offsets a tapped page's start position in
     * resetUpOrderView.
     */
    private final int CLICK_SPACE = 20;//点击位移范围

    /**
     * Static, so every instance shares it, and each init() overwrites it with 67 dp in pixels. It
     * is the peek height left below the front page and is subtracted from the view height to get
     * CHILD_VIEW_HEIGHT.
     */
    public static int HEIGHT_SPACE = 100; //上下可见的高度
    private final float MIN_SCALE = 0.95f;
    private final float MAX_SCALE = 1f;
    private final float MIN_ALPHA = 0.7f;
    private final float MAX_ALPHA = 1f;
    /**
     * Stays 0 until calRate sees a non-zero height after a layout, and is then fixed for the life
     * of the view.
     */
    public int CHILD_VIEW_HEIGHT = 0; //fragment区域高
    /**
     * Holds the down point, which is set on ACTION_DOWN, and the current point, which is set on
     * each move. Its total deltas decide drag direction, tap versus drag, and paging.
     */
    private FloatRoute floatRoute = new FloatRoute(); //轨迹
    /**
     * Indexes line up with the child indexes only as of the last recordChildRect call, so any
     * reorder must record again.
     */
    private List<Rect> rectList = new ArrayList<Rect>(); //fragment的rect
    private OnAnimationListener onAnimationListener; //动画监听
    private OnItemClick onItemClick;
    /**
     * Index of the front page. After the first reorder in onMeasure it is 1, with a hidden page at
     * index 0.
     */
    private int currIndex = 0; //当前索引
    public FoldeView(Context context) {
        super(context);
        init();
    }

    public FoldeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FoldeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Overwrites the static field, so the latest constructed instance sets the value for all
        // of them.
        HEIGHT_SPACE= DensityUtil.dp2px(getContext(),67);
    }

    private boolean isAniming = false; //是否正在动画中
    private float scaleRate = 0;
    private float alphaRate = 0;
    /**
     * Set by addSubViews. The next measure that knows the page height then sizes the new children
     * and performs one reorder.
     */
    private boolean isAddView = false;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight() reflects the previous layout, so on the very first measure it is 0 and the
        // children keep height 0 until a later pass.
        calRate();
        /*初始化fragment*/
        if (isAddView && CHILD_VIEW_HEIGHT != 0) {
            isAddView = false;
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                LayoutParams lpLayoutParams = (LayoutParams) childView.getLayoutParams();
                // Only children that addSubViews added while CHILD_VIEW_HEIGHT was still 0 have
                // height 0. Children sized explicitly are left alone.
                if (lpLayoutParams.height == 0) {
                    lpLayoutParams.height = CHILD_VIEW_HEIGHT;
                    childView.setLayoutParams(lpLayoutParams);
                }
            }
            recordChildRect();
            // Moves the last child to index 0 with alpha 0 and pulls the old first child over it,
            // so there is a hidden page behind the front one. It also raises currIndex from 0 to
            // 1.
            resetDownOrderView();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The rects taken in onMeasure predate the children's first layout; the rebound goes
        // back to where a layout pass put them.
        if (!isAniming) { recordChildRect();}
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never get touch events directly; taps are redispatched from actionUp through
        // performClickView instead.
        return true;
    }

    private boolean isUp = false; //上滑还是下滑
    private boolean isRestoreAnim = false; //是否回弹动画
    private boolean isClick = false; //是否点击
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch and any event during an animation are consumed and ignored. A DOWN dropped
        // this way leaves no recorded down point, and the moves that follow are skipped.
        if (event.getPointerCount() != 1) return true;
        if (isAniming) return true;
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                floatRoute.setDown(event.getX(), event.getY());
                recordChildRect();
                break;
            case MotionEvent.ACTION_MOVE:
                // A down coordinate of 0 is treated as "no down recorded", so a press exactly on
                // the left or top edge never starts a drag.
                if (floatRoute.getDownX() == 0 || floatRoute.getDownY() == 0) { break;}
                floatRoute.setCurrent(event.getX(), event.getY());
                // Nothing moves until the total movement exceeds CLICK_SPACE. Below that, the
                // gesture can still end as a tap.
                if (calDistance() > CLICK_SPACE) {
                    int index = currIndex;
                    // A negative total Y means the finger moved up.
                    isUp = floatRoute.getTotalDeltaY()<0;
                    if (isUp) {
                        // On an upward drag the front page stays put, and only the pages from the
                        // next one on slide.
                        index += 1;
                        View currView = getChildAt(index);
                        if (currView == null) { break;}
                        // Once the next page's top reaches the peek height, the gesture is ended
                        // as a release. Because the distance is already above CLICK_SPACE, this
                        // pages or rebounds rather than taps.
                        if (currView.getTop() <= HEIGHT_SPACE) { //下一页超出限制，按抬起处理
                            actionUp(event);
                            break;
                        }
                    }
                    // This is added to each moving page's current bounds on every event, so it has
                    // to be the step since the previous event. If it were the total, the pages
                    // would run ahead of the finger.
                    float deltaY=floatRoute.getDeltaY();
                    /*移动fragment*/
                    for (int i = 0; i < getChildCount(); i++) {
                        View childView = getChildAt(i);
                        if (childView == null) { continue;}
                        float scale = 1f;
                        // Pages from index onward are translated. Earlier pages keep their bounds
                        // and only change scale and alpha.
                        if (i >= index) {
                            int l = childView.getLeft();
                            int t = (int) (childView.getTop() + deltaY);
                            int r = childView.getRight();
                            int b = (int) (childView.getBottom() + deltaY);
                            childView.layout(l, t, r, b);
                            continue;
                        }
                        float alpha = 1f;
                        if (isUp) { //上滑，前一页缩放逐渐变小，透明度逐渐变小
                            scale = getUpScale();
                            // Index 0 is the page hidden by resetDownOrderView, so it stays fully
                            // transparent while dragging up.
                            alpha = i == 0 ? 0 : getUpAlpha();
                        } else { //下滑，前一页缩放逐渐变大，透明度逐渐变大
                            // Example with CHILD_VIEW_HEIGHT 1000 and a 400 px drag down: scale is
                            // 0.95 + 0.02 = 0.97 and alpha is 0.7 + 0.12 = 0.82.
                            scale = getDownScale();
                            alpha = getDownAlpha();
                        }
                        childView.setScaleX(scale); //缩放
                        childView.setScaleY(scale);
                        childView.setAlpha(alpha); //透明度
                    }
                    // Always reports the view at currIndex, even on an upward drag where the
                    // moving page is the next one.
                    if (onAnimationListener != null) { //正在执行OnTouch动画
                        onAnimationListener.onTouchMoveAnimation(currIndex, getChildAt(currIndex),
                            isUp, floatRoute.getTotalDeltaY(), deltaY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                actionUp(event);
                break;
        }
        return true;
    }

    private void actionUp(MotionEvent event) {
        // A tap needs a non-cancelled release strictly inside this view, with the total movement
        // at or below CLICK_SPACE.
        if (MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_CANCEL
                && event.getX() > 0 && event.getX() < getWidth()
                && event.getY() > 0 && event.getY() < getHeight()
                && calDistance() <= CLICK_SPACE) {
            isClick = true;
            // A tap below the front page plus 30 dp hits the peeking next page and pages up.
            // isClick stays true, so onAnimationEnd reports the new front page through
            // onItemClick.
            if (event.getY() > CHILD_VIEW_HEIGHT + DensityUtil.dp2px(getContext(),30)) {
                isUp = true;
                recordChildRect();
                layoutChildUpAnim();
            } else {
                List<View> viewList = new ArrayList<View>();
                performClickView(getChildAt(currIndex), event, viewList);
                if (viewList.size() == 0) {
                    if (onItemClick != null) { onItemClick.onItemClick(currIndex, getChildAt(currIndex).getTag());}
                } else {
                    // Tries the last collected leaf first and stops at the first performClick that
                    // returns true, meaning a click listener ran.
                    for (int i = viewList.size() - 1; i >= 0; i--) {
                        if (viewList.get(i).performClick()) { break;}
                    }
                }
                isClick = false;
            }
        } else {
            // Set before the animation starts, so touches that arrive before onAnimationStart are
            // already ignored.
            isAniming = true;
            /*根据滑动距离决定翻页或回弹*/
            if (floatRoute.getTotalDeltaY() < 0) {
                // The threshold is a sixth of the view height. For example, with a height of 1200,
                // an upward drag of more than 200 px pages, and 200 px or less rebounds.
                if (floatRoute.getTotalDeltaY() < -getHeight() / 6) {
                    layoutChildUpAnim();
                } else {
                    restoreLayoutChildAnim();
                }
            } else {
                if (floatRoute.getTotalDeltaY() > getHeight() / 6) {
                    layoutChildDownAnim();
                } else {
                    restoreLayoutChildAnim();
                }
            }
        }
        // Runs after every release, so the next gesture starts with no recorded down point.
        floatRoute.reset();
    }

    /**
     * Usually called before CHILD_VIEW_HEIGHT is known, so the views get height 0 here and are
     * resized in onMeasure. Each non-empty call also triggers one more reorder on that measure.
     */
    public void addSubViews(List<View> viewList) {
        if (viewList == null || viewList.size() == 0) { return;}
        isAddView = true;
        for (View subView : viewList) {
            addView(subView, ViewGroup.LayoutParams.MATCH_PARENT, CHILD_VIEW_HEIGHT);
        }
    }

    /**
     * Collects visible, clickable leaf views whose bounds, in this view's coordinates, hold both
     * the down and the up point. ViewGroups are never added themselves.
     */
    private void performClickView(View view, MotionEvent event, List<View> viewList) {
        if (null == viewList) { viewList = new ArrayList<View>();}
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView.getVisibility() == View.VISIBLE) {
                    performClickView(childView, event, viewList);
                }
            }
            return;
        }
        if (view.getVisibility() == View.VISIBLE && view.isClickable()) {
            float x = event.getX();
            float y = event.getY();
            float downX = floatRoute.getDownX();
            float downY = floatRoute.getDownY();
            Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
            // Converts the leaf's own bounds into this view's coordinates, which are the
            // coordinates of the event. The strict comparisons exclude points exactly on an edge.
            offsetDescendantRectToMyCoords(view, rect);
            if (x > rect.left && x < rect.right
                    && y > rect.top && y < rect.bottom
                    && downX > rect.left && downX < rect.right
                    && downY > rect.top && downY < rect.bottom) {
                viewList.add(view);
            }
        }
    }

    /**
     * 计算比例关系
     */
    private void calRate() {
        // Runs once, on the first measure after a non-zero layout height, so later size changes
        // leave the page height and rates as they were.
        if (CHILD_VIEW_HEIGHT == 0 && getHeight() != 0) {
            CHILD_VIEW_HEIGHT = getHeight() - HEIGHT_SPACE;
            // Rates are the change per pixel of drag. For example, with a page height of 1000,
            // scale changes by -0.00005 per px and alpha by -0.0003 per px, so a full page of drag
            // spans exactly MIN to MAX.
            scaleRate = -(MAX_SCALE-MIN_SCALE) / (float) CHILD_VIEW_HEIGHT; //缩放比例
            alphaRate = -(MAX_ALPHA - MIN_ALPHA) / (float) CHILD_VIEW_HEIGHT; //透明比例
        }
    }

    private float getUpScale() {
        // Example: a 400 px drag up with a page height of 1000 gives 1 - 0.02 = 0.98. The absolute
        // value is used because direction is chosen by calling the up or down variant.
        return MAX_SCALE+scaleRate * Math.abs(floatRoute.getTotalDeltaY());
    }

    private float getDownScale() {
        return MIN_SCALE-scaleRate * Math.abs(floatRoute.getTotalDeltaY());
    }

    private float getUpAlpha() {
        return MAX_ALPHA+alphaRate * Math.abs(floatRoute.getTotalDeltaY());
    }

    private float getDownAlpha() {
        return MIN_ALPHA-alphaRate * Math.abs(floatRoute.getTotalDeltaY());
    }

    /**
     * getHitRect gives each child's bounds in this view's coordinates. These are the targets for
     * rebound and the anchors for reordering.
     */
    private void recordChildRect() {
        rectList.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            Rect rect = new Rect();
            childView.getHitRect(rect);
            rectList.add(rect);
        }
    }

    /**
     * 上滑重置顺序
     */
    private void resetUpOrderView() {
        View firstView = getChildAt(0);
        Rect lastRect = rectList.get(rectList.size() - 1);
        // A dragged page starts below the last recorded rect by the drag distance. A tapped page
        // starts HEIGHT_SPACE - CLICK_SPACE below it.
        int top = isClick ? (HEIGHT_SPACE-CLICK_SPACE): (int) -floatRoute.getTotalDeltaY();
        firstView.setTop(lastRect.top + top);
        firstView.setBottom(lastRect.bottom + top);
        firstView.setScaleX(MAX_SCALE);
        firstView.setScaleY(MAX_SCALE);
        firstView.setAlpha(MAX_ALPHA);
        // Removing and re-adding moves the view to the end of the child list, which keeps the
        // pages in a loop.
        removeView(firstView);
        addView(firstView);
        recordChildRect();
        // Every remaining child shifted down one index. Together with the increment in
        // layoutChildUpAnim, currIndex ends where it started, but it now points at the former next
        // page.
        currIndex--;
    }

    /**
     * 下滑重置顺序
     */
    private void resetDownOrderView() {
        View lastView = getChildAt(getChildCount() - 1);
        View firstView = getChildAt(0);
        // Read before the removals below, while index 0 still matches the old first child.
        Rect firstRect = rectList.get(0);
        removeView(firstView);
        removeView(lastView);
        LayoutParams lpLayoutParams = (LayoutParams) lastView.getLayoutParams();
        lpLayoutParams.topMargin = 0;
        lastView.setLayoutParams(lpLayoutParams);
        lastView.setAlpha(0);
        addView(lastView, 0);
        LayoutParams firstLayoutParams = (LayoutParams) firstView.getLayoutParams();
        // A negative margin equal to one page height lays index 1 over index 0, so the hidden page
        // sits exactly behind the front page.
        firstLayoutParams.topMargin = -CHILD_VIEW_HEIGHT;
        firstView.setTop(firstRect.top);
        firstView.setBottom(firstRect.bottom);
        firstView.setLayoutParams(firstLayoutParams);
        firstView.setAlpha(MAX_ALPHA);
        addView(firstView, 1);
        recordChildRect();
        currIndex++;
    }

    /**
     * 开始上滑动画
     */
    private void layoutChildUpAnim() {
        currIndex++;
        // Clamped so that getChildAt(currIndex) stays within the children.
        if (currIndex >= getChildCount()) { currIndex = getChildCount() - 1;}
        resetUpOrderView();
        AnimationSet animationSet = getAnimationSet();
        // Pages from currIndex onward are stacked from top 0 one page apart. For example, with H =
        // 1000, the front page goes to 0..1000 and the next page to 1000..2000. Pages before it
        // drop their margin and shrink and fade to the minimum.
        for (int i = 0, size = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (i >= currIndex) {
                childView.setScaleX(MAX_SCALE);
                childView.setScaleY(MAX_SCALE);
                size++;
                int toTop = CHILD_VIEW_HEIGHT * (size - 1);
                int toBottom = CHILD_VIEW_HEIGHT * size;
                animationSet.addAnimation(new LayoutAnim(childView,
                    childView.getTop(), toTop, childView.getBottom(), toBottom));
            } else {
                LayoutParams lpLayoutParams = (LayoutParams) childView.getLayoutParams();
                lpLayoutParams.topMargin = 0;
                childView.setLayoutParams(lpLayoutParams);
                animationSet.addAnimation(new ScaleAnim(childView,
                    childView.getScaleX(), MIN_SCALE, childView.getScaleY(), MIN_SCALE,
                    childView.getAlpha(), MIN_ALPHA));
            }
        }
        startAnimation(animationSet);
    }

    /**
     * 开始下滑动画
     */
    private void layoutChildDownAnim() {
        // Trace with [A hidden, B front, C, D] and currIndex 1: the reorder gives [D, A, B, C] and
        // currIndex 2. A grows back to full size, B slides to H..2H, and C slides to 2H..3H. The
        // decrement below brings currIndex back to 1, so A becomes the front page.
        resetDownOrderView();
        AnimationSet animationSet = getAnimationSet();
        for (int i = 0, size = 0; i < getChildCount(); i++) {
            // Index 0 is the page just moved to the front with alpha 0. It is left where it is.
            if (i == 0) { continue;}
            View childView = getChildAt(i);
            if (i >= currIndex) {
                childView.setScaleX(MAX_SCALE);
                childView.setScaleY(MAX_SCALE);
                size++;
                int toTop = CHILD_VIEW_HEIGHT * size;
                int toBottom = CHILD_VIEW_HEIGHT * (size + 1);
                animationSet.addAnimation(new LayoutAnim(childView,
                    childView.getTop(), toTop, childView.getBottom(), toBottom));
            } else {
                animationSet.addAnimation(new ScaleAnim(childView,
                    childView.getScaleX(), MAX_SCALE, childView.getScaleY(), MAX_SCALE,
                    childView.getAlpha(), MAX_ALPHA));
            }
        }
        startAnimation(animationSet);
        currIndex--;
        if (currIndex < 0) { currIndex = 0;}
    }

    /**
     * 回弹动画
     */
    public void restoreLayoutChildAnim() {
        // Read by the listener callbacks and by LayoutAnim to choose the index they report. It is
        // cleared in onAnimationEnd.
        isRestoreAnim = true;
        AnimationSet animationSet = getAnimationSet();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // Every child becomes opaque and visible immediately, including the one at index 0.
            childView.setAlpha(1);
            childView.setVisibility(VISIBLE);
            // Children displaced from top 0 slide back to their recorded rect. A child at top 0
            // only returns to full scale and alpha.
            if(childView.getTop()!=0){
                childView.setScaleX(MAX_SCALE);
                childView.setScaleY(MAX_SCALE);
                // Needs rectList to hold one rect for each current child, in the current order.
                Rect rect = rectList.get(i);
                int top = rect.top;
                int bottom = rect.bottom;
                animationSet.addAnimation(
                        new LayoutAnim(childView, childView.getTop(), top,
                                childView.getBottom(), bottom));
            }else {
                animationSet.addAnimation(
                        new ScaleAnim(childView, childView.getScaleX(), MAX_SCALE,
                                childView.getScaleY(), MAX_SCALE, childView.getAlpha(), MAX_ALPHA));
            }
        }
        startAnimation(animationSet);
    }

    /**
     * Same targets as restoreLayoutChildAnim, but applied at once without an animation or listener
     * callbacks.
     */
    public void restoreLayoutChild() {
        isRestoreAnim = true;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.setAlpha(1);
            childView.setVisibility(VISIBLE);
            if(childView.getTop()!=0){
                childView.setScaleX(MAX_SCALE);
                childView.setScaleY(MAX_SCALE);
                Rect rect = rectList.get(i);
                int top = rect.top;
                int bottom = rect.bottom;
                childView.layout(childView.getLeft(), top, childView.getRight(), bottom);
            }else {
                childView.setScaleX(MAX_SCALE);
                childView.setScaleY(MAX_SCALE);
                childView.setAlpha(MAX_ALPHA);
            }
        }
    }

    private AnimationSet getAnimationSet() {
        // The set shares its interpolator with the added animations, and all of them run for the
        // same 500 ms.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAniming = true;
                if (onAnimationListener != null) {
                    View childView = getChildAt(currIndex);
                    onAnimationListener.onAnimationStart(currIndex, childView, isUp, isRestoreAnim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Bounds are recorded again after the pages settle, so the next rebound or reorder
                // starts from where they ended.
                recordChildRect();
                floatRoute.reset();
                isAniming = false;
                if (onAnimationListener != null) {
                    View childView = getChildAt(currIndex);
                    onAnimationListener.onAnimationEnd(currIndex, childView, isUp, isRestoreAnim);
                }
                // Completes a tap on the peeking page: the click is reported only after that page
                // has become the front page.
                if (isClick) {
                    if (onItemClick != null) {
                        onItemClick.onItemClick(currIndex, getChildAt(currIndex).getTag());
                    }
                    isClick = false;
                }
                isRestoreAnim = false;
            }
        });
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(500);
        return animationSet;
    }

    /**
     * Euclidean length of the total movement. For example, a move of (12, 16) gives 20, which
     * still counts as a tap.
     */
    private double calDistance() {
        float moveX = floatRoute.getTotalDeltaX();
        float moveY = floatRoute.getTotalDeltaY();
        return Math.sqrt(Math.abs(moveX * moveX + moveY * moveY));
    }

    public int getCurrChildIndex() {
        return currIndex;
    }

    public View getCurrChildView() {
        return getChildAt(currIndex);
    }

    public boolean isAniming() {
        return isAniming;
    }

    public boolean isRestoreAnim() {
        return isRestoreAnim;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Receives the front page index and that page's tag.
     */
    public interface OnItemClick {
        public void onItemClick(int index, Object tag);
    }

    public void setOnAnimationListener(OnAnimationListener onAnimationListener) {
        this.onAnimationListener = onAnimationListener;
    }

    public interface OnAnimationListener {
        public void onAnimationStart(int index, View childView, boolean isUp, boolean isRestoreAnim);

        public void onAnimationEnd(int index, View childView, boolean isUp, boolean isRestoreAnim);

        /**
         * Called only from LayoutAnim. It is called once per moving view on each frame, so it can
         * fire several times per frame.
         */
        public void onApplyAnimation(int index, View childView, boolean isUp, boolean isRestoreAnim, float interpolatedTime);

        public void onTouchMoveAnimation(int index, View childView, boolean isUp, float totalDeltaY, float currDeltaY);
    }

    /**
     * Changes scale and alpha on the view directly instead of filling the Transformation. It is
     * driven by the AnimationSet started on the parent.
     */
    class ScaleAnim extends Animation {
        private View targetView;
        private float fromScaleX, toScaleX;
        private float fromScaleY, toScaleY;
        private float fromAlpha, toAlpha;

        public ScaleAnim(View targetView, float fromScaleX, float toScaleX,
                         float fromScaleY, float toScaleY, float fromAlpha, float toAlpha) {
            this.targetView = targetView;
            this.fromScaleX = fromScaleX;
            this.toScaleX = toScaleX;
            this.fromScaleY = fromScaleY;
            this.toScaleY = toScaleY;
            this.fromAlpha = fromAlpha;
            this.toAlpha = toAlpha;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear from the start to the end value. For example, scaling from 1 toward 0.95 at
            // time 0.5 gives 0.975.
            float currScaleX = fromScaleX - interpolatedTime * (fromScaleX - toScaleX);
            float currScaleY = fromScaleY - interpolatedTime * (fromScaleY - toScaleY);
            float currAlpha = fromAlpha - interpolatedTime * (fromAlpha - toAlpha);
            targetView.setScaleX(currScaleX);
            targetView.setScaleY(currScaleY);
            targetView.setAlpha(currAlpha);
        }
    }

    /**
     * Moves a child by calling layout() on every frame, so any layout pass on the parent during
     * the animation can place the child elsewhere.
     */
    class LayoutAnim extends Animation {
        private View targetView;
        private int fromTop, fromBottom;
        private int toTop, toBottom;

        public LayoutAnim(View targetView, int fromTop, int toTop, int fromBottom, int toBottom) {
            this.targetView = targetView;
            this.fromTop = fromTop;
            this.toTop = toTop;
            this.fromBottom = fromBottom;
            this.toBottom = toBottom;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // For example, moving from top 1000 to top 0 at time 0.25 gives top 750. Truncation to
            // int can leave a pixel of rounding on each frame.
            int top = (int) (fromTop - (fromTop - toTop) * interpolatedTime);
            int bottom = (int) (fromBottom - (fromBottom - toBottom) * interpolatedTime);
            targetView.layout(targetView.getLeft(), top, targetView.getRight(), bottom);
            if (onAnimationListener != null) {
                // Reports currIndex during a rebound, currIndex - 1 after paging up, and currIndex
                // + 1 after paging down.
                int index=isRestoreAnim ? currIndex : isUp ? currIndex - 1 : currIndex + 1;
                onAnimationListener.onApplyAnimation(index, getChildAt(index),
                        isUp, isRestoreAnim, interpolatedTime);
            }
        }
    }
}
