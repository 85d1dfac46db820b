/*
 * A BitmapDrawable whose reported size is the bitmap's pixel size, so the zoom view fits the image
 * pixel for pixel.
 */
package com.solraren.library.frame.view.imageviewzoom.graphics;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable whose size is the bitmap's size in pixels, drawn with filtering.
 */
public class FastBitmapDrawable extends BitmapDrawable {

	public FastBitmapDrawable(Bitmap bitmap) {
		super(null, bitmap);
		setFilterBitmap(true);
	}

	@Override
	public int getIntrinsicWidth() {
		// With no bitmap this reports -1, and ImageViewTouchBase then leaves its base matrix as
		// identity.
		return getBitmap() == null ? -1 : getBitmap().getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return getBitmap() == null ? -1 : getBitmap().getHeight();
	}
}
