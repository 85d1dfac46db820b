/*
 * Gives every screen one fixed startup order. The final onCreate sets preferences and @InjectGuice
 * fields, registers with TaskManager, and then calls initUI, initListener and initData in that
 * order. Subclasses run work with execuTask, which goes to TaskManager, or with execuVolleyTask,
 * which goes to VolleyManger; both stamp the task with this activity and its identification so
 * that results reach refreshUI. isFinish, the progress dialog and the no-network view are
 * per-activity state, cleaned up by finish and onDestroy.
 */
package com.solraren.tibetandroid.module.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dk.animation.SwitchAnimationUtil;
import com.solraren.library.frame.annotation.InjectGuice;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.task.ITask;
import com.solraren.library.frame.task.IUIController;
import com.solraren.library.frame.task.TaskManager;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.view.CustomProgressDialog;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base of the app's screens: registers with TaskManager, runs tasks and routes their results to
 * refreshUI, and offers the shared progress dialog, fragment and no-network helpers.
 */
public class BaseActivity extends RoboFragmentActivity implements IUIController {

	private TaskManager taskManager = null;
	/**
	 * Fetched with the no-argument getInstance, so it is null unless
	 * VolleyManger.getInstance(Context, Handler) ran earlier, and execuVolleyTask depends on that.
	 */
	private VolleyManger volleyManger = null;
	protected CustomProgressDialog progressDialog = null;

	/**
	 * Request parameters; one map reused by the screen's requests, cleared before each.
	 */
	protected Map<String, String> parms = new HashMap<String, String>();

	/**
	 * The app's default shared preferences.
	 */
	protected SharedPreferences preferences;

	/**
	 * True once finish() was called or the activity was destroyed.
	 */
	protected boolean isFinish = false;

	/**
	 * Set by showSwitchAnim; null until the switch animation has run.
	 */
	protected SwitchAnimationUtil switchAnimationUtil;

	private WifiDisConnView wifiDisConnView;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Fields are filled before initUI so the subclass hooks can use them; only classes below
		// BaseActivity are scanned.
		injectGuiceFields(this, BaseActivity.class);
		taskManager = TaskManager.getInstance();
		taskManager.registerUIController(this);
		volleyManger = VolleyManger.getInstance();
		// The hooks run in this fixed order after registration, so tasks started in initData
		// already have a registered controller for their results.
		initUI(savedInstanceState);
		initListener(savedInstanceState);
		initData(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. The dialog is dismissed so it does not outlive
		// the activity's window.
		isFinish = true;
		taskManager.unRegisterUIController(this);
		dismissProgressDialog();
	}

	@Override
	public void finish() {
		// Set on finish as well as on destroy, so isFinish turns true as soon as leaving starts,
		// before onDestroy.
		isFinish = true;
		super.finish();
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void initUI(Bundle savedInstanceState) {

	}

	public void initListener(Bundle savedInstanceState) {

	}

	public void initData(Bundle savedInstanceState) {

	}

	public void refreshUI(int what, MSG obj) {

	}

	@Override
	public String getIdentification() {
		// Class name plus this instance's string, used to tag every task this activity queues.
		return getClass().toString() + this;
	}

	/**
	 * Shows the progress dialog, replacing one already shown.
	 */
	protected void showProgressDialog(String text, boolean cancelable) {
		dismissProgressDialog();
		progressDialog = CustomProgressDialog.show(this, text, cancelable,
				R.layout.progress_dialog, R.style.FullScreenDialogStyle);
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			// The field is cleared so that a second call, such as the one in onDestroy after an
			// earlier dismiss, does nothing.
			progressDialog.disappear();
			progressDialog = null;
		}
	}

	/**
	 * Puts fragment into the container, replacing any fragment already there.
	 *
	 * @param containerId    id of the container view
	 * @param fragment       the fragment to show
	 * @param addToBackStack true to add the change to the back stack, so back undoes it
	 * @param allowStateLoss true to commit even after the activity state was saved
	 */
	protected void addFragment(int containerId, Fragment fragment, boolean addToBackStack,
			boolean allowStateLoss) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragments the container held before it adds this one.
		transaction.replace(containerId, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		if (allowStateLoss) {
			transaction.commitAllowingStateLoss();
		} else {
			transaction.commit();
		}
	}

