// Stand-in for the old com.haarman ListViewAnimations package: hands on to the served
// com.nhaarman.listviewanimations library, which has the same adapter under its new name.
package com.haarman.listviewanimations.swinginadapters;

import android.widget.BaseAdapter;

public abstract class AnimationAdapter extends com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter {

	public AnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}
}
