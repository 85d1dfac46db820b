/*
 * Sends debug messages and throwables to Android's log under one tag, and only in debug builds.
 */
package com.solraren.tibetandroid.frame.util;

import android.util.Log;

import com.solraren.tibetandroid.BuildConfig;

/**
 * @className: LogUtil
 * @description: debug logging; silent when BuildConfig.DEBUG is false.
 */
public class LogUtil {

	private static final String TAG = "tibetandroid";

	public static void logDebug(String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into "null" instead of passing null to Log.
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void logDebug(String msg, Throwable tr) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, String.valueOf(msg), tr);
		}
	}

	public static void logDebug(Throwable tr) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, String.valueOf(tr), tr);
		}
	}
}
