// Stand-in for the SmoothTransition library's SwitchAnimationUtil (no registry serves it): plays
// an entry animation on each child of a view tree, one after another.
package com.dk.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class SwitchAnimationUtil {

	public enum AnimationType {
		ALPHA, HORIZION_LEFT, HORIZION_RIGHT, SCALE
	}

	private static final long DURATION = 300;
	private static final long DELAY = 100;

	private int order;

	public void startAnimation(View root, AnimationType type) {
		order = 0;
		animate(root, type);
	}

	private void animate(View view, AnimationType type) {
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				animate(group.getChildAt(i), type);
			}
			return;
		}
		Animation animation;
		switch (type) {
		case HORIZION_LEFT:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, 0, 0f, 0, 0f);
			break;
		case HORIZION_RIGHT:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, 0, 0f, 0, 0f);
			break;
		case SCALE:
			animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		default:
			animation = new AlphaAnimation(0f, 1f);
		}
		animation.setDuration(DURATION);
		animation.setStartOffset(DELAY * order++);
		view.startAnimation(animation);
	}
}
