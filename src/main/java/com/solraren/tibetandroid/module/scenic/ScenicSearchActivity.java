/*
 * Shows ScenicSearchFragment full screen inside the base activity layout, with the base title bar
 * hidden, and closes on the first Back press.
 */
package com.solraren.tibetandroid.module.scenic;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.module.base.BaseActivity;

import roboguice.inject.ContentView;

/**
 * 景点搜索Activity
 */
@ContentView(R.layout.base_activity)
public class ScenicSearchActivity extends BaseActivity {

	@Override
	public void initUI(Bundle savedInstanceState) {
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		findViewById(R.id.titleReLay).setVisibility(View.GONE);
		ScenicSearchFragment scenicSearchFragment = new ScenicSearchFragment();
		addFragment(R.id.baseFrameLay, scenicSearchFragment, false, false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// Back key-down finishes at once and is reported as consumed, so the fragment never sees
		// it; other key events take the normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

}
