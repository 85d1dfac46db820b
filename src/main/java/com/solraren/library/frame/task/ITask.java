/*
 * Base for work queued with TaskManager: a subclass implements doTask, and the caller sets the
 * identification, plus a context if needed, before queuing. When the result arrives, TaskManager
 * reads getmIdentification and taskId to route the MSG back to the matching controller.
 */
package com.solraren.library.frame.task;

import android.content.Context;
import android.os.Handler;

import com.solraren.library.frame.pojo.MSG;

import java.util.Map;

/**
 * A unit of work whose result goes back to the controller named by its identification.
 */
public abstract class ITask {

	/**
	 * Passed back as the first argument of refreshUI.
	 */
	protected int taskId;

	protected Map<String, String> params;

	/**
	 * Set by the screen that queues the task; may be null.
	 */
	protected Context context;

	/**
	 * Identification of the controller that receives the result.
	 */
	private String mIdentification;

	public ITask(int taskId) {
		// params stays null with this constructor, so subclasses that read it must allow for that.
		this(taskId, null);
	}

	public ITask(int taskId, Map<String, String> params) {
		this.taskId = taskId;
		this.params = params;
	}

	/**
	 * Does the work and returns its result; run off the UI thread by TaskManager.
	 */
	public abstract MSG doTask();

	/**
	 * Form used by tasks that deliver their result later through handler; by default the same as
	 * {@link #doTask()}.
	 */
	public MSG doTask(Handler handler) {
		return doTask();
	}

	public int getTaskId() {
		return taskId;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Must equal the target controller's getIdentification; if it is left null,
	 * TaskManager.dispatch drops the result.
	 */
	public void setmIdentification(String identification) {
		this.mIdentification = identification;
	}

	public String getmIdentification() {
		return mIdentification;
	}
}
