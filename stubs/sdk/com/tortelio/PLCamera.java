// Stand-in for the panorama viewer library (a renderer that can't be had here): the camera, the
// direction the view looks in. Pitch stays within its range; yaw wraps when its range is a full
// circle and stays within it otherwise.
package com.tortelio;

public class PLCamera {

	private static final float DEFAULT_FOV = 90f;
	private static final float MIN_FOV = 30f;
	private static final float MAX_FOV = 120f;

	private float pitch, yaw;
	private float initialPitch, initialYaw;
	private float minPitch = -90f, maxPitch = 90f;
	private float minYaw = -180f, maxYaw = 180f;
	private float fov = DEFAULT_FOV;

	public float getPitch() {
		return pitch;
	}

	public float getYaw() {
		return yaw;
	}

	/**
	 * Limits pitch (degrees, up positive) from now on, the current look-at included.
	 */
	public void setPitchRange(float min, float max) {
		minPitch = min;
		maxPitch = max;
		pitch = limitPitch(pitch);
		initialPitch = limitPitch(initialPitch);
	}

	/**
	 * Limits yaw (degrees) from now on; a range of 360 or more is a full circle that yaw wraps
	 * around, e.g. -1194 becomes -114 within -180..180.
	 */
	public void setYawRange(float min, float max) {
		minYaw = min;
		maxYaw = max;
		yaw = limitYaw(yaw);
		initialYaw = limitYaw(initialYaw);
	}

	/**
	 * Looks at the given direction now and on reset.
	 */
	public void setInitialLookAt(float pitch, float yaw) {
		initialPitch = this.pitch = limitPitch(pitch);
		initialYaw = this.yaw = limitYaw(yaw);
	}

	void lookAt(float pitch, float yaw) {
		this.pitch = limitPitch(pitch);
		this.yaw = limitYaw(yaw);
	}

	void reset() {
		pitch = initialPitch;
		yaw = initialYaw;
	}

	/**
	 * The horizontal angle the view spans, in degrees.
	 */
	float getFov() {
		return fov;
	}

	void setFov(float fov) {
		this.fov = Math.max(MIN_FOV, Math.min(MAX_FOV, fov));
	}

	private float limitPitch(float value) {
		return Math.max(minPitch, Math.min(maxPitch, value));
	}

	private float limitYaw(float value) {
		float span = maxYaw - minYaw;
		if (span >= 360f) {
			return minYaw + (((value - minYaw) % 360f) + 360f) % 360f;
		}
		return Math.max(minYaw, Math.min(maxYaw, value));
	}
}
