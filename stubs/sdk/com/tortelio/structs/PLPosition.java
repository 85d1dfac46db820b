// Stand-in for the panorama viewer library (a renderer that can't be had here): a point in the
// scene, on the unit sphere around the camera.
package com.tortelio.structs;

public class PLPosition {

	public final float x, y, z;

	public PLPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
