/*
 * Wraps content so it slides in on first layout, can be dragged down to fade its background, and
 * slides out to close its Activity. Drag movement in onTouchEvent feeds updateScroll, which clamps
 * the offset to 0..measured height and converts it to an alpha scale of 1 minus offset over
 * height. updateScroll then sets the background alpha and redraws, and dispatchDraw shifts the
 * children down by the offset. On release, ScrollAnim replays the same updateScroll path either
 * back to 0 or down to full height, and the full-height case finishes the host Activity. isAniming
 * stops the slide-in and slide-out animations from starting while another one is running.
 */
package com.solraren.tibetandroid.frame.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import org.ixming.android.view.FilledInContainer;
import com.solraren.tibetandroid.frame.view.simplemap.attrs.FloatRoute;

/**
 * 触摸下滑时背景渐变透明并退出的可滑动ViewGroup
 * <p/>
 * 使用参考：
 * 布局文件中包裹住需要滑动的LazyScrollView
 * <p/>
 * 需要在Java代码中设置，退出Activity、触摸下滑、退出状态的回调
 *
 */
public class AlphaBackView extends FilledInContainer {

    /**
     * Notified when the whole-view slide-in (true) or slide-out (false) finishes; the drag-release
     * animation never calls it.
     */
    public interface OnAnimationCallBack {
        /**
         * 动画结束
         *
         * @param isShowIn 是否是进入的动画
         */
        void onAnimationEnd(boolean isShowIn);
    }

    /**
     * Receives every down, move and up/cancel event before this view acts on it, so the move
     * callback fires many times per gesture.
     */
    public interface OnTouchCallBack {
        void actionDownCallback();

        void actionMoveCallBack();

        void actionUpCallBack();
    }

    private OnAnimationCallBack onAnimationCallBack;
    private OnTouchCallBack onTouchCallBack;
    /**
     * Current downward drag offset in pixels, kept within 0..measured height by adjustOffsetY;
     * both drawing and the alpha scale read it.
     */
    private float mTouchOffsetY = 0;
    private FloatRoute mTouchRoute = new FloatRoute();
    private boolean isOutAnimFinish = true;//退出动画结束后是否关闭Activity
    /**
     * Cleared after the first measure so the slide-in plays only once; calling setInitAnim(false)
     * before the first layout skips it entirely.
     */
    private boolean isInitAnim = true;
    private boolean isAniming = false;//是否正在出场/进场的动画
    private LazyScrollView lazyScrollView;

    public AlphaBackView(final Context context) {
        super(context);
    }

