/*
 * Callbacks for one image load: start, error text, progress as a float, and completion with the
 * bitmap, local file path and URL.
 */
package com.solraren.tibetandroid.frame.imageloader;

import android.graphics.Bitmap;

/**
 * @className: ImageLoadingListener 
 */
public interface ImageLoadingListener {
	public void onLoadingStarted();

	public void onLoadingError(String err);
	
	public void onLoadingProgress(float progress);

	public void onLoadingComplete(Bitmap bitmap,String localPath,String url);

}
