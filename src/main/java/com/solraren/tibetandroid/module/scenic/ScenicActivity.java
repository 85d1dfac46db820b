/*
 * Hosts the scenic screen. It reuses the shared base layout, sets the title and turns the right
 * header button into a visible search button. A ScenicFragment placed in the base frame container
 * does the actual listing. Tapping the search button opens ScenicSearchActivity.
 */
package com.solraren.tibetandroid.module.scenic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.module.base.BaseActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.base_activity)
public class ScenicActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(value = R.id.titleTxtView)
    private TextView titleTxtView;

    @InjectView(value = R.id.rightImgBtn)
    private ImageButton searchImgBtn;

    @Override
    public void initUI(Bundle savedInstanceState) {
        titleTxtView.setText("走进西藏");
        searchImgBtn.setImageResource(R.drawable.btn_search_normal);
        searchImgBtn.setVisibility(View.VISIBLE);
        // The activity itself is the listener, so the click is routed through onClick by view id.
        searchImgBtn.setOnClickListener(this);

        // Runs after the header is set up, so the fragment is added into the already-inflated
        // baseFrameLay container.
        initFragment();

    }

    private void initFragment() {
        ScenicFragment scenicFragment = new ScenicFragment();
        addFragment(R.id.baseFrameLay, scenicFragment, false, false);
    }

    public void searchShow() {
        Intent intent = new Intent(this, ScenicSearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the right header button is handled; any other id falls to default and does
            // nothing.
            case R.id.rightImgBtn:
                searchShow();
                break;

            default:
                break;
        }
    }

}
