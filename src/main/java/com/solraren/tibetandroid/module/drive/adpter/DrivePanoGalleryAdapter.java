/*
 * Shows one thumbnail per Panorama, loading each row's thumb_url through the shared image loader
 * and giving the row at selecIndex a white background.
 */
package com.solraren.tibetandroid.module.drive.adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.Panorama;
import com.solraren.tibetandroid.module.base.adapter.CustomBaseAdapter;

/**
 * 路段全景底部的缩略图列表，selecIndex 为当前全景
 */
public class DrivePanoGalleryAdapter extends CustomBaseAdapter<Panorama> {

	/**
	 * Position of the panorama on show; its item is highlighted.
	 */
	public int selecIndex = 0;

	public DrivePanoGalleryAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so each property must be set again on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.scenic_pano_gallery_item, parent, false);
		}
		// Both branches set the background, which clears a highlight left on a recycled row: with
		// selecIndex 2, the row reused from position 2 for position 5 turns transparent.
		convertView.setBackgroundResource(position == selecIndex ? R.color.white : android.R.color.transparent);
		imageLoader.displayImage(getItem(position).getThumb_url(), (ImageView) convertView.findViewById(R.id.imgView));
		return convertView;
	}
}
