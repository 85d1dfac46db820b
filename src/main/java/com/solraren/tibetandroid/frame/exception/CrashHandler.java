/*
 * Logs every uncaught exception and then passes it on to the handler that was the default before
 * init(). The single instance is made lazily, and init() must run before it takes effect.
 */
package com.solraren.tibetandroid.frame.exception;

import android.content.Context;
import android.util.Log;

/**
 * @className: CrashHandler
 * @description: logs uncaught exceptions, then hands them to the handler that was set before, so
 *               the system still ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	/**
	 * This is created on first getInstance() under the class lock.
	 */
	private static CrashHandler instance;

	/**
	 * The default handler found by init; null if there was none.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler as the default one. Calling it again keeps the first previous handler.
	 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init() would store this handler as the previous one, and
		// uncaughtException would then call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
		// If there was no previous handler, the exception is only logged and the throwing thread
		// then ends.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
