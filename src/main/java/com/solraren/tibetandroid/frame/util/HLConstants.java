/*
 * Holds app-wide values: screen metrics and a device id filled in at run time, a first-start flag,
 * cache paths on external storage, and a view tag key. The run-time fields are plain mutable
 * statics with no synchronization. They read as 0, null or true until set, so readers must run
 * after startup has filled them.
 */
package com.solraren.tibetandroid.frame.util;

import android.os.Environment;

import com.solraren.tibetandroid.R;

/**
 * @className: HLConstants
 * @description: app-wide values; the screen metrics are filled in by HLApplication at startup.
 */
public final class HLConstants {

	/**
	 * A compile-time constant, so DBHelper can read it in its static initializer.
	 */
	public static final String PACKAGE_NAME = "com.solraren.tibetandroid";

	/**
	 * Display metrics, set once in HLApplication.onCreate.
	 */
	public static int WIDTHPIXELS;
	public static int HEIGHTPIXELS;
	public static int DENSITYDPI;
	public static float DENSITY;

	/**
	 * Default display size, set once in HLApplication.onCreate.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	/**
	 * Set by MainActivity; sent as device_id with route requests.
	 */
	public static String deviceId;

	/**
	 * True until GuideActivity has read or cleared the stored first-start flag.
	 */
	public static boolean isFirstStart = true;

	/**
	 * Cache root on external storage. Every directory below ends in "/" so names can be appended.
	 */
	public static final String CACHE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/tibetandroid/";
	/**
	 * Downloaded images, one file per URL named by the URL's hashCode.
	 */
	public static final String CACHE_IMG = CACHE_ROOT + "img/";
	/**
	 * Scaled-down copies of images, named like CACHE_IMG.
	 */
	public static final String CACHE_IMG_THUMB = CACHE_ROOT + "img_thumb/";
	/**
	 * Serialized route list.
	 */
	public static final String CACHE_DRIVE_ROAD_FILE_PATH = CACHE_ROOT + "data/drive_road";
	/**
	 * Serialized panorama list of one route; format it with the route id.
	 */
	public static final String CACHE_DRIVE_ROAD_PANO_FILE_PATH = CACHE_ROOT + "data/drive_road_pano_%s";

	/**
	 * Key for View.setTag(int, Object). Android needs an app resource id here, so an otherwise
	 * unused id is borrowed.
	 */
	public static final int TAG_KEY = R.id.testView;

	/**
	 * The private constructor prevents instances.
	 */
	private HLConstants() {
	}
}
