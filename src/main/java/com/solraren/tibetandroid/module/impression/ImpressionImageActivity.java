/*
 * Shows one remote image full screen in a zoomable view and closes on a single tap. The URL
 * arrives as an Intent extra set by startActivity. initData loads it through Universal Image
 * Loader while the progress callbacks drive a percentage bar. onDestroy recycles the shown bitmap
 * and detaches it from the view.
 */
package com.solraren.tibetandroid.module.impression;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.solraren.library.frame.view.imageviewzoom.ImageViewTouch;
import com.solraren.library.frame.view.imageviewzoom.ImageViewTouchBase;
import com.solraren.library.frame.view.imageviewzoom.graphics.FastBitmapDrawable;
import com.solraren.tibetandroid.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.solraren.tibetandroid.module.base.BaseActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * 西藏印象-查看图片
 * 
 */
@ContentView(R.layout.activity_impression_image)
public class ImpressionImageActivity extends BaseActivity {

	private static final String INTENT_NAME_IMAGE_URL = "imageurl";

	@InjectView(R.id.impression_imageview_image)
	private ImageViewTouch mImageViewImage;

	@InjectView(R.id.progressBar)
	private ProgressBar mProgressBar;

	/**
	 * Optional extra, so it can be null; initData then starts no load and the view stays empty.
	 */
	@InjectExtra(value = INTENT_NAME_IMAGE_URL, optional = true)
	private String mImageUrl;

	public static void startActivity(Context context, String imageUrl) {
		Intent intent = new Intent(context, ImpressionImageActivity.class);
		intent.putExtra(INTENT_NAME_IMAGE_URL, imageUrl);
		context.startActivity(intent);
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		mImageViewImage.setDisplayType(ImageViewTouchBase.DisplayType.NONE);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (mImageUrl != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Caches the download on disk and applies EXIF rotation. RGB_565 stores 2 bytes per
			// pixel instead of 4, halving bitmap memory at the cost of alpha.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader.displayImage(mImageUrl, mImageViewImage, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					mProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					mProgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					mProgressBar.setVisibility(View.GONE);
					// The decoded bitmap is also set directly on the zoom view, which onDestroy
					// later expects to hold a FastBitmapDrawable.
					mImageViewImage.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					mProgressBar.setVisibility(View.GONE);
				}
			}, new ImageLoadingProgressListener() {

				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// Converts bytes read to a whole percent, e.g. current 512 of total 2048 gives
					// round(25.0) = 25.
					mProgressBar.setProgress(Math.round(100.0f * current / total));
				}
			});
		}
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		mImageViewImage.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

			@Override
			public void onSingleTapConfirmed() {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The cast expects the view's drawable to be a FastBitmapDrawable or null.
		FastBitmapDrawable drawable = (FastBitmapDrawable) mImageViewImage.getDrawable();
		// The isRecycled check keeps a bitmap from being recycled twice.
		if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
			drawable.getBitmap().recycle();
		}
		// Detaches the drawable so the view no longer draws the recycled bitmap.
		mImageViewImage.setImageDrawable(null);
		super.onDestroy();
	}
}
