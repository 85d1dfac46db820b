/*
 * Limits a drag so the scroll stays inside the map's scroll rectangle, or its out-of-range
 * rectangle when that is allowed. The delta is first scaled by 0.618, and the scroll it would
 * reach is the current scroll minus that delta. Any axis that would leave the rectangle gets a
 * delta that lands exactly on the edge.
 */
package com.solraren.tibetandroid.frame.view.simplemap.attrs;

import com.solraren.tibetandroid.frame.view.simplemap.SimpleMapProperties;

public class SameLenScrollBoundsCalculator extends AbsScrollBoundsCalculator{

    public SameLenScrollBoundsCalculator(SimpleMapProperties viewProperties) {
        super(viewProperties);
    }

    @Override
    public boolean checkAndCalculate(float curScrollX, float curScrollY, float dx,
                                     float dy, boolean isSupportOutOfRange, FloatPoint point) {
        // 当超过边界的时候，滑动距离限制到边界。
        dx *= 0.618f;
        dy *= 0.618f;
        boolean isChanged = false;
        FloatRect threshold;
        if(isSupportOutOfRange){
            threshold = mViewProperties.getScrollOutOfRangeThreshold();
        }else{
            threshold = mViewProperties.getScrollThreshold();
        }

        // The target is truncated to whole pixels: curScrollX 10 and dx 50 give 30.9 after
        // scaling, so the target is 10 - 30 = -20.
        float tarSx = curScrollX + ((int)-dx);
        float tarSy = curScrollY + ((int)-dy);
        if(tarSx<threshold.left){
            // With left 0 that target is clamped: dx becomes 10, so scrolling by -dx moves exactly
            // from 10 to 0.
            dx = -(threshold.left-curScrollX);
            isChanged = true;
        }
        if(tarSx>threshold.right){
            dx = -(threshold.right-curScrollX);
            isChanged = true;
        }
        if(tarSy<threshold.top){
            dy = -(threshold.top-curScrollY);
            isChanged = true;

        }
        if(tarSy>threshold.bottom){
            dy = -(threshold.bottom-curScrollY);
            isChanged = true;
        }
        // point receives both deltas only when something was clamped; an axis that was not clamped
        // carries its scaled value.
        if(isChanged&&point!=null){
            point.set(dx,dy);
        }
        return isChanged;
    }
}
