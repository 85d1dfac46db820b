/*
 * Opens the self-drive section: the shared base layout is shown, its title text is set to a fixed
 * string, and a new DriveFragment is placed into the base frame container, which holds the
 * section's entry panels.
 */
package com.solraren.tibetandroid.module.drive;

import android.os.Bundle;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.module.base.BaseActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.base_activity)
public class DriveActivity extends BaseActivity {

    @InjectView(R.id.titleTxtView)
    private TextView titleTxtView;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        titleTxtView.setText("西藏自驾");
        DriveFragment fragment = new DriveFragment();
        addFragment(R.id.baseFrameLay, fragment, false, false);
    }
}
