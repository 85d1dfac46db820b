/*
 * Base for scroll-limit strategies that keeps the map properties subclasses read bounds from;
 * checkAndCalculate takes the current scroll and a pending move and may write an adjusted move
 * into point.
 */
package com.solraren.tibetandroid.frame.view.simplemap.attrs;

import com.solraren.tibetandroid.frame.view.simplemap.SimpleMapProperties;

public abstract class AbsScrollBoundsCalculator {
    protected SimpleMapProperties mViewProperties;
    public AbsScrollBoundsCalculator(SimpleMapProperties viewProperties){
        mViewProperties = viewProperties;
    }
    public abstract boolean checkAndCalculate(float curScrollX, float curScrollY,
                                              float dx, float dy, boolean isSupportOutOfRange, FloatPoint point);
}