    public AlphaBackView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaBackView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The slide-in starts here because it moves from getMeasuredHeight, which is only known
        // after super.onMeasure has run.
        if (isInitAnim) {
            showUpInAnim();//初始化View的进场动画
            isInitAnim = false;
        }
        // Captures the first child once, and only if it is a LazyScrollView; setTouch(false) is
        // applied at capture and again from onTop, and onTouchUpOrCancel sets it back to true.
        if (lazyScrollView == null && getChildCount() != 0 && getChildAt(0) instanceof LazyScrollView) {
            lazyScrollView = (LazyScrollView) getChildAt(0);
            lazyScrollView.setTouch(false);
            lazyScrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {
                @Override
                public void onBottom() {

                }

                @Override
                public void onTop() {
                    lazyScrollView.setTouch(false);
                }

                @Override
                public void onScroll() {
                }
            });
        }

    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Translating the canvas moves only how the children are drawn; their layout positions and
        // touch areas stay where they were.
        canvas.translate(0, mTouchOffsetY);//按触摸偏移平移子View的绘制
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchRoute.setDown(event.getX(), event.getY());
                if (onTouchCallBack != null) {
                    onTouchCallBack.actionDownCallback();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                mTouchRoute.setCurrent(event.getX(), event.getY());
                if (onTouchCallBack != null) {
                    onTouchCallBack.actionMoveCallBack();
                }
                // Negative values are clamped to 0 in adjustOffsetY, so dragging upward never
                // moves the content above its resting place.
                updateScroll(mTouchRoute.getTotalDeltaY());
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onTouchCallBack != null) {
                    onTouchCallBack.actionUpCallBack();
                }
                onTouchUpOrCancel();
                mTouchRoute.reset();
                break;
        }
        // Returning true for every action, DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    /**
     * Chooses the release animation from the current alpha scale. With height 1000, an offset of
     * 300 gives 0.7 and animates back to 0. An offset of 500 gives 0.5 and animates to 1000.
     */
    private void onTouchUpOrCancel() {
        if (lazyScrollView != null) {
            lazyScrollView.setTouch(true);
        }
        Animation tmpAnim = null;
        // Set without checking, unlike showUpInAnim and showOutAnim, which do nothing while it is
        // true.
        isAniming = true;
        if (calculateAlphaScale(mTouchOffsetY) >= 0.6) {
            tmpAnim = new ScrollAnim(mTouchOffsetY, 0);//回到原点
        } else {
            tmpAnim = new ScrollAnim(mTouchOffsetY, getMeasuredHeight());//透明系数低于0.6时，放手关闭view
        }
        tmpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAniming = false;
                // Reads the offset the animation ended on. A return ends at 0 (scale 1) and keeps
                // the Activity. A close ends at full height (scale 0) and finishes it when
                // isOutAnimFinish is true and the context is an Activity.
                if (calculateAlphaScale(mTouchOffsetY) < 0.6) {//出场动画
                    if (getContext() instanceof Activity && isOutAnimFinish) {
                        ((Activity) getContext()).finish();
                    }
                }
            }
        });
        tmpAnim.setDuration(400);
        startAnimation(tmpAnim);
    }

    //更新滚动距离
    private void updateScroll(final float offsetY) {
        mTouchOffsetY = adjustOffsetY(offsetY);
        final float scale = calculateAlphaScale(mTouchOffsetY);
        onAlphaChanged(scale);
        invalidate();
    }

    //校正滚动范围
    private float adjustOffsetY(final float offsetY) {
        // With height 1000, -40 becomes 0 and 1200 becomes 1000, so calculateAlphaScale stays
        // within 0..1.
        float adjustOffset = Math.max(0, offsetY);
        adjustOffset = Math.min(getMeasuredHeight(), adjustOffset);
        return adjustOffset;
    }

    //按系数设置背景透明度
    private void onAlphaChanged(final float scale) {
        // Maps the scale onto 0..255; 0.7 gives (int) 178.5 = 178, and scales outside 0..1 are
        // pinned to the ends first.
        final int alphaValue = (int) (255 * Math.min(1, Math.max(0, scale)));
        if (getBackground() != null) {
            getBackground().setAlpha(alphaValue);
        }
    }

    //获取半透明系数
    private float calculateAlphaScale(final float offsetY) {
        // Linear fade: offset 0 gives 1.0, half the height gives 0.5, full height gives 0.0.
        return 1.0F - offsetY / (float) getMeasuredHeight();
    }

    //view滑动
    private class ScrollAnim extends Animation {
        private float mFromScrollY;
        private float mToScrollY;

        public ScrollAnim(float fromScrollY, float toScrollY) {
            mFromScrollY = fromScrollY;
            mToScrollY = toScrollY;
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
            // Each frame interpolates the offset and sends it through updateScroll, so the
            // background fades in step with the movement; the Transformation itself is left
            // untouched.
            updateScroll(mFromScrollY + (mToScrollY - mFromScrollY) * interpolatedTime);
        }
    }

    //整体位移进场动画
    private void showUpInAnim() {
        if (!isAniming) {
            isAniming = true;
            // Starts one full measured height below and moves into place over 500 ms; this
            // animates only the drawing and does not change the view's position.
            TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
                    getMeasuredHeight(), 0);
            translateAnimationY.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAniming = false;
                    if (onAnimationCallBack != null) {
                        onAnimationCallBack.onAnimationEnd(true);
                    }
                }
            });
            translateAnimationY.setDuration(500);
            startAnimation(translateAnimationY);
        }
    }

    //整体位移出场动画
    public void showOutAnim() {
        // Public close path: slides the view down by its height, reports false to
        // onAnimationCallBack, then finishes the Activity when isOutAnimFinish allows it; ignored
        // while another animation is running.
        if (!isAniming) {
            isAniming = true;
            TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
                    0, getMeasuredHeight());
            translateAnimationY.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAniming = false;
                    if (onAnimationCallBack != null) {
                        onAnimationCallBack.onAnimationEnd(false);
                    }
                    if (getContext() instanceof Activity && isOutAnimFinish) {
                        ((Activity) getContext()).finish();
                    }
                }
            });
            translateAnimationY.setDuration(500);
            startAnimation(translateAnimationY);
        }
    }

    //↓↓↓下面getter&&setter
    public void setInitAnim(boolean initAnim) {
        isInitAnim = initAnim;
    }


    /**
     * When false, neither the drag-release close nor showOutAnim finishes the Activity; the view
     * only moves out.
     */
    public void setOutAnimFinish(boolean outAnimFinish) {
        isOutAnimFinish = outAnimFinish;
    }

    public void setOnAnimationCallBack(OnAnimationCallBack onAnimationCallBack) {
        this.onAnimationCallBack = onAnimationCallBack;
    }

    public void setOnTouchCallBack(OnTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * True from the start of any of the three animations until that animation's end callback runs.
     */
    public boolean isAniming() {
        return isAniming;
    }
}