	/**
	 * Covers container with the no-network view, whose reload button calls reloadRequest().
	 * Calling it again for the same container does nothing.
	 */
	protected void showWifiDisConnView(ViewGroup container) {
		// At most one no-network view exists per activity: one covering another container is
		// removed before the new one is made.
		if (wifiDisConnView != null) {
			if (wifiDisConnView.container == container) {
				return;
			}
			hidenWifiDissConnVIew();
		}
		wifiDisConnView = new WifiDisConnView(getLayoutInflater(), container,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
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
	 * Back button of the title bar (XML onClick).
	 */
	public void backClick(View view) {
		finish();
	}

	/**
	 * Runs the switch animation of the type over the content view.
	 */
	protected void showSwitchAnim(SwitchAnimationUtil.AnimationType type) {
		// A new util on each call; the field keeps only the latest one.
		switchAnimationUtil = new SwitchAnimationUtil();
		switchAnimationUtil.startAnimation(findViewById(android.R.id.content), type);
	}

	/**
	 * 异步处理任务 ，避免ui主线程阻塞
	 * 
	 * @param task
	 */
	protected void execuTask(ITask task) {
		// Null tasks are ignored. Context and identification are set before queueing so results
		// can be routed back to this activity.
		if (task != null) {
			task.setContext(this);
			task.setmIdentification(getIdentification());
			taskManager.addTask(task);
		}
	}

	/**
	 * 异步处理任务（交给volley执行），避免ui主线程阻塞
	 * 
	 * @param task
	 */
	protected void execuVolleyTask(ITask task) {
		// Stamped like execuTask, but VolleyManger.addTask calls doTask(handler) right away on
		// this thread and then queues the request it returns.
		if (task != null) {
			task.setContext(this);
			task.setmIdentification(getIdentification());
			volleyManger.addTask(task);
		}
	}

	/**
	 * Sets each field annotated with {@link InjectGuice}, declared in target's class or its
	 * superclasses below baseClass, to a new instance made by the type's no-arg constructor.
	 */
	static void injectGuiceFields(Object target, Class<?> baseClass) {
		// Walks up from the runtime class and stops at baseClass, so for C extends B extends
		// BaseActivity it scans C and then B, and never BaseActivity or its superclasses.
		for (Class<?> cls = target.getClass(); cls != null && cls != baseClass; cls = cls
				.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				if (field.isAnnotationPresent(InjectGuice.class)) {
					try {
						field.setAccessible(true);
						// setAccessible lets private fields be set. Each field gets a fresh object
						// of its declared type, which needs a no-argument constructor; any
						// failure, such as an interface type, stops onCreate with
						// IllegalStateException.
						field.set(target, field.getType().getDeclaredConstructor().newInstance());
					} catch (Exception e) {
						throw new IllegalStateException("Cannot create @InjectGuice field "
								+ field.getName(), e);
					}
				}
			}
		}
	}

	/**
	 * The no-network view shown in one container. In a LinearLayout the content children are
	 * hidden while it shows, since a new child would go below them; in other containers it is
	 * added on top of them.
	 */
	static final class WifiDisConnView {

		/**
		 * Kept so that showWifiDisConnView can tell whether the view already covers the same
		 * container.
		 */
		final ViewGroup container;
		private final View view;

		/**
		 * Children hidden for a LinearLayout container, with their former visibility.
		 */
		private final Map<View, Integer> hiddenChildren = new LinkedHashMap<View, Integer>();

		WifiDisConnView(LayoutInflater inflater, ViewGroup container,
				View.OnClickListener reloadListener) {
			this.container = container;
			// Not attached here; addView below adds it with MATCH_PARENT in both directions.
			view = inflater.inflate(R.layout.wifi_disconn_layout, container, false);
			view.findViewById(R.id.reLoadBtn).setOnClickListener(reloadListener);
			if (container instanceof LinearLayout) {
				// Visibilities are saved before hiding, so a child that was already INVISIBLE or
				// GONE returns to that state and not to VISIBLE.
				for (int i = 0; i < container.getChildCount(); i++) {
					View child = container.getChildAt(i);
					hiddenChildren.put(child, child.getVisibility());
					child.setVisibility(View.GONE);
				}
			}
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		void remove() {
			// Children added to the container while the view showed were never recorded, so they
			// keep their current visibility.
			container.removeView(view);
			for (Map.Entry<View, Integer> entry : hiddenChildren.entrySet()) {
				entry.getKey().setVisibility(entry.getValue());
			}
		}
	}
}
