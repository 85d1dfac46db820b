/*
 * Lists LandscapeRules, showing each rule's content as the text of its own row.
 */
package com.solraren.tibetandroid.module.scenic.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.LandscapeRules;
import com.solraren.tibetandroid.module.base.adapter.CustomBaseAdapter;

/**
 * 景点游玩守则、建议的列表
 */
public class ScenicRuleListAdapter extends CustomBaseAdapter<LandscapeRules> {

	public ScenicRuleListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_scenic_rule_item, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getContent());
		return convertView;
	}
}
