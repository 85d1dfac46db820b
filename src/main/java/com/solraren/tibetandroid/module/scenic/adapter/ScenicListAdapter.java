/*
 * Shows each scenic subject as one list row that holds a horizontal pager of that subject's
 * landscapes. A row keeps one ScenicPagerAdapter for its lifetime, stored on the row view. On
 * every bind that adapter is pointed at the row's pager, given the subject name and refilled with
 * the subject's landscapes.
 */
package com.solraren.tibetandroid.module.scenic.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.solraren.library.frame.view.JazzyViewPager;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.ScenicSubject;
import com.solraren.tibetandroid.module.base.adapter.CustomBaseAdapter;

public class ScenicListAdapter extends CustomBaseAdapter<ScenicSubject> {

    public ScenicListAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ScenicPagerAdapter pagerAdapter;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            pagerAdapter = new ScenicPagerAdapter(context);

            convertView = inflater.inflate(R.layout.scenic_list_item, null);
            viewHolder.jazzyViewPager = (JazzyViewPager) convertView.findViewById(R.id.jazzyViewPager);
            viewHolder.jazzyViewPager.setAdapter(pagerAdapter);

            convertView.setTag(viewHolder);
            // The second tag is keyed by the pager's resource id, as View.setTag(int, Object)
            // requires, so the same pager adapter can be fetched back when the row is recycled.
            convertView.setTag(viewHolder.jazzyViewPager.getId(), pagerAdapter);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            pagerAdapter = (ScenicPagerAdapter) convertView.getTag(viewHolder.jazzyViewPager.getId());
        }

        ScenicSubject scenicSubject = dataList.get(position);
        // The pager and name must be set before notifyDataSetChanged, because pages built
        // afterwards read both.
        pagerAdapter.setJazzyViewPager(viewHolder.jazzyViewPager);
        pagerAdapter.setSubObjectName(scenicSubject.getSubject_name());
        pagerAdapter.getDataList().clear();
        pagerAdapter.getDataList().addAll(scenicSubject.getLandscapes());
        pagerAdapter.notifyDataSetChanged();
        return convertView;
    }

    class ViewHolder {
        public JazzyViewPager jazzyViewPager;
    }
}
