/*
 * Entry screen of the self-drive section. Three panels get this fragment as their click listener,
 * and onClick picks the target by the clicked view's id: the virtual panel opens
 * DriveVirtualActivity and the diary panel opens DriveDiaryActivity.
 */
package com.solraren.tibetandroid.module.drive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.module.base.BaseFragment;

import roboguice.inject.InjectView;

public class DriveFragment extends BaseFragment implements View.OnClickListener {

    @InjectView(R.id.tibetDestinationRelay)
    private RelativeLayout tibetDestinationRelay;
    @InjectView(R.id.virtualRelay)
    private RelativeLayout virtualRelay;
    @InjectView(R.id.diaryRelay)
    private RelativeLayout diaryRelay;

    @Override
    protected int getLayoutResId() {
        return R.layout.drive_fragment;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {


        tibetDestinationRelay.setOnClickListener(this);
        virtualRelay.setOnClickListener(this);
        diaryRelay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // A fresh intent is made on each click. Only the ids with a case start an activity; any
        // other click builds the intent and does nothing with it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.virtualRelay:
                intent.setClass(getActivity(), DriveVirtualActivity.class);
                startActivity(intent);
                break;
            case R.id.diaryRelay:
                intent.setClass(getActivity(), DriveDiaryActivity.class);
                startActivity(intent);
                break;
        }
    }
}
