// Stand-in for the panorama viewer library (a renderer that can't be had here): one finger on the
// surface.
package com.tortelio.ios;

import com.tortelio.ios.structs.CGPoint;

public class UITouch {

	private final CGPoint location;

	public UITouch(CGPoint location) {
		this.location = location;
	}

	/** Where the finger is on the surface, in pixels. */
	public CGPoint getLocation() {
		return location;
	}
}
