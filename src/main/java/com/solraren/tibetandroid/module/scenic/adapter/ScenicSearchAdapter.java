/*
 * Binds search results, one landscape per row, reusing the pager page layout with its subtitle
 * hidden so only the cover image and landscape name show. Unlike the pager pages, these rows get
 * no click handler or progress listener here.
 */
package com.solraren.tibetandroid.module.scenic.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.Landscape;
import com.solraren.tibetandroid.module.base.adapter.CustomBaseAdapter;

public class ScenicSearchAdapter extends CustomBaseAdapter<Landscape> {

    public ScenicSearchAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.scenic_pager_item, null);
            viewHolder.scenicBgImgView = (ImageView) convertView.findViewById(R.id.scenicBgImgView);
            viewHolder.titleTxtView = (TextView) convertView.findViewById(R.id.titleTxtView);
            viewHolder.subTitleTxtView = (TextView) convertView.findViewById(R.id.subTitleTxtView);
            viewHolder.subTitleTxtView.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The subtitle is hidden again on every bind, not only on inflation, so a recycled row
        // also keeps it hidden.
        viewHolder.subTitleTxtView.setVisibility(View.GONE);
        Landscape landscape = dataList.get(position);
        viewHolder.titleTxtView.setText(landscape.getName());
        // The image view is reused across rows, so each bind requests the current landscape's
        // cover for it.
        imageLoader.displayImage(landscape.getCover_image(), viewHolder.scenicBgImgView);
        return convertView;
    }

    class ViewHolder {
        public ImageView scenicBgImgView;
        public TextView titleTxtView;
        public TextView subTitleTxtView;
    }
}
