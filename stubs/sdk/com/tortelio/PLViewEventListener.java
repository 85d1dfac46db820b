// Stand-in for the panorama viewer library (a renderer that can't be had here): the callbacks of
// the viewer's surface; each does nothing unless overridden.
package com.tortelio;

import android.view.MotionEvent;

import com.tortelio.hotspots.PLHotspot;
import com.tortelio.ios.UITouch;
import com.tortelio.ios.structs.CGPoint;
import com.tortelio.structs.PLPosition;
import com.tortelio.transitions.PLITransition;

import java.util.List;

public abstract class PLViewEventListener {

	/**
	 * Asked when a second finger comes down; false refuses the pinch zoom.
	 */
	public boolean onShouldBeginZooming(PLIView view) {
		return true;
	}

	/** A finger came down on the surface. */
	public void onTouchesBegan(PLIView view, List<UITouch> touches, MotionEvent event) {
	}

	/** The last finger left the surface. */
	public void onDidEndTouching(PLIView view, List<UITouch> touches, MotionEvent event) {
	}

	/** A transition passed to executeTransition has run its last frame. */
	public void onDidEndTransition(PLIView view, PLITransition transition) {
	}

	/** A tap on a hotspot; scene3dPoint is the tapped point on the unit sphere. */
	public void onDidClickHotspot(PLIView view, PLHotspot hotspot, CGPoint screenPoint, PLPosition scene3dPoint) {
	}

	/** A drag turned the camera (not a call of setInitialLookAt). */
	public void onDidCameraRotate(PLCamera camera, float pitch, float yaw, float roll) {
	}

	/** A tap that hit no hotspot, from where the finger came down to where it left. */
	public void onDidClick(PLIView view, CGPoint startPoint, CGPoint endPoint) {
	}
}
