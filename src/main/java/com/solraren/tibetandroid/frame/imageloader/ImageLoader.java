/*
 * Loads images for ImageViews through a memory cache, a disk cache and the network. displayImage
 * builds a key from the URL and the thumbnail size, then tags the view with it. It shows a memory
 * hit at once; otherwise it shows the stub and queues load() on a pool of three threads. load()
 * prefers a saved thumbnail. Otherwise it downloads the full image once into the disk cache,
 * decodes it scaled down (to the screen size, or cropped to the thumbnail size), may save the
 * thumbnail, and stores the bitmap in memory. The result is posted to the main thread, and a view
 * only gets the bitmap if its tag still holds the same key. Files are written through temporary
 * files that are renamed into place.
 */
package com.solraren.tibetandroid.frame.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.solraren.tibetandroid.frame.util.FileUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @className: ImageLoader
 * @description: loads images from the network into a disk cache (HLConstants.CACHE_IMG, one file
 *               per URL named by its hashCode) and a small memory cache, and shows them on an
 *               ImageView. Listener callbacks run on the UI thread.
 */
public class ImageLoader {

	/**
	 * At most three downloads or decodes run at once; further requests wait in the pool's queue.
	 */
	private static final int THREAD_COUNT = 3;
	/**
	 * Both timeouts are in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Reports download progress from 0 to 100, on the downloading thread.
	 */
	public interface OnProgressListener {
		void onProgress(float progress);
	}

	private static ImageLoader instance;

	private final LruCache<String, Bitmap> memoryCache;
	/**
	 * Created on first use and again after stop().
	 */
	private ExecutorService executor;
	/**
	 * Images without a thumbnail size are decoded no smaller than this, to save memory.
	 */
	private final int maxWidth, maxHeight;

	private ImageLoader(Context context) {
		// The cache is capped at one eighth of the maximum heap, in bytes; for example, a 256 MB
		// heap gives 32 MB. Taking the minimum with Integer.MAX_VALUE keeps the cast from
		// overflowing.
		int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entries are weighed in bytes so that they match the byte cap above.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Keeping both bounds at least 1 matters because decodeScaled's halving loop would never
		// stop for a requested side of 0.
		maxWidth = Math.max(dm.widthPixels, 1);
		maxHeight = Math.max(dm.heightPixels, 1);
	}

