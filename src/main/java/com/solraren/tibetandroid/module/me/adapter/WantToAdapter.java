/*
 * Lists landscapes the user wants to visit, each row showing the name and cover image. It reuses
 * the favourites row layout and view ids. Rows are recycled through a holder in the view tag, and
 * images load asynchronously with disk caching and RGB_565 decoding.
 */
package com.solraren.tibetandroid.module.me.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solraren.library.frame.util.ImageUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.Landscape;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solraren.tibetandroid.module.base.adapter.CustomBaseAdapter;

/**
 * 想要去的
 * FileName: WantToAdapter
 */
public class WantToAdapter extends CustomBaseAdapter<Landscape> {
	
	private DisplayImageOptions mImageLoaderOptions = new DisplayImageOptions.Builder()
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	public WantToAdapter(Activity context) {
		super(context);
	}
	
	/**
	 * Holds the views found when the row is inflated so reused rows skip lookups.
	 */
	private class ViewHolder {
	    public TextView textview;
	    public ImageView imageview;
	    public ProgressBar progressbar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_listview_my_favorites, null);
    		holder = new ViewHolder();
    		holder.textview = (TextView) convertView.findViewById(R.id.my_favorites_textview);
			holder.imageview = (ImageView) convertView.findViewById(R.id.my_favorites_imageview);
			holder.progressbar = (ProgressBar) convertView.findViewById(R.id.my_favorites_progressbar);
    		convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null item skips binding, so a reused row keeps its previous text and image.
		Landscape favorites = getDataList().get(position);
		if(favorites!=null){
			holder.textview.setText(favorites.getName());
			ImageUtil.recycleImageViewBitmap(holder.imageview);
    		// The cover image, not a thumbnail field, is loaded asynchronously with the shared
    		// options.
    		ImageLoader.getInstance().displayImage(
    				favorites.getCover_image(), holder.imageview, mImageLoaderOptions);
		}
		return convertView;
	}
}
