/*
 * Wheel adapter over a list of road sections. The wheel reads the item count, the display names
 * and a color for each item through the WheelAdapter methods, and getItemObject maps an index back
 * to its DriveRoadSection. Out-of-range indexes give an empty name in getItem but are clamped to
 * the first or last section in getItemObject.
 */
package com.solraren.tibetandroid.module.drive.adpter;

import android.graphics.Color;

import com.solraren.tibetandroid.frame.pojo.DriveRoadSection;
import com.solraren.tibetandroid.frame.view.adapter.WheelAdapter;

import java.util.List;

/**
 * 
 * @ClassName: RouteWheelAdapter 路段滚轮adapter
 */
public class RouteWheelAdapter implements WheelAdapter {

	private List<DriveRoadSection> driveRoadSectionList;

	/**
	 * Indexed by item index wrapped to its 10 entries; only index 1 (and 11, 21...) is blue.
	 */
	private int[] colors = { Color.BLACK, Color.BLUE, Color.BLACK,
			Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK,
			Color.BLACK, Color.BLACK, Color.BLACK,  };

	public RouteWheelAdapter(List<DriveRoadSection> driveRoadSectionList) {
		this.driveRoadSectionList = driveRoadSectionList;
	}

	@Override
	public int getItemsCount() {
		return driveRoadSectionList.size();
	}

	@Override
	public String getItem(int index) {

		// Returning an empty string lets the wheel draw blank slots past either end without
		// indexing the list.
		return (index < 0 || index > (driveRoadSectionList.size() - 1)) ? "" : driveRoadSectionList.get(index).getName();
	}

	public DriveRoadSection getItemObject(int index){
		if (index < 0) {
			// Clamps the index: -3 returns the first section, and with 5 sections index 7 returns
			// the fifth. An empty list makes any call throw, because get(0) and get(-1) are out of
			// bounds.
			return driveRoadSectionList.get(0);
		}
		if (index > (driveRoadSectionList.size() - 1)) {
			return driveRoadSectionList.get(driveRoadSectionList.size() - 1);
		}
		return driveRoadSectionList.get(index);
	}
	
	@Override
	public int getItemColor(int index) {
		// Adding the length before the second modulo keeps negative indexes in range: index -1
		// gives (-1 % 10 + 10) % 10 = 9, which is black, and index 11 gives 1, which is blue.
		return colors[(index % colors.length + colors.length) % colors.length];
	}

	@Override
	public int getMaximumLength() {
		return 5;
	}

}
