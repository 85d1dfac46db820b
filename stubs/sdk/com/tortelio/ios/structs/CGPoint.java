// Stand-in for the panorama viewer library (a renderer that can't be had here): a point on the
// surface, in pixels.
package com.tortelio.ios.structs;

public class CGPoint {

	public final float x, y;

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
