/*
 * Shows one-time, full-screen picture overlays and records each one in the private
 * SharedPreferences file "guide_module_tip" as a true boolean under its key. The short showTip
 * derives the key from the drawable's resource name and delegates to the long form. The long form
 * checks the flag, shows a translucent dialog whose only content is the picture, and then stores
 * the flag.
 */
package com.solraren.tibetandroid.frame.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

/**
 * @className: GuideModuleDialogUtil
 * @description: one-time guide overlays. Each tip shows a picture over the whole screen, once per
 *               key; a tap closes it.
 */
public class GuideModuleDialogUtil {

	private static final String PREF_NAME = "guide_module_tip";

	/**
	 * Shows the tip once, keyed by the drawable's resource name.
	 *
	 * @param fullscreen true while the activity hides the status bar, so the tip hides it too
	 */
	public static void showTip(Activity activity, int drawableRes, boolean fullscreen) {
		if (activity == null) {
			return;
		}
		// E.g. a drawable named guide_home gives the key "key_guide_home"; renaming the resource
		// makes the tip show again.
		showTip(activity, "key_" + activity.getResources().getResourceEntryName(drawableRes), drawableRes,
				fullscreen, null);
	}

	/**
	 * Shows the tip unless one with this key was shown before. The key is stored as soon as the
	 * tip shows.
	 *
	 * @param onDismissListener called when the tip closes; may be null
	 */
	public static void showTip(Activity activity, String prefKey, int drawableRes, boolean fullscreen,
			DialogInterface.OnDismissListener onDismissListener) {
		// A finishing activity cannot host a dialog, so this returns early and the flag is not
		// stored.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		if (preferences.getBoolean(prefKey, false)) {
			return;
		}

		final Dialog dialog = new Dialog(activity, fullscreen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
				: android.R.style.Theme_Translucent_NoTitleBar);
		ImageView imageView = new ImageView(activity);
		// FIT_XY stretches the picture to the whole screen regardless of its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(drawableRes);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(imageView);
		// A null listener is allowed; the back key also dismisses the dialog and so reaches this
		// listener.
		dialog.setOnDismissListener(onDismissListener);
		dialog.show();

		// commit writes synchronously, so the tip counts as seen from the moment it shows, however
		// it is closed.
		preferences.edit().putBoolean(prefKey, true).commit();
	}
}
