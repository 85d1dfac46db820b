/*
 * Builds a bottom choice sheet entirely in code. Items sit in one white rounded panel separated by
 * 1-pixel lines, with an optional separate cancel row, all on a transparent window pinned to the
 * bottom of the screen. Every outcome reaches the caller through the single OnDialogClick. An item
 * tap dismisses the dialog and then reports the item. The cancel row, the back key and a touch
 * outside all cancel the dialog, which reports through the cancel listener instead.
 */
package com.solraren.tibetandroid.frame.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.tibetandroid.R;

import java.util.List;

/**
 * @className: DialogUtil
 * @description: small dialogs built in code.
 */
public class DialogUtil {

	/**
	 * Reports the tapped row. A tapped item gives isOk true, its index and its text. Cancel, back
	 * or a touch outside gives isOk false, position -1 and a null text.
	 */
	public interface OnDialogClick {
		void onClickCallback(boolean isOk, int position, String text);
	}

	/**
	 * Shows a list of choices at the bottom of the screen, with a cancel row below it.
	 *
	 * @param showCancel whether the cancel row is shown
	 * @return the dialog, already showing
	 */
	@SuppressWarnings("deprecation")
	public static Dialog bottomConfirDialog(Activity activity, List<String> items, boolean showCancel,
			final OnDialogClick onDialogClick) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Sizes are given in dp and converted to pixels; at density 3 the padding is 30 px and
		// each row is 144 px high.
		float density = activity.getResources().getDisplayMetrics().density;
		int padding = (int) (10 * density);
		int rowHeight = (int) (48 * density);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		LinearLayout itemLayout = new LinearLayout(activity);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		itemLayout.setBackgroundDrawable(roundWhite(density));
		root.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < items.size(); i++) {
			// A divider goes before every row except the first, so n items get n-1 lines; an empty
			// list leaves the panel with no rows.
			if (i > 0) {
				View line = new View(activity);
				line.setBackgroundColor(0xFFDDDDDD);
				itemLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			// The listener needs effectively final copies of the loop values.
			final int position = i;
			final String text = items.get(i);
			TextView itemView = createRow(activity, text, 0xFF333333);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss does not fire the cancel listener, so a tapped item is reported only
					// once, with isOk true.
					dialog.dismiss();
					if (onDialogClick != null) {
						onDialogClick.onClickCallback(true, position, text);
					}
				}
			});
			itemLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		}

		if (showCancel) {
			TextView cancelView = createRow(activity, activity.getString(R.string.cancel), 0xFF3B7DD8);
			// The cancel row gets its own rounded background because it sits apart from the item
			// panel, separated by a top margin.
			cancelView.setBackgroundDrawable(roundWhite(density));
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancel fires the cancel listener set below, so this row reports isOk false,
					// position -1.
					dialog.cancel();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					rowHeight);
			params.topMargin = padding;
			root.addView(cancelView, params);
		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (onDialogClick != null) {
					onDialogClick.onClickCallback(false, -1, null);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(root);

		Window window = dialog.getWindow();
		// A transparent window background lets the rounded shapes and padding show instead of the
		// default dialog frame.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		// Full width so the rows span the screen minus padding; the height follows the content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.bottomDialogStyle);
		dialog.show();
		return dialog;
	}

	private static TextView createRow(Activity activity, String text, int color) {
		TextView textView = new TextView(activity);
		textView.setText(text);
		textView.setTextColor(color);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	private static GradientDrawable roundWhite(float density) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		drawable.setCornerRadius(8 * density);
		return drawable;
	}
}
