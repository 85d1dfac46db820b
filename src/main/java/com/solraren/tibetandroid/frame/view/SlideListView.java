/*
 * A ListView that draws a slider drawable over one row and slides it to whichever row is clicked.
 * A click stores the target row's bounds in mEndRect and posts MOVE. The handler then calls move()
 * every DELAY ms until mNowRect reaches mEndRect. onLayout sets the slider's first position from
 * the first child, and dispatchDraw paints it after the rows. The right edge of both rects is
 * taken from the tagged guide view.
 */
package com.solraren.tibetandroid.frame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solraren.tibetandroid.R;

/**
 * 滑动列表
 */
public class SlideListView extends ListView {

    private Drawable sliderDrawable;
    /**
     * Tag looked up with findViewWithTag; the right edge of the matching view becomes the slider's
     * right edge.
     */
    private final String TAG_VIEW = "guideView";//判断引导页
    private Rect mNowRect = new Rect();//当前滑动条的区域
    private Rect mEndRect = new Rect();//终点滑动条位置
    //SPEED:滑动速度,MOVE:移动Handler,DELAY:移动Handler延时
    private static final int SPEED = 60, MOVE = 1, DELAY = 5;

    private int defaultIndex = 0;//当前位置
    /**
     * Stays true until onLayout finds a guide view with a non-zero right edge, so the slider's
     * first position is set only once.
     */
    private boolean isInit = true;
    private int right = 0;
    private boolean isAniming = false;//是否正在滑动

    private OnItemClick onItemClick;
    private AnimationListener animationListener;//列表滑动监听

    public SlideListView(Context context) {
        super(context);
        init();
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化ListView
     */
    private void init() {
        sliderDrawable = getResources().getDrawable(R.drawable.slider_menu_bg);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while the slider is moving.
                if (!isAniming) {
                    if (onItemClick != null) {
                        onItemClick.onItemClick(parent, view, position, id);//点击事件
                    }

                    defaultIndex = position;
                    // The hit rect is the row's bounds in list coordinates, so it can be compared
                    // directly with mNowRect.
                    view.getHitRect(mEndRect);
                    mEndRect.right = right;//获得点击item和滑动条属性

                    //判断终点位置是否改变,然后改变列表
                    if (mNowRect.top != mEndRect.top) {
                        mHandler.sendEmptyMessage(MOVE);
                    } else if (animationListener != null) {
                        animationListener.onAnimationEnd(defaultIndex);
                    }
                }
            }
        });

        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Keeps the slider on the selected row while scrolling. The child index is
                // relative to the first visible row; when that row is off screen the child is null
                // and the slider keeps its last rect.
                View child = view.getChildAt(defaultIndex - getFirstVisiblePosition());
                if (child != null) {
                    child.getHitRect(mNowRect);
                    mNowRect.right = right;
                }
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MOVE) {
                //动画是否结束的标示
                isAniming = !move();
                if (isAniming) {
                    this.sendEmptyMessageDelayed(MOVE, DELAY);
                }
            }
        }
    };

    private boolean move() {
        if (Math.abs(mNowRect.top - mEndRect.top) <= SPEED) {
            mNowRect.top = mEndRect.top;
            mNowRect.bottom = mEndRect.bottom;
            invalidate();
            if (animationListener != null) {
                animationListener.onAnimationEnd(defaultIndex);
            }
            return true;
        }

        // Top and bottom shift by the same step, which keeps the height unchanged until the final
        // snap adopts mEndRect's bottom.
        int dir = mNowRect.top < mEndRect.top ? 1 : -1;
        mNowRect.top += dir * SPEED;
        mNowRect.bottom += dir * SPEED;
        invalidate();
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs before super.onLayout, so it reads children from the previous pass and retries on
        // every layout until the guide view reports a non-zero right edge.
        if (getChildCount() != 0 && isInit) {
            View view = getChildAt(0);
            right = getGuideViewRight();
            if (view != null && right != 0) {
                view.getHitRect(mNowRect);
                mNowRect.right = right;

                isInit = false;
                invalidate();
            }
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the slider appears above the rows.
        super.dispatchDraw(canvas);
        if (sliderDrawable != null) {
            sliderDrawable.setBounds(mNowRect);
            sliderDrawable.draw(canvas);
        }
    }

    private int getGuideViewRight() {
        View child = findViewWithTag(TAG_VIEW);
        // Returns 0 when no view carries the tag, which onLayout treats as not yet ready.
        return child != null ? child.getRight() : 0;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public interface OnItemClick {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface AnimationListener {
        public void onAnimationEnd(int newPosition);
    }

    public boolean isAniming() {
        return isAniming;
    }

    /**
     * The new drawable appears on the next draw, since no invalidate is requested here.
     */
    public void setSliderDrawable(Drawable sliderDrawable) {
        this.sliderDrawable = sliderDrawable;
    }

}
