/*
 * Screen for the virtual drive feature: initUI sets the title text in the base layout and places a
 * new DriveVirtualFragment into its frame container.
 */
package com.solraren.tibetandroid.module.drive;

import android.os.Bundle;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.module.base.BaseActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 
 * @ClassName: DriveVirtualActivity 虚拟自驾界面
 */
@ContentView(R.layout.base_activity)
public class DriveVirtualActivity extends BaseActivity {
	
	@InjectView(R.id.titleTxtView)
	private TextView titleTxtView;
	
	@Override
	public void initUI(Bundle savedInstanceState) {
		
		titleTxtView.setText("虚拟自驾");
		
		DriveVirtualFragment driveVirtualFragment = new DriveVirtualFragment();
		addFragment(R.id.baseFrameLay, driveVirtualFragment, false, false);
	}

}
