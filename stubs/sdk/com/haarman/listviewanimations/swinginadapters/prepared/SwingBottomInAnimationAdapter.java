// Stand-in for the old com.haarman ListViewAnimations package: items swing in from the bottom,
// with the served com.nhaarman library's adapter of the same name making the animators.
package com.haarman.listviewanimations.swinginadapters.prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.haarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;

public class SwingBottomInAnimationAdapter extends AnimationAdapter {

	private final com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter animations;
	private final long animationDelayMillis;
	private final long animationDurationMillis;

	public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter, long animationDelayMillis, long animationDurationMillis) {
		super(baseAdapter);
		animations = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
				baseAdapter, animationDelayMillis, animationDurationMillis);
		this.animationDelayMillis = animationDelayMillis;
		this.animationDurationMillis = animationDurationMillis;
	}

	@Override
	protected long getAnimationDelayMillis() {
		return animationDelayMillis;
	}

	@Override
	protected long getAnimationDurationMillis() {
		return animationDurationMillis;
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {
		return animations.getAnimators(parent, view);
	}
}
