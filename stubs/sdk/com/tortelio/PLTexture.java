// Stand-in for the panorama viewer library (a renderer that can't be had here): a texture made of
// an image; released when its panorama is cleared.
package com.tortelio;

public class PLTexture {

	private final PLImage image;

	public PLTexture(PLImage image) {
		this.image = image;
	}

	/**
	 * True once the texture's image has been released.
	 */
	public boolean isRecycled() {
		return image.isRecycled();
	}

	void recycle() {
		image.recycle();
	}
}
