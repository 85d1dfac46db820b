/*
 * Lists favourite albums, each row showing the album name and its small image. Rows are recycled
 * through a holder stored in the view tag, and images load asynchronously with disk caching and
 * RGB_565 decoding.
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
import com.solraren.tibetandroid.frame.pojo.FavoritesAlbum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solraren.tibetandroid.module.base.adapter.CustomBaseAdapter;

/**
 * 收藏专辑
 * FileName: FavoritesAdapter
 */
public class FavoritesAdapter extends CustomBaseAdapter<FavoritesAlbum> {
	
	private DisplayImageOptions mImageLoaderOptions = new DisplayImageOptions.Builder()
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	public FavoritesAdapter(Activity context) {
		super(context);
	}
	
	/**
	 * Caches the views found at inflate time so reused rows skip findViewById.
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
			// Inflating with a null parent means the row's root layout params are not applied from
			// a parent.
			convertView = inflater.inflate(R.layout.adapter_listview_my_favorites, null);
    		holder = new ViewHolder();
    		holder.textview = (TextView) convertView.findViewById(R.id.my_favorites_textview);
			holder.imageview = (ImageView) convertView.findViewById(R.id.my_favorites_imageview);
			holder.progressbar = (ProgressBar) convertView.findViewById(R.id.my_favorites_progressbar);
    		convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null item skips binding, so a reused row keeps what it showed for its previous item.
		FavoritesAlbum favorites = getDataList().get(position);
		if(favorites!=null){
			holder.textview.setText(favorites.getName());
			ImageUtil.recycleImageViewBitmap(holder.imageview);
    		// The small image is loaded asynchronously into the reused image view.
    		ImageLoader.getInstance().displayImage(
    				favorites.getSmall_image(), holder.imageview, mImageLoaderOptions);
		}
		return convertView;
	}
}
