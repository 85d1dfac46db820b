/*
 * Fills the home menu grid with one image per drawable in main_menu_icons. It reuses views through
 * a ViewHolder kept in each view's tag. When itemHeight is positive, each image's height is forced
 * to that value. getItem and getItemId return constants, so callers work from the position only.
 */
package com.solraren.tibetandroid.module.main.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solraren.tibetandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页菜单GridView的适配器
 * <p>
 */
public class MainGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Drawable> menuIconList = new ArrayList<Drawable>();

    private int itemHeight;

    class ViewHolder {
        public ImageView menuImgView;
    }

    public MainGridViewAdapter(Context context, int height) {
        this.itemHeight = height;
        this.inflater = LayoutInflater.from(context);
        // The icon order sets the grid positions, and MainActivity maps those same positions to
        // class names.
        TypedArray ids = context.getResources().obtainTypedArray(R.array.main_menu_icons);
        for (int i = 0; i < ids.length(); i++) {
            menuIconList.add(ids.getDrawable(i));
        }
        ids.recycle();
    }

    @Override
    public int getCount() {
        return menuIconList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; click handling uses the position, not the item.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder is read
        // back from the tag.
        if (convertView == null) {

            holder = new ViewHolder();


            convertView = inflater.inflate(R.layout.main_grid_item, null);
            holder.menuImgView = (ImageView) convertView.findViewById(R.id.menuImgView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.menuImgView.setImageDrawable(menuIconList.get(position));

        // Set on every bind so that recycled views also get the height. A zero or negative value
        // keeps the height from the layout XML.
        if (this.itemHeight > 0) {
            // 调节item的高度
            holder.menuImgView.getLayoutParams().height = this.itemHeight;
        }

        return convertView;
    }

    public int getItemHeight() {
        return this.itemHeight;
    }

    /**
     * Only stores the value; it takes effect for views bound by later getView calls.
     */
    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

}
