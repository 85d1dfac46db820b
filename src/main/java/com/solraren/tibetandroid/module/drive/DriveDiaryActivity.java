/*
 * Hosts the diary list screen: on the shared base layout it sets a fixed title and adds a new
 * DriveDiaryFragment to the base frame, which loads and shows the diaries.
 */
package com.solraren.tibetandroid.module.drive;

import android.os.Bundle;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.module.base.BaseActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.base_activity)
public class DriveDiaryActivity extends BaseActivity {

    @InjectView(R.id.titleTxtView)
    private TextView titleTxtView;

    @Override
    public void initUI(Bundle savedInstanceState) {
        titleTxtView.setText("自驾日记");
        DriveDiaryFragment fragment = new DriveDiaryFragment();
        addFragment(R.id.baseFrameLay, fragment, false, false);
    }
}
