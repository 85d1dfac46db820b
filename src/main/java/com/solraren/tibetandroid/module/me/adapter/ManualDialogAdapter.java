/*
 * Lists plain strings, one per row, each set as the text of the row's manualContentTxtView.
 */
package com.solraren.tibetandroid.module.me.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.module.base.adapter.CustomBaseAdapter;

/**
 * 手册、紧急求助对话框的列表：每行一段文字
 */
public class ManualDialogAdapter extends CustomBaseAdapter<String> {

	public ManualDialogAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_manual_dialog, parent, false);
		}
		((TextView) convertView.findViewById(R.id.manualContentTxtView)).setText(getItem(position));
		return convertView;
	}
}
