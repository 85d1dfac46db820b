package com.solraren.library.frame.task;

import com.solraren.library.frame.pojo.MSG;

/**
 * A screen that receives task results; registered with {@link TaskManager}.
 */
public interface IUIController {

	/**
	 * Called on the UI thread with the result of the task taskId.
	 */
	void refreshUI(int taskId, MSG msg);

	/**
	 * Key that tasks carry to find this controller again; unique per instance.
	 */
	String getIdentification();
}
