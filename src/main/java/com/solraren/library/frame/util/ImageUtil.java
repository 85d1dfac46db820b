/*
 * Decodes images downsampled toward a requested size, turns bitmaps into PNG bytes, and releases
 * the bitmap behind an ImageView.
 */
package com.solraren.library.frame.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

	/**
	 * Decodes the file at path, subsampled by a power of two while it stays at least
	 * width x height; null if it cannot be decoded.
	 */
	public static Bitmap getSmallBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		// E.g. for a 4000x3000 file and a 1000x700 request, 2000x1500 and 1000x750 both fit but
		// 500x375 does not, so inSampleSize ends at 4.
		while (options.outWidth / (inSampleSize * 2) >= width
				&& options.outHeight / (inSampleSize * 2) >= height) {
			inSampleSize *= 2;
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Compresses bitmap as PNG.
	 */
	public static byte[] BitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Clears the image of imageView and recycles its bitmap, if it shows one.
	 */
	public static void recycleImageViewBitmap(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// The drawable is detached first, so the view never draws the recycled bitmap.
			imageView.setImageDrawable(null);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
