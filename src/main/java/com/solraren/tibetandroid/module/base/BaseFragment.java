/*
 * Gives the app's fragments one fixed lifecycle: onCreateView inflates the subclass's layout, and
 * onViewCreated injects fields, registers the fragment with the shared TaskManager, then calls
 * initUI, initListener and initData in that order. onDestroyView undoes the registration, sets the
 * finished flag and dismisses any progress dialog, so isFinish() can guard callbacks that come
 * after the view is gone. Tasks go out through execuVolleyTask, which stamps each one with the
 * activity and this instance's identification before queueing it on VolleyManger. At most one
 * progress dialog and one no-network overlay exist at a time, because each new one replaces the
 * last.
 */
package com.solraren.tibetandroid.module.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.task.ITask;
import com.solraren.library.frame.task.IUIController;
import com.solraren.library.frame.task.TaskManager;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.view.CustomProgressDialog;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;

import java.util.HashMap;
import java.util.Map;

import roboguice.fragment.RoboFragment;

/**
 * Base of the app's fragments: inflates getLayoutResId(), registers with TaskManager while its
 * view exists and routes task results to refreshUI, like {@link BaseActivity}.
 */
public abstract class BaseFragment extends RoboFragment implements IUIController {

	/**
	 * Assigned in onViewCreated and read in onDestroyView, which follows it in the fragment
	 * lifecycle.
	 */
	private TaskManager taskManager = null;
	/**
	 * Non-null only while a dialog opened by showProgressDialog is showing; dismissProgressDialog
	 * resets it.
	 */
	protected CustomProgressDialog progressDialog = null;

	/**
	 * Request parameters; one map reused by the fragment's requests, cleared before each.
	 */
	protected Map<String, String> parms = new HashMap<String, String>();

	/**
	 * True once the view was destroyed.
	 */
	private boolean isFinish = false;

	/**
	 * The overlay now covering a container, or null; showWifiDisConnView removes the old one
	 * before making another, so there is never more than one.
	 */
	private BaseActivity.WifiDisConnView wifiDisConnView;

	/**
	 * Layout inflated as the fragment's view.
	 */
	protected abstract int getLayoutResId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(getLayoutResId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// super injects the @InjectView fields, so they are set before initUI.
		super.onViewCreated(view, savedInstanceState);
		// Reset because a fragment on the back stack can lose its view and get a new one while the
		// instance lives on, and onDestroyView set the flag.
		isFinish = false;
		BaseActivity.injectGuiceFields(this, BaseFragment.class);
		taskManager = TaskManager.getInstance();
		// Registration comes before the init hooks, so a task queued from initData is sent while
		// this controller is registered.
		taskManager.registerUIController(this);
		// Views first, then the listeners on them, then the data that fills them; all three get
		// the same saved state.
		initUI(savedInstanceState);
		initListener(savedInstanceState);
		initData(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated; results that arrive later are dropped.
		isFinish = true;
		taskManager.unRegisterUIController(this);
		// The dialog belongs to the activity, so it is closed here or it would outlive the
		// fragment's view.
		dismissProgressDialog();
		// Dropping the reference means a recreated view starts with no overlay, and
		// showWifiDisConnView won't compare against a container from the old tree.
		wifiDisConnView = null;
	}

	/**
	 * True once the view was destroyed or the fragment is no longer attached.
	 */
	public boolean isFinish() {
		// The activity check makes this true before attach as well, so async callbacks need to
		// test only this method.
		return isFinish || getActivity() == null;
	}

	public void initUI(Bundle savedInstanceState) {

	}

	public void initListener(Bundle savedInstanceState) {

	}

	public void initData(Bundle savedInstanceState) {

	}

	/**
	 * Empty by default, so a subclass that queues tasks must override it to see their results.
	 */
	public void refreshUI(int what, MSG obj) {

	}

	/**
	 * identityHashCode is fixed for the life of the instance, so a tag given before the view is
	 * recreated still matches afterwards.
	 */
	@Override
	public String getIdentification() {
		// Class name plus this instance's hash, used to tag every task this fragment queues.
		// Fragment.toString() is not used, as it changes when the fragment is re-added.
		return getClass().toString() + "@" + Integer.toHexString(System.identityHashCode(this));
	}

	/**
	 * Shows the progress dialog, replacing one already shown.
	 */
	protected void showProgressDialog(String text, boolean cancelable) {
		// Dismissing first means a second call never leaves an earlier dialog open with no
		// reference to close it.
		dismissProgressDialog();
		// Built on getActivity(), so call this only while the fragment is attached.
		progressDialog = CustomProgressDialog.show(getActivity(), text, cancelable,
				R.layout.progress_dialog, R.style.FullScreenDialogStyle);
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.disappear();
			// Nulled so a repeated dismiss does nothing, for example from onDestroyView after the
			// subclass already dismissed.
			progressDialog = null;
		}
	}

	/**
	 * Covers container with the no-network view, whose reload button calls reloadRequest().
	 * Calling it again for the same container does nothing.
	 */
	protected void showWifiDisConnView(ViewGroup container) {
		if (wifiDisConnView != null) {
			if (wifiDisConnView.container == container) {
				return;
			}
			// The container is different, so the old overlay is removed before the new one is
			// built.
			hidenWifiDissConnVIew();
		}
		wifiDisConnView = new BaseActivity.WifiDisConnView(LayoutInflater.from(getActivity()),
				container, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The overlay is not removed on click; it stays until the subclass calls
						// hidenWifiDissConnVIew.
						reloadRequest();
					}
				});
	}

	/**
	 * Removes the no-network view; does nothing when none is shown.
	 */
	protected void hidenWifiDissConnVIew() {
		if (wifiDisConnView != null) {
			wifiDisConnView.remove();
			wifiDisConnView = null;
		}
	}

	/**
	 * Called by the no-network view's reload button; subclasses send their request again.
	 */
	protected void reloadRequest() {

	}

	/**
	 * 异步处理任务（交给volley执行），避免ui主线程阻塞
	 * 
	 * @param task
	 */
	protected void execuVolleyTask(ITask task) {
		// A null task is ignored with no error.
		if (task != null) {
			// getActivity() is null once the fragment is detached, and the task then gets a null
			// context.
			task.setContext(getActivity());
			// Tags the task with getIdentification(), so it can be traced back to this fragment
			// instance.
			task.setmIdentification(getIdentification());
			VolleyManger.getInstance().addTask(task);
		}
	}
}
