// Stand-in for the panorama viewer library (a renderer that can't be had here): a transition the
// viewer runs frame by frame on its surface.
package com.tortelio.transitions;

import android.view.View;

public interface PLITransition {

	/**
	 * Applies one frame to the surface; false once the transition has ended.
	 */
	boolean process(View surface);
}