	/**
	 * The context is only read for the screen size when the loader is first made.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * The disk cache file of an image: its URL's hashCode inside dir, which is created if missing.
	 */
	public static File getLocalImageFile(String url, String dir) {
		// The name depends only on the URL, so full images with and without thumbnails share one
		// file.
		return new File(FileUtil.getDirectory(dir), String.valueOf(url.hashCode()));
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, null, null);
	}

	public void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		displayImage(url, imageView, options, null);
	}

	public void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
		displayImage(url, imageView, null, listener);
	}

	/**
	 * Shows the image from memory at once, or loads it in the background.
	 *
	 * @param imageView may be null to only fill the caches
	 * @param options null means DisplayImageOptions.createSimple()
	 * @param listener may be null; onLoadingComplete gets the bitmap, the local file path (null
	 *            when the file is not kept) and the URL
	 */
	public void displayImage(final String url, final ImageView imageView, DisplayImageOptions options,
			final ImageLoadingListener listener) {
		final DisplayImageOptions opts = options == null ? DisplayImageOptions.createSimple() : options;
		if (url == null || url.length() == 0) {
			if (listener != null) {
				listener.onLoadingError("empty url");
			}
			return;
		}
		// A thumbnail request and a full request for one URL get different keys, so they neither
		// share a memory entry nor override each other on a view.
		final String key = memoryKey(url, opts);
		// A reused view keeps only its latest request; older results are not set on it.
		if (imageView != null) {
			imageView.setTag(HLConstants.TAG_KEY, key);
		}
		if (listener != null) {
			listener.onLoadingStarted();
		}

		// With cacheInMemory off, the memory cache is not even read, so every such call goes
		// through load().
		Bitmap cached = opts.isCacheInMemory() ? memoryCache.get(key) : null;
		if (cached != null) {
			if (imageView != null) {
				imageView.setImageBitmap(cached);
			}
			if (listener != null) {
				// The path is whatever file exists at this moment, so it is null when no file was
				// kept.
				File file = localFile(url, opts);
				listener.onLoadingComplete(cached, file.exists() ? file.getAbsolutePath() : null, url);
			}
			return;
		}
		// The stub is shown only on a miss, so a memory hit never flickers.
		if (imageView != null && opts.isShowStubImage()) {
			imageView.setImageResource(opts.getStubImage());
		}
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				load(url, key, imageView, opts, listener);
			}
		});
	}

	/**
	 * Downloads the URL into file, replacing it. The data goes to a temporary file of its own
	 * first, so file only exists once complete, even with two downloads of one URL at a time.
	 *
	 * @param progressListener may be null
	 */
	public static void saveImageFromUrl(URL url, File file, OnProgressListener progressListener) throws Exception {
		// The temporary file gets a unique name in file's directory, so concurrent downloads of
		// one URL never write into the same file.
		File tmpFile = createTempFile(file);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any code other than 200 is treated as a failure.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			// getContentLength() returns -1 when the length is unknown; progress is then never
			// reported.
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				done += count;
				if (progressListener != null && total > 0) {
					// For example, 8192 of 50000 bytes gives 16. A call is made only when the
					// whole percent changes, and the value is capped at 100 in case more bytes
					// arrive than were announced.
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						progressListener.onProgress(Math.min(percent, 100));
					}
				}
			}
			// The stream is closed before the rename so every byte is written first; setting it to
			// null stops the finally block from closing it again.
			out.close();
			out = null;
			if (!replace(tmpFile, file)) {
				throw new IOException("Cannot write " + file);
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
			conn.disconnect();
			// After a successful rename the temporary file is gone. On any failure, the partial
			// file is removed here.
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
		}
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	/**
	 * Drops queued loads and interrupts running ones. A later displayImage starts new threads.
	 */
	public synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * This shares the lock with stop(), so a call after stop() gets a fresh pool.
	 */
	private synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(THREAD_COUNT);
		}
		return executor;
	}

	/**
	 * Runs on a pool thread: disk cache or download, decode, then hand over to the UI thread.
	 */
	private void load(final String url, final String key, final ImageView imageView, DisplayImageOptions opts,
			final ImageLoadingListener listener) {
		try {
			boolean thumb = hasThumbSize(opts);
			// A thumbnail file is kept only when both a thumbnail size and a thumbnail directory
			// are set.
			File thumbFile = thumb && opts.getCacheThumDir() != null
					? new File(opts.getCacheThumDir(), String.valueOf(url.hashCode())) : null;
			File file = getLocalImageFile(url, HLConstants.CACHE_IMG);
			String localPath = null;
			Bitmap bitmap = null;

			if (thumbFile != null && thumbFile.exists()) {
				bitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
				if (bitmap == null) {
					// A thumbnail that will not decode is deleted and rebuilt from the full image
					// below.
					thumbFile.delete();
				} else {
					localPath = thumbFile.getAbsolutePath();
				}
			}
			if (bitmap == null) {
				boolean downloaded = false;
				// An existing full file is reused whatever cacheOnDisc says.
				if (!file.exists()) {
					// Progress arrives on the pool thread and is posted to the main thread, at
					// most once per percent.
					saveImageFromUrl(new URL(url), file, listener == null ? null : new OnProgressListener() {
						@Override
						public void onProgress(final float progress) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onLoadingProgress(progress);
								}
							});
						}
					});
					downloaded = true;
				}
				if (thumb) {
					// The image is decoded no smaller than the thumbnail and then cropped. For
					// example, 1600x1200 for 200x200 decodes with sample 4 to 400x300, because
					// sample 8 would make the height 150.
					bitmap = decodeScaled(file, opts.getThumWidth(), opts.getThumHeight());
					if (bitmap != null) {
						bitmap = cropTo(bitmap, opts.getThumWidth(), opts.getThumHeight());
					}
				} else {
					bitmap = decodeScaled(file, maxWidth, maxHeight);
				}
				if (bitmap == null) {
					// Not an image; drop it so the next request downloads again.
					file.delete();
					throw new IOException("Cannot decode image " + url);
				}
				localPath = file.getAbsolutePath();
				if (thumbFile != null) {
					// If saving fails, this only logs, and localPath stays the full file because
					// the thumbnail does not exist.
					saveBitmap(bitmap, thumbFile);
					if (thumbFile.exists()) {
						localPath = thumbFile.getAbsolutePath();
					}
				}
				// Without cacheOnDisc a file downloaded for this call is not kept.
				if (downloaded && !opts.isCacheOnDisc()) {
					file.delete();
					if (localPath.equals(file.getAbsolutePath())) {
						localPath = null;
					}
				}
			}
			if (opts.isCacheInMemory()) {
				memoryCache.put(key, bitmap);
			}

			final Bitmap result = bitmap;
			final String resultPath = localPath;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The tag check drops results for a view that has since been given another
					// request.
					if (imageView != null && key.equals(imageView.getTag(HLConstants.TAG_KEY))) {
						imageView.setImageBitmap(result);
					}
					if (listener != null) {
						listener.onLoadingComplete(result, resultPath, url);
					}
				}
			});
		} catch (final Exception | OutOfMemoryError e) {
			LogUtil.logDebug("Image load failed " + url, e);
			if (listener != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// getMessage() may be null, which is passed on as "null".
						listener.onLoadingError(String.valueOf(e.getMessage()));
					}
				});
			}
		}
	}

	/**
	 * The file of a memory hit that onLoadingComplete reports: the thumbnail when one is made.
	 */
	private static File localFile(String url, DisplayImageOptions opts) {
		// This makes the same choice as load() does for its thumbnail file, so a memory hit
		// reports the path load() wrote.
		if (hasThumbSize(opts) && opts.getCacheThumDir() != null) {
			return new File(opts.getCacheThumDir(), String.valueOf(url.hashCode()));
		}
		return getLocalImageFile(url, HLConstants.CACHE_IMG);
	}

	private static boolean hasThumbSize(DisplayImageOptions opts) {
		return opts.getThumWidth() > 0 && opts.getThumHeight() > 0;
	}

	/**
	 * Thumbnails are cached apart from full images of the same URL.
	 */
	private static String memoryKey(String url, DisplayImageOptions opts) {
		// For example, a 200x150 thumbnail of url gets the key url + "_200x150".
		return hasThumbSize(opts) ? url + "_" + opts.getThumWidth() + "x" + opts.getThumHeight() : url;
	}

	/**
	 * Decodes with the largest power-of-two reduction that keeps both sides at least the
	 * requested size.
	 */
	private static Bitmap decodeScaled(File file, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// The bounds pass decodes no pixels. A file that is not an image yields no size, so this
		// returns null and the caller deletes the file.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample doubles only while both halved sides stay at or above the request. For
		// example, 4000x3000 for 1080x1920 stays at 1, because 3000 / 2 = 1500 is below 1920.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Crops the centre to the width:height ratio and shrinks it to width x height. A smaller
	 * image is only cropped, never enlarged.
	 */
	private static Bitmap cropTo(Bitmap bitmap, int width, int height) {
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		// The larger ratio makes the crop cover the whole target. For example, 400x300 to 200x200
		// gives a scale of 0.667 and a centred 300x300 crop at (50, 0), drawn at 200x200. A 100x50
		// image gives a scale of 4, so a 50x50 crop is taken without scaling.
		float scale = Math.max((float) width / bw, (float) height / bh);
		int cropWidth = Math.max(1, Math.min(bw, Math.round(width / scale)));
		int cropHeight = Math.max(1, Math.min(bh, Math.round(height / scale)));
		Matrix matrix = new Matrix();
		if (scale < 1) {
			matrix.postScale(scale, scale);
		}
		Bitmap result = Bitmap.createBitmap(bitmap, (bw - cropWidth) / 2, (bh - cropHeight) / 2, cropWidth, cropHeight,
				matrix, true);
		// createBitmap can return the source itself when nothing changes, and recycling it then
		// would break the result.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * Writes a thumbnail: PNG when it has transparency, JPEG otherwise. A failure only logs.
	 */
	private static void saveBitmap(Bitmap bitmap, File file) {
		OutputStream out = null;
		File tmpFile = null;
		try {
			tmpFile = createTempFile(file);
			out = new FileOutputStream(tmpFile);
			if (bitmap.hasAlpha()) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			out.close();
			out = null;
			// A failed rename is not reported. The temporary file is deleted below and the
			// thumbnail is simply missing, which load() checks with exists().
			replace(tmpFile, file);
		} catch (Exception e) {
			LogUtil.logDebug(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
			if (tmpFile != null && tmpFile.exists()) {
				tmpFile.delete();
			}
		}
	}

	/**
	 * A new empty file beside target, creating the directory if needed.
	 */
	private static File createTempFile(File target) throws IOException {
		// getAbsoluteFile() gives a bare file name a parent directory to work with.
		File dir = target.getAbsoluteFile().getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The fixed "img" prefix meets createTempFile's minimum prefix length of three characters.
		return File.createTempFile("img" + target.getName(), ".tmp", dir);
	}

	/**
	 * Moves from onto to, replacing to.
	 */
	private static boolean replace(File from, File to) {
		// When the first rename fails, for instance because the platform will not overwrite an
		// existing file, to is deleted and the rename is tried once more.
		if (from.renameTo(to)) {
			return true;
		}
		to.delete();
		return from.renameTo(to);
	}

	private static void runOnUiThread(Runnable runnable) {
		// Callbacks are always run later on the main thread, even when this is called from the
		// main thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
