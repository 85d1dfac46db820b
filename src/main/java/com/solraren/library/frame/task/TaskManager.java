/*
 * Keeps the registered IUIControllers and a pool of worker threads. addTask runs a task's doTask
 * on a worker and posts the MSG back to the main thread. dispatch then finds the controller whose
 * getIdentification equals the task's identification and calls its refreshUI. CustomApplication's
 * handler also feeds results into dispatch.
 */
package com.solraren.library.frame.task;

import android.os.Handler;
import android.os.Looper;

import com.solraren.library.frame.pojo.MSG;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the UI thread and hands each result to the registered controller.
 */
public class TaskManager {

	private static TaskManager instance;

	/**
	 * Registered controllers; read on the UI thread while others may change it.
	 */
	private final List<IUIController> controllers = new CopyOnWriteArrayList<IUIController>();

	/**
	 * At most three tasks run at once; further tasks wait in the executor's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private TaskManager() {
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public void registerUIController(IUIController controller) {
		// contains uses equals, so an equal controller is added only once.
		if (controller != null && !controllers.contains(controller)) {
			controllers.add(controller);
		}
	}

	public void unRegisterUIController(IUIController controller) {
		controllers.remove(controller);
	}

	/**
	 * Runs task.doTask() on a worker thread; the result is dispatched once on the UI thread.
	 */
	public void addTask(final ITask task) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				final MSG msg = task.doTask();
				// Posting to the main looper makes dispatch and refreshUI run on the UI thread,
				// whichever worker ran the task.
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						// The identification is read when the result arrives, not when the task
						// was queued, so a change made in between is used.
						dispatch(task.getmIdentification(), task.taskId, msg);
					}
				});
			}
		});
	}

	/**
	 * Calls refreshUI on the controller whose identification matches; the result is dropped when
	 * none is registered. Call on the UI thread.
	 */
	public void dispatch(String identification, int taskId, MSG msg) {
		if (identification == null) {
			return;
		}
		for (IUIController controller : controllers) {
			if (identification.equals(controller.getIdentification())) {
				controller.refreshUI(taskId, msg);
				return;
			}
		}
	}
}
