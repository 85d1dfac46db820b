/*
 * Produces a cheap blurred picture of what an activity currently shows. takeCurrBlur draws the
 * decor view into a bitmap an eighth of its size, then blur smooths that bitmap in place with
 * three pairs of sliding-window box passes over its packed ARGB pixels. Every failure, including
 * running out of memory, ends as a null result instead of an exception. getStatusBarHeight stands
 * apart, reading the system dimension and falling back to the visible window frame.
 */
package com.solraren.tibetandroid.frame.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * @className: FastBlur
 * @description: blurred snapshots of the current window, used as dialog backgrounds.
 */
public class FastBlur {

	/**
	 * The snapshot is shrunk by this factor before blurring; the view scales it back up.
	 */
	private static final int SCALE = 8;
	/**
	 * Radius in pixels of the small bitmap, so each window is 9 pixels wide; after scaling back
	 * up, that covers about 72 screen pixels.
	 */
	private static final int RADIUS = 4;

	/**
	 * @return the status bar height in pixels, 0 if unknown
	 */
	public static int getStatusBarHeight(Activity activity) {
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return activity.getResources().getDimensionPixelSize(resId);
		}
		Rect frame = new Rect();
		// Fallback: the top of the visible frame is where the status bar ends when it is shown.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	/**
	 * Draws the window's content into a small bitmap and blurs it.
	 *
	 * @return the blurred bitmap, or null if the window has no size yet or drawing failed
	 */
	public static Bitmap takeCurrBlur(Activity activity) {
		try {
			View decorView = activity.getWindow().getDecorView();
			// Integer division; e.g. a 1080x1920 decor gives a 135x240 bitmap, while a window
			// under 8 pixels in either direction gives 0 and null.
			int width = decorView.getWidth() / SCALE;
			int height = decorView.getHeight() / SCALE;
			if (width <= 0 || height <= 0) {
				return null;
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Scaling the canvas lets the full-size view draw itself into the small bitmap.
			canvas.scale(1f / SCALE, 1f / SCALE);
			decorView.draw(canvas);
			return blur(bitmap, RADIUS);
		} catch (Exception | OutOfMemoryError e) {
			LogUtil.logDebug(e);
			return null;
		}
	}

	/**
	 * Three box-blur passes in each direction, which is close to a Gaussian blur. Works on the
	 * given mutable bitmap and returns it.
	 */
	private static Bitmap blur(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] buffer = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			// The horizontal pass writes into buffer and the vertical pass writes back into
			// pixels, so pixels holds the result after every pair.
			boxBlur(pixels, buffer, w, h, radius, true);
			boxBlur(buffer, pixels, w, h, radius, false);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its neighbours within radius along one axis, clamping at the
	 * edges.
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		// Each channel sum is at most 255 × 9, so the int sums cannot overflow.
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, r = 0, g = 0, b = 0;
			// Primes the window centred on the first pixel; offsets before the start clamp to
			// pixel 0, which repeats the edge.
			for (int i = -radius; i <= radius; i++) {
				int p = in[index(line, clamp(i, length), w, horizontal)];
				// The unsigned shift keeps the alpha byte from sign-extending when the top bit is
				// set.
				a += p >>> 24;
				r += (p >> 16) & 0xFF;
				g += (p >> 8) & 0xFF;
				b += p & 0xFF;
			}
			for (int i = 0; i < length; i++) {
				// Writes the integer average of the current window, truncating the remainder.
				out[index(line, i, w, horizontal)] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8)
						| (b / window);
				// Slides the window one step: the pixel at i-radius leaves and the one at
				// i+radius+1 enters, both clamped; e.g. with length 135 and i = 134, index 139
				// clamps to 134.
				int pOut = in[index(line, clamp(i - radius, length), w, horizontal)];
				int pIn = in[index(line, clamp(i + radius + 1, length), w, horizontal)];
				a += (pIn >>> 24) - (pOut >>> 24);
				r += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
				g += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
				b += (pIn & 0xFF) - (pOut & 0xFF);
			}
		}
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		// Rows are stored one after another, so a vertical line steps by w.
		return horizontal ? line * w + i : i * w + line;
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
