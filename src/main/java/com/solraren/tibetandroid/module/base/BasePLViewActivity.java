/*
 * Base screen built on the PLView panorama viewer that registers itself with the shared
 * TaskManager as an IUIController while it lives. The final onCreate runs the superclass setup
 * first, then the initUI, initListener and initData hooks in that order, so subclasses customise
 * startup through those hooks. It offers two loading indicators: a modal CustomProgressDialog, of
 * which at most one is referenced at a time, and an overlay view that is attached once the GL
 * context exists and fades in and out. Tasks are stamped with this instance's identification
 * before being queued on TaskManager or VolleyManger, and onDestroy unregisters and dismisses the
 * dialog.
 */
package com.solraren.tibetandroid.module.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solraren.library.frame.pojo.MSG;
import com.solraren.library.frame.task.ITask;
import com.solraren.library.frame.task.IUIController;
import com.solraren.library.frame.task.TaskManager;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.view.CustomProgressDialog;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.tortelio.PLCubicPanorama;
import com.tortelio.PLView;
import com.tortelio.PLViewEventListener;

import javax.microedition.khronos.opengles.GL10;

public class BasePLViewActivity extends PLView implements IUIController {

	/**
	 * Assigned in onCreate; execuTask and onDestroy use it.
	 */
	private TaskManager taskManager = null;
	private VolleyManger volleyManger = null;
	/**
	 * Current dialog or null; each show method dismisses the previous dialog before assigning a
	 * new one.
	 */
	protected CustomProgressDialog progressDialog = null;
	/**
	 * Null until onGLContextCreated runs initProgressBarView, so the bar's show and dismiss
	 * methods must not run before that.
	 */
	protected View progressBarView;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskManager = TaskManager.getInstance();
		taskManager.registerUIController(this);
		volleyManger = VolleyManger.getInstance();
		initUI(savedInstanceState);
		initListener(savedInstanceState);
		initData(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		taskManager.unRegisterUIController(this);
		dismissProgressDialog();
	}

	/**
	 * Keeps a panorama that is already set and creates a cubic one only when none exists; the cast
	 * throws ClassCastException if a non-cubic panorama was set earlier.
	 */
	public void initUI(Bundle savedInstanceState) {
		PLCubicPanorama panorama = (PLCubicPanorama) this.getPanorama();
		if (panorama == null) {
			panorama = new PLCubicPanorama();
		}
		this.setPanorama(panorama);
	}

	public void initListener(Bundle savedInstanceState) {

		// The anonymous listener overrides nothing; subclasses override initListener to react to
		// view events.
		this.setListener(new PLViewEventListener() {

		});

	}

	public void initData(Bundle savedInstanceState) {

	}

	public void refreshUI(int what, MSG obj) {

	}

	@Override
	public String getIdentification() {
		// Combines the class with this instance's toString; both execu methods stamp tasks with
		// this value.
		return getClass().toString() + this;
	}

	protected void showProgressDialog(String text, boolean cancelable) {
		// Dismissing first keeps a replaced dialog from staying on screen with no reference left
		// to close it.
		dismissProgressDialog();
		progressDialog = CustomProgressDialog.show(this, text, cancelable,
				R.layout.progress_pano_dialog, R.style.FullScreenDialogStyle);
	}

	protected void showProgressDialog() {
		dismissProgressDialog();
		progressDialog = CustomProgressDialog.show(this, "正在加载全景...", false,
				R.layout.progress_pano_dialog, R.style.FullScreenDialogStyle);
		// Back on this dialog finishes the whole activity; returning false leaves the key event
		// unconsumed.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return false;
			}
		});
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.disappear();
			progressDialog = null;
		}
	}

	protected void dismissDelayProgressDialog() {
		// Runs 100 ms later on the GL surface view's queue and dismisses whichever dialog is held
		// at that moment, which may be a newer one.
		getSurfaceView().postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog();
			}
		}, 100);
	}

	protected void showProgressBarView() {
		progressBarView.setVisibility(View.VISIBLE);
		// The view is made visible first, then alpha goes from 0 to 1 over 200 ms.
		ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(progressBarView,
				"alpha", 0, 1);
		appearAnimator.setDuration(200);
		appearAnimator.start();
	}

	protected void dismissDelayProgressBarView() {
		getSurfaceView().postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissProgressBarView();
			}
		}, 100);
	}

	protected void dismissProgressBarView() {
		// The view stays VISIBLE at alpha 0 until the 400 ms fade ends; if the animation is
		// cancelled it is never set INVISIBLE.
		ObjectAnimator disappearAnimator = ObjectAnimator.ofFloat(
				progressBarView, "alpha", 1, 0).setDuration(400);
		disappearAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				progressBarView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		disappearAnimator.start();
	}

	// Helper methods

	private void initProgressBarView() {
		// The null check stops a repeated GL context creation from adding a second overlay.
		if (progressBarView == null) {
			progressBarView = getLayoutInflater().inflate(
					R.layout.progress_pano_dialog, null);
			progressBarView.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams lpLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			lpLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			addContentView(progressBarView, lpLayoutParams);
		}
	}

	@Override
	protected void onGLContextCreated(GL10 gl) {
		this.initProgressBarView();
	}

	/**
	 * 异步处理任务 ，避免ui主线程阻塞
	 * 
	 * @param task
	 */
	protected void execuTask(ITask task) {
		// Null tasks are ignored; context and identification are set before the task is queued.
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
		if (task != null) {
			task.setContext(this);
			task.setmIdentification(getIdentification());
			volleyManger.addTask(task);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_DOWN: // 音量减键
				break;
			case KeyEvent.KEYCODE_VOLUME_UP: // 音量增加
				break;
			case KeyEvent.KEYCODE_POWER: // 电源开关
				break;
			case KeyEvent.KEYCODE_MENU: // 菜单键
				break;
			}
		}

		// All three branches call super and the switch above has no effect, so every key event
		// reaches the superclass unchanged.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			result = super.dispatchKeyEvent(event);
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			result = super.dispatchKeyEvent(event);
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

}
