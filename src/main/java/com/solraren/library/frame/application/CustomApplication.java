/*
 * Keeps the one live Application object in a static field and owns a main-looper Handler that
 * unpacks result messages and passes them to TaskManager.dispatch, so a result sent from any
 * thread reaches its controller on the UI thread.
 */
package com.solraren.library.frame.application;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.task.TaskManager;

/**
 * Base application: keeps the live instance and a main-thread Handler that routes task results
 * to the registered controllers.
 */
public class CustomApplication extends Application {

	private static CustomApplication instance;

	/**
	 * Main-looper Handler; a message's data holds "taskId", "identification" and "result".
	 */
	protected Handler mHandler = new ResultHandler();

	public CustomApplication() {
		// Set by the constructor, so getInstance returns null until Android creates the
		// application.
		instance = this;
	}

	public static CustomApplication getInstance() {
		return instance;
	}

	/**
	 * Hands each result message to TaskManager.dispatch.
	 */
	private static class ResultHandler extends Handler {

		ResultHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// A missing "taskId" reads as 0.
			int taskId = data.getInt("taskId");
			String identification = data.getString("identification");
			MSG result = (MSG) data.getSerializable("result");
			TaskManager.getInstance().dispatch(identification, taskId, result);
		}
	}
}
