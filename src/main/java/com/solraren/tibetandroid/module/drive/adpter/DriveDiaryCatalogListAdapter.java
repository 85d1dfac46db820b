/*
 * List adapter for a drive diary's catalog, in which each DriveDiarySegments entry is either a day
 * row (no place) or a place row. getItemViewType picks the layout from whether the place is empty,
 * and getView inflates and caches views per type through ViewHolder. Each place row is styled by
 * asking DriveDiarySegmentsService whether a record exists for the same date and place: a match
 * gives black text on white, otherwise the text is white on blue.
 */
package com.solraren.tibetandroid.module.drive.adpter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.DriveDiarySegments;
import com.solraren.tibetandroid.frame.pojo.service.DriveDiarySegmentsService;
import com.solraren.tibetandroid.module.base.adapter.CustomBaseAdapter;

import roboguice.util.Strings;

/**
 * 自驾日记 目录 列表 适配器
 * 
 * @ClassName: DriveDiaryCatalogListAdapter
 */
public class DriveDiaryCatalogListAdapter extends CustomBaseAdapter<DriveDiarySegments>{

	/**
	 * Queried once for every place row bound in getView, so each time a place row scrolls into
	 * view a lookup runs.
	 */
	private DriveDiarySegmentsService diarySegmentsService = new DriveDiarySegmentsService();
	
	public DriveDiaryCatalogListAdapter(Activity context) {
		super(context);
	}

	@Override
	public int getItemViewType(int position) {
		DriveDiarySegments driveDiarySegments = dataList.get(position);
		// A null or empty place means a day header row (type 0); any place text gives a place row
		// (type 1).
		if(Strings.isEmpty(driveDiarySegments.getPlace())){
			return 0;
		}
		return 1;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover both values getItemViewType returns, so the list hands back recycled views
		// only to rows of the same type.
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			
			// The type is decided before inflating, so later recycled convertViews already match
			// this row's layout.
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.adapter_drive_diary_catalog_item1, null);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.adapter_drive_diary_catalog_item2, null);
				break;
			default:
				break;
			}
			
			// Each layout holds only some of these ids; the missing ones leave null fields, which
			// the binding below uses to tell the row kinds apart.
			viewHolder.dayTxtView = (TextView) convertView.findViewById(R.id.dayTxtView);
			viewHolder.dateTxtView = (TextView) convertView.findViewById(R.id.dateTxtView);
			viewHolder.addressTxtView = (TextView) convertView.findViewById(R.id.addressTxtView);
			viewHolder.topLineView = convertView.findViewById(R.id.topLineView);
			viewHolder.bottomLineView = convertView.findViewById(R.id.bottomLineView);
			viewHolder.lineLinlay = (LinearLayout) convertView.findViewById(R.id.lineLinlay);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final DriveDiarySegments driveDiarySegments = dataList.get(position);
		// When the layout has a top connector line, it is hidden on the first row and shown on
		// every other row.
		if(position==0&&viewHolder.topLineView!=null){
			viewHolder.topLineView.setVisibility(View.INVISIBLE);
		}else if(position!=0&&viewHolder.topLineView!=null){
			viewHolder.topLineView.setVisibility(View.VISIBLE);
		}else if(position==(getCount()-1)&&viewHolder.bottomLineView!=null){
			viewHolder.bottomLineView.setVisibility(View.GONE);
			viewHolder.lineLinlay.setVisibility(View.GONE);
		}else if(position!=(getCount()-1)&&viewHolder.bottomLineView!=null){
			viewHolder.bottomLineView.setVisibility(View.VISIBLE);
			viewHolder.lineLinlay.setVisibility(View.VISIBLE);
		}
		// A non-null address view marks a place row; otherwise the row is a day header and gets
		// "DAY n" plus the date.
		if(viewHolder.addressTxtView!=null){
			viewHolder.addressTxtView.setText(driveDiarySegments.getPlace());
			// Looks up a stored record with both the same date and the same place; the result only
			// chooses the style of the row.
			DriveDiarySegments diarySegments = diarySegmentsService.queryByDatePlace(driveDiarySegments.getDate(), driveDiarySegments.getPlace());
			if(diarySegments!=null){
				viewHolder.addressTxtView.setTextColor(Color.BLACK);
				viewHolder.addressTxtView.setBackgroundResource(R.drawable.bg_white_rect);
			}else{
				viewHolder.addressTxtView.setTextColor(Color.WHITE);
				viewHolder.addressTxtView.setBackgroundResource(R.drawable.bg_blue_rect);
			}
		}else{
			viewHolder.dayTxtView.setText("DAY "+driveDiarySegments.getDay());
			viewHolder.dateTxtView.setText(driveDiarySegments.getDate());
		}
		
		return convertView;
	}

	class ViewHolder {

		public TextView dayTxtView;
		public TextView dateTxtView;
		public TextView addressTxtView;
		public View topLineView;
		public View bottomLineView;
		public LinearLayout lineLinlay;
	}

}
