// Stand-in for the panorama viewer library (a renderer that can't be had here): fades the scene
// out, one step of opacity a frame, down to an end value.
package com.tortelio.transitions;

import android.view.View;

public class PLTransitionFadeOut implements PLITransition {

	private float fadeStep;
	private float outEndValue = 0f;

	public PLTransitionFadeOut(float fadeStep) {
		this.fadeStep = fadeStep;
	}

	/** Opacity taken off each frame. */
	public void setFadeStep(float fadeStep) {
		this.fadeStep = fadeStep;
	}

	/** The opacity the fade stops at, 0 by default. */
	public void setOutEndValue(float outEndValue) {
		this.outEndValue = outEndValue;
	}

	@Override
	public boolean process(View surface) {
		float alpha = surface.getAlpha() - fadeStep;
		if (alpha <= outEndValue) {
			surface.setAlpha(outEndValue);
			return false;
		}
		surface.setAlpha(alpha);
		return true;
	}
}
