/*
 * Builds, configures and shows a progress dialog from a given layout and theme in one static call;
 * disappear closes it later without the caller checking whether it is still showing.
 */
package com.solraren.tibetandroid.frame.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solraren.tibetandroid.R;

/**
 * Custom Progress Dialog
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * The content view is set here, so findViewById works right after construction, before the
	 * dialog is shown.
	 */
	public CustomProgressDialog(Context context, int resLayId, int theme) {
		super(context, theme);
		setContentView(resLayId);
	}

	/**
	 * 显示 自定义 进度 Dialog
	 *
	 * @param context
	 * @param message    提示文字，显示在 R.id.progress_message 中（布局中有时）；为空时隐藏
	 * @param cancelable 返回键是否可关闭对话框
	 * @param resLayId   对话框所加载的 XML
	 * @param theme      对话框的主题
	 * @return 显示的对话框
	 */
	public static CustomProgressDialog show(Context context, String message, boolean cancelable,
			int resLayId, int theme) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, resLayId, theme);
		dialog.setCancelable(cancelable);
		// Touches outside never close it; only the back key can, and only when cancelable is true.
		dialog.setCanceledOnTouchOutside(false);
		TextView messageTxtView = (TextView) dialog.findViewById(R.id.progress_message);
		// The layout may have no such view, and then the message is ignored.
		if (messageTxtView != null) {
			if (message == null || "".equals(message)) {
				messageTxtView.setVisibility(View.GONE);
			} else {
				messageTxtView.setText(message);
			}
		}
		dialog.show();
		return dialog;
	}

	/**
	 * Dismisses this dialog if it is showing.
	 */
	public void disappear() {
		if (isShowing()) {
			dismiss();
		}
	}
}
