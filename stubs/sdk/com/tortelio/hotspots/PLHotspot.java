// Stand-in for the panorama viewer library (a renderer that can't be had here): a hotspot, a spot
// on the sphere that answers taps. Nothing is drawn, so its id, image and texture are not kept.
package com.tortelio.hotspots;

import com.tortelio.PLImage;
import com.tortelio.PLTexture;

public class PLHotspot {

	/** Size in degrees when none is given. */
	private static final float DEFAULT_SIZE = 10f;

	private final float atv, ath, width, height;

	/**
	 * @param atv    pitch of its centre, degrees
	 * @param ath    yaw of its centre, degrees
	 * @param width  its width on the sphere, degrees
	 * @param height its height on the sphere, degrees
	 */
	private PLHotspot(float atv, float ath, float width, float height) {
		this.atv = atv;
		this.ath = ath;
		this.width = width;
		this.height = height;
	}

	public PLHotspot(long identifier, float atv, float ath) {
		this(atv, ath, DEFAULT_SIZE, DEFAULT_SIZE);
	}

	public PLHotspot(long identifier, PLImage image, float atv, float ath, float width, float height) {
		this(atv, ath, width, height);
	}

	public PLHotspot(long identifier, PLImage image, float atv, float ath) {
		this(atv, ath, DEFAULT_SIZE, DEFAULT_SIZE);
	}

	public PLHotspot(long identifier, PLTexture texture, float atv, float ath, float width, float height) {
		this(atv, ath, width, height);
	}

	public PLHotspot(long identifier, PLTexture texture, float atv, float ath) {
		this(atv, ath, DEFAULT_SIZE, DEFAULT_SIZE);
	}

	/**
	 * Whether the direction (degrees) falls on this hotspot.
	 */
	public boolean contains(float pitch, float yaw) {
		float yawOff = Math.abs(((yaw - ath) % 360f + 540f) % 360f - 180f);
		return Math.abs(pitch - atv) <= height / 2 && yawOff <= width / 2;
	}
}
