/*
 * A map view whose touch handling can be switched off at runtime: while the flag is false,
 * onInterceptTouchEvent claims every touch event, so child views stop receiving them.
 */
package com.solraren.library.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.MapView;

/**
 * @className: AMapView 
 */
public class AMapView extends MapView {
	
	private boolean isTouchEnable = true;

	public AMapView(Context context) {
		super(context);
	}

	
	public AMapView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }
	
    public AMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AMapView(Context context, AMapOptions options) {
        super(context, options);
    }


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends the gesture to this view's own onTouchEvent. Returning false lets
		// child views handle it as usual.
		if (!this.isTouchEnable) {
			return true;
		}
		return false;
	}
    
	
	public boolean isTouchEnable() {
		return isTouchEnable;
	}


	public void setTouchEnable(boolean isTouchEnable) {
		this.isTouchEnable = isTouchEnable;
	}

	
	
}
