/*
 * Shows one diary in detail. The diary arrives as the optional "driveDiary" extra and its name
 * becomes the title. A new DriveDiaryDetailFragment then fills the base frame; the fragment reads
 * the same extra itself and gets nothing handed from here.
 */
package com.solraren.tibetandroid.module.drive;

import android.os.Bundle;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.DriveDiary;
import com.solraren.tibetandroid.module.base.BaseActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.base_activity)
public class DriveDiaryDetailActivity extends BaseActivity {

    @InjectExtra(value = "driveDiary", optional = true)
    private DriveDiary driveDiary;

    @InjectView(R.id.titleTxtView)
    private TextView titleTxtView;

    @Override
    public void initUI(Bundle savedInstanceState) {
        titleTxtView.setText(driveDiary.getName());
        DriveDiaryDetailFragment fragment = new DriveDiaryDetailFragment();
        addFragment(R.id.baseFrameLay, fragment, false, false);
    }
}
