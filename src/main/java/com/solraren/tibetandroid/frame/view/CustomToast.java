/*
 * Shows short text toasts, either through one reused custom-layout Toast or through a new platform
 * toast each time. toastShow and the UI-thread wrapper route to toastIconShow. toastIconShow
 * builds the shared Toast on first use, then on every call only updates gravity, duration and text
 * before showing it. toastOriginalShow creates a new Toast.makeText toast on every call.
 */
package com.solraren.tibetandroid.frame.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.tibetandroid.R;

/**
 * Custom Toast
 */
public class CustomToast {
	
	/**
	 * Shared by all calls and built from the application context, so it holds no reference to
	 * whichever Activity first showed it.
	 */
	private static Toast mToast = null;

	/**
	 * 复用同一个自定义Toast显示内容
	 * 
	 * @param content
	 *            Toast提示内容
	 * @param gravity
	 *            显示位置，为 Gravity.BOTTOM 时不设置位置
	 */
	private static void toastIconShow(Context context
			, String content
			, int duration
			, int gravity) {
		if (mToast == null) {
			mToast = new Toast(context.getApplicationContext());
			View v = LayoutInflater.from(context.getApplicationContext()).inflate(
					R.layout.custom_toast, null);
			mToast.setView(v);
		}
		// Because the Toast is reused, passing BOTTOM keeps whatever gravity an earlier call set
		// on it.
		if (gravity != Gravity.BOTTOM) {
			mToast.setGravity(gravity, 0, 0);
		}
		mToast.setDuration(duration);

		// The custom_toast layout must contain toastTxt; only the text changes between calls,
		// while the inflated view stays the same.
		TextView te = (TextView)mToast.getView().findViewById(R.id.toastTxt);
		te.setText(content);
		mToast.show();
	}

	/**
	 * 显示自定义Toast提示
	 * 
	 * @param context
	 * @param content
	 */
	public static void toastShow(Context context, String content) {
		toastIconShow(context, content, Toast.LENGTH_SHORT, Gravity.CENTER);
	}

    /**
     * 在UI线程中显示自定义Toast提示
     *
     * @param context
     * @param message
     */
    public static void ToastShowOnUIThreadCustom(final Activity context, final String message) {
        // Posts the work to the Activity's UI thread, so callers on background threads can use it.
        context.runOnUiThread(new Runnable() {
            public void run() {
                CustomToast.toastShow(context, message);
            }
        });
    }

	/**
	 * 显示自带的Toast提示
	 * 
	 * @param context
	 * @param content
	 */
	public static void toastOriginalShow(Context context, String content) {
		Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	/**
	 * 显示自带的Toast提示
	 * 
	 * @param context
	 * @param content
	 * @param gravity
	 */
	public static void toastOriginalShow(Context context
			, String content
			, int gravity) {
		Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

}
