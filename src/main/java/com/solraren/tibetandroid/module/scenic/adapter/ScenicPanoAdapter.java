/*
 * Shows one thumbnail per LandscapePano, loading its getImage() address into the row's image view.
 * It uses the same item layout as the drive panorama gallery but has no selected row.
 */
package com.solraren.tibetandroid.module.scenic.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.LandscapePano;
import com.solraren.tibetandroid.module.base.adapter.CustomBaseAdapter;

/**
 * 景点全景底部的缩略图列表
 */
public class ScenicPanoAdapter extends CustomBaseAdapter<LandscapePano> {

	public ScenicPanoAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.scenic_pano_gallery_item, parent, false);
		}
		// Runs on every bind, so a recycled row is given this position's image request.
		imageLoader.displayImage(getItem(position).getImage(), (ImageView) convertView.findViewById(R.id.imgView));
		return convertView;
	}
}
