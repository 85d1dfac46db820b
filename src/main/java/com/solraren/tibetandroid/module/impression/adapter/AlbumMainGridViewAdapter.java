/*
 * Shows album sub-pages as grid tiles, each with a small image, title, photographer and a 1-based
 * sequence badge. Text and badge are blue when the item is read and grey when it is not. getView
 * reuses convertView through a ViewHolder kept in its tag, and records every view it returns in
 * viewMap. recycle() then walks those views and frees their image bitmaps when the host has
 * finished with the grid.
 */
package com.solraren.tibetandroid.module.impression.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.library.frame.util.ImageUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.AlbumSubPageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AlbumMainGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<AlbumSubPageInfo> mList;
    private LayoutInflater mInflater;
    /**
     * Each distinct view ever returned maps to the last position it showed; reused views only
     * update their entry, so the map grows to the number of inflated views.
     */
    private HashMap<View, Integer> viewMap = new HashMap<View, Integer>();
    private DisplayImageOptions mImageLoaderOptions;
    /**
     * Row height for the divider; it stays 0 until some even row has already been measured, and
     * once set it is reused for every row.
     */
    private int itemHeight = 0;

    public AlbumMainGridViewAdapter(Context context, List<AlbumSubPageInfo> list) {
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoaderOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed; getItemId returns the position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_album_gridview_item, null);
            holder = new ViewHolder();
            holder.author = (TextView) convertView.findViewById(R.id.album_main_gridview_textview_author);
            holder.title = (TextView) convertView.findViewById(R.id.album_main_gridview_textview_title);
            holder.sequence = (TextView) convertView.findViewById(R.id.album_main_gridview_textview_sequence);
            holder.image = (ImageView) convertView.findViewById(R.id.album_main_gridview_imageview_image);
            holder.rightLine = (TextView) convertView.findViewById(R.id.album_main_gridview_textview_right_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        viewMap.put(convertView, position);
        AlbumSubPageInfo info = mList.get(position);
        if (info.isRead()) {
            holder.author.setTextColor(Color.parseColor("#0092FE"));
            holder.title.setTextColor(Color.parseColor("#0092FE"));
            holder.sequence.setBackgroundResource(R.drawable.bg_circle_album_read);
        } else {
            holder.author.setTextColor(Color.parseColor("#666666"));
            holder.title.setTextColor(Color.parseColor("#666666"));
            holder.sequence.setBackgroundResource(R.drawable.bg_circle_album_unread);
        }
        holder.author.setText(String.format(mContext.getString(R.string.album_main_capturer), info.getPhotographer()));
        holder.title.setText(info.getName());
        holder.sequence.setText(String.valueOf(position + 1));
        // Even positions show the right-hand divider at row height and odd positions hide it; for
        // example, positions 0 and 2 show it and position 1 does not.
        if (position % 2 == 0) {
            holder.rightLine.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = holder.rightLine.getLayoutParams();
            if (itemHeight == 0) {
                // A freshly inflated view measures 0, so the capture repeats on later calls until
                // a reused, laid-out view gives a real height.
                itemHeight = convertView.getMeasuredHeight();
            }
            lp.height = itemHeight;
            holder.rightLine.setLayoutParams(lp);
        } else {
            holder.rightLine.setVisibility(View.GONE);
        }

        // A reused view's previous bitmap is freed before the next image is loaded into it.
        ImageUtil.recycleImageViewBitmap(holder.image);
        ImageLoader.getInstance().displayImage(info.getSmall_image(), holder.image, mImageLoaderOptions);

        return convertView;
    }

    /**
     * Frees the image bitmap of every view recorded in viewMap, whether or not it is still on
     * screen.
     */
    public void recycle() {
        Set<View> keys = viewMap.keySet();
        for (View key : keys) {
            if (key != null) {
                ViewHolder holder = (ViewHolder) key.getTag();
                if (holder != null) {
                    if (holder.image != null) {
                        ImageUtil.recycleImageViewBitmap(holder.image);
                    }
                }
            }
        }
    }

    private class ViewHolder {
        private TextView author;
        private TextView title;
        private TextView sequence;
        private TextView rightLine;
        private ImageView image;

    }
}
