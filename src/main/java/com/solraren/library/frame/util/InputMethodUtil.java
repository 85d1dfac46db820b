/*
 * Shows or hides the soft keyboard through InputMethodManager. It uses the activity's focused
 * view, or, when hiding with nothing focused, the window's decor view for its token.
 */
package com.solraren.library.frame.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class InputMethodUtil {

	/**
	 * Shows the keyboard for the focused view; if the window has no focus yet, it shows once the
	 * window appears.
	 */
	public static void showSoftInput(Activity activity) {
		Window window = activity.getWindow();
		int mode = window.getAttributes().softInputMode;
		// Clears only the state bits of softInputMode and sets them to visible, keeping the adjust
		// bits; the window applies this when it gains focus.
		window.setSoftInputMode((mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Hides the keyboard of the activity's window.
	 */
	public static void hiddenSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// Any view attached to the window gives the same window token, so the decor view
			// stands in when nothing has focus.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
