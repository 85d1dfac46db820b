package com.solraren.tibetandroid.frame.view.simplemap.attrs;

import android.graphics.RectF;

/**
 * A rectangle with float edges; all of RectF's members apply.
 */
public class FloatRect extends RectF {
}
