/*
 * List adapter that shows one row per DriveDiary with its name, day count, description and cover
 * image. getView reuses rows through ViewHolder. Cover images are loaded with the imageLoader
 * inherited from CustomBaseAdapter, using one set of options built in the constructor.
 */
package com.solraren.tibetandroid.module.drive.adpter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.imageloader.DisplayImageOptions;
import com.solraren.tibetandroid.frame.pojo.DriveDiary;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.module.base.adapter.CustomBaseAdapter;

import roboguice.util.Strings;

public class DriveDiaryListAdapter extends CustomBaseAdapter<DriveDiary> {

	private DisplayImageOptions displayImageOptions;

	public DriveDiaryListAdapter(Fragment fragment) {
		super(fragment);
		// Built once and shared by every row: it turns on memory and disk caching and requests a
		// 350x250 thumbnail kept under CACHE_IMG_THUMB.
		displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.setCacheThumDir(HLConstants.CACHE_IMG_THUMB)
				.setThumWidth(350)
				.setThumHeight(250)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.drive_diary_list_item, null);
			viewHolder.diaryImgView = (ImageView) convertView.findViewById(R.id.diaryImgView);
			viewHolder.driveRoadNameTxtView = (TextView) convertView.findViewById(R.id.driveRoadNameTxtView);
			viewHolder.dayTxtView = (TextView) convertView.findViewById(R.id.dayTxtView);
			viewHolder.introTxtView = (TextView) convertView.findViewById(R.id.introTxtView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rows are bound by position straight from the inherited dataList.
		final DriveDiary driveDiary = dataList.get(position);
		
		viewHolder.driveRoadNameTxtView.setText(driveDiary.getName());
		viewHolder.dayTxtView.setText(driveDiary.getDays_count());
		viewHolder.introTxtView.setText(driveDiary.getDescription());
		
		// Clears the cover a recycled row still shows from its previous diary, so a row with no
		// image, or one whose load is still pending, does not show another diary's picture.
		viewHolder.diaryImgView.setImageBitmap(null);
		if(!Strings.isEmpty(driveDiary.getImage())){
			imageLoader.displayImage(driveDiary.getImage(),viewHolder.diaryImgView,displayImageOptions);
		}
		return convertView;
	}

	class ViewHolder {

		public ImageView diaryImgView;
		public TextView driveRoadNameTxtView;
		public TextView dayTxtView;
		public TextView introTxtView;
		
	}
}
