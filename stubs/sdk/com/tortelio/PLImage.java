// Stand-in for the panorama viewer library (a renderer that can't be had here): an image, over an
// Android Bitmap.
package com.tortelio;

import android.graphics.Bitmap;

public class PLImage {

	private final Bitmap bitmap;

	public PLImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	boolean isRecycled() {
		return bitmap.isRecycled();
	}

	void recycle() {
		bitmap.recycle();
	}
}
