/*
 * Shows a road section's description as swipeable pages and, when the user swipes past the last
 * real page, opens the panorama screen for that same section. initUI builds five pages with a
 * blank page at each end, and initViewPager hands them to the pager adapter and sizes the dot
 * indicator to the three real pages. initListener keeps the pager off the blank pages and keeps
 * the dots in step. Swiping from the last real page toward the trailing blank sets
 * isStartPanoActivity, and once scrolling goes idle that flag triggers the launch and this
 * activity finishes. initUI calls methods on driveRoadSection, so the screen needs that extra.
 */
package com.solraren.tibetandroid.module.drive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dk.animation.SwitchAnimationUtil;
import com.solraren.library.frame.view.DotMarksView;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.DriveRoad;
import com.solraren.tibetandroid.frame.pojo.DriveRoadDescription;
import com.solraren.tibetandroid.frame.pojo.DriveRoadSection;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.drive.adpter.DriveRoadDesPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * 自驾路段的指南
 * 
 * @ClassName: DriveRoadGuideActivity
 */
@ContentView(R.layout.activity_drive_road_guide)
public class DriveRoadGuideActivity extends BaseActivity {
	
	/**
	 * Not read on this screen; it is only handed on to the panorama screen together with the
	 * section.
	 */
	@InjectExtra(value="driveRoad",optional=true)
	private DriveRoad driveRoad;
	
	@ InjectExtra(value="driveRoadSection",optional=true)
	private DriveRoadSection driveRoadSection;
	
	@InjectView(R.id.driveRoadViewPager)
	private ViewPager viewPager;
	
	@InjectView(R.id.driveRoadDotMarksView)
	private DotMarksView driveRoadDotMarksView;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(switchAnimationUtil == null){
			showSwitchAnim(SwitchAnimationUtil.AnimationType.ALPHA);
		}
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		
		List<DriveRoadDescription> driveRoadDesList=new ArrayList<DriveRoadDescription>();
		// The empty first and last entries are padding pages: onPageSelected bounces off them, and
		// the trailing one gives the user something to swipe into to trigger the panorama launch.
		driveRoadDesList.add(new DriveRoadDescription("", ""));
		driveRoadDesList.add(new DriveRoadDescription("路段介绍", driveRoadSection.getSection_present()));
		driveRoadDesList.add(new DriveRoadDescription("路段特色", driveRoadSection.getSection_unique()));
		driveRoadDesList.add(new DriveRoadDescription("注意事项", driveRoadSection.getMatter_description()));
		driveRoadDesList.add(new DriveRoadDescription("", ""));
		
		initViewPager(driveRoadDesList);
		
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// With five pages, selecting 0 jumps to 1 and selecting 4 jumps to 3, so only
				// pages 1 to 3 stay on screen.
				if(position==0){
					viewPager.setCurrentItem(1);
				}else if(position==(viewPager.getAdapter().getCount()-1)){
					viewPager.setCurrentItem(viewPager.getAdapter().getCount()-2);
				}
				// Maps pager pages 1..3 to dots 0..2; the padding positions are skipped because
				// the redirect above selects a real page again.
				if(position>0&&position<(viewPager.getAdapter().getCount()-1)){
					driveRoadDotMarksView.setSelect(position-1);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				  // 在倒数第二页继续向后滑动时，标记滑动停止后需要跳转
	                 if(position==(viewPager.getAdapter().getCount()-2)&&(positionOffset>0)){
	                	if(!isStartPanoActivity){
	                		isStartPanoActivity=true;
	                	}
	                 }
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 当滑动停止时切换activity
				if((state==ViewPager.SCROLL_STATE_IDLE)&&isStartPanoActivity){
					isStartPanoActivity=false;
					Intent intent=new Intent(DriveRoadGuideActivity.this,DrivePanoActivity.class);
					intent.putExtra("driveRoadSection", driveRoadSection);
					intent.putExtra("driveRoad", driveRoad);
					startActivity(intent);
					// Passing 0 for both the enter and the exit animation switches them off for
					// this hand-off.
					DriveRoadGuideActivity.this.overridePendingTransition(0, 0);
					DriveRoadGuideActivity.this.finish();
				}
			}
		});
		// Starts on the first real page instead of the leading blank. The listener is set first,
		// so this selection also moves the dots to index 0.
		viewPager.setCurrentItem(1, true);
	}
	
	/**
	 * Written by onPageScrolled and consumed by onPageScrollStateChanged; it is the only state the
	 * two callbacks share.
	 */
	private boolean isStartPanoActivity=false;
	
	private void initViewPager(List<DriveRoadDescription> driveRoadDesList){
		DriveRoadDesPagerAdapter adapter=new DriveRoadDesPagerAdapter(this);
		adapter.getDataList().addAll(driveRoadDesList);
		viewPager.setAdapter(adapter);
		// Two padding pages are subtracted, so five entries give three dots.
		driveRoadDotMarksView.setMarkSize(driveRoadDesList.size()-2);
		driveRoadDotMarksView.setGuideDefault(R.drawable.guide_default);
		driveRoadDotMarksView.setGuideFocus(R.drawable.guide_focus);
	}
}
