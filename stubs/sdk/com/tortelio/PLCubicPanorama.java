// Stand-in for the panorama viewer library (a renderer that can't be had here): a cube panorama,
// one texture per face, its hotspots and its camera.
package com.tortelio;

import com.tortelio.enumeration.PLCubeFaceOrientation;
import com.tortelio.hotspots.PLHotspot;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PLCubicPanorama {

	private final PLCamera camera = new PLCamera();
	/** By face, in the order of PLCubeFaceOrientation; null where no texture was set. */
	private final PLTexture[] textures = new PLTexture[6];
	/** Filled from a loading thread while the surface reads it. */
	private final List<PLHotspot> hotspots = new CopyOnWriteArrayList<PLHotspot>();

	public PLCamera getCurrentCamera() {
		return camera;
	}

	/**
	 * The six faces' textures, front, back, left, right, up, down.
	 */
	public PLTexture[] getTextures() {
		return textures;
	}

	/**
	 * Puts the texture on a face, in place of the one it had.
	 */
	public void setTexture(PLTexture texture, PLCubeFaceOrientation face) {
		textures[face.ordinal()] = texture;
	}

	public void addHotspot(PLHotspot hotspot) {
		hotspots.add(hotspot);
	}

	List<PLHotspot> getHotspots() {
		return hotspots;
	}

	/**
	 * Releases every texture (they stay on their faces, recycled) and drops the hotspots.
	 */
	void clear() {
		for (PLTexture texture : textures) {
			if (texture != null) {
				texture.recycle();
			}
		}
		hotspots.clear();
	}
}
