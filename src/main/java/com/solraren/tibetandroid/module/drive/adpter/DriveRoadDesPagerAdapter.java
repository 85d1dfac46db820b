/*
 * Pager adapter that turns each DriveRoadDescription into a page. An entry with a title inflates a
 * layout showing the title and the content, and an entry with an empty title becomes a plain empty
 * View. Pages are kept in the inherited viewMap by position, so each is built once and the same
 * view is added to the container whenever the pager asks for that position again.
 */
package com.solraren.tibetandroid.module.drive.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.DriveRoadDescription;
import com.solraren.tibetandroid.module.base.adapter.CustomPagerAdapter;

import roboguice.util.Strings;

/**
 * 
 * @ClassName: DriveRoadDesPagerAdapter
 * @Description:路段描述的分页适配器
 */
public class DriveRoadDesPagerAdapter extends CustomPagerAdapter<DriveRoadDescription> {

	public DriveRoadDesPagerAdapter(Context context) {
		super(context);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		View view = viewMap.get(position);
		if (view == null) {
			final DriveRoadDescription driveRoadDes = dataList.get(position);
			// An empty title is how the padding entries from DriveRoadGuideActivity become blank
			// pages.
			if (!Strings.isEmpty(driveRoadDes.getTitle())) {
				view = inflater.inflate(R.layout.drive_road_des_pager_item,null);
				TextView desTitleNameTxtView = (TextView) view.findViewById(R.id.desTitleNameTxtView);
				TextView desContentTxtView = (TextView) view.findViewById(R.id.desContentTxtView);
				
				desTitleNameTxtView.setText(driveRoadDes.getTitle());
				desContentTxtView.setText(driveRoadDes.getContent());
				
			}else{
				view=new View(context);
			}
			// Cached before adding, so a later request for this position skips inflation and data
			// binding.
			viewMap.put(position, view);
		}

		container.addView(view);
		return view;
	}
	
}
