/*
 * Builds the pages of one subject's landscape pager. Each page shows a cover image with load
 * progress, the landscape name and the subject name, and opens the landscape's web view when
 * tapped. Built pages are cached in viewMap by position and paired with their position in the
 * JazzyViewPager. Callers set the pager and subject name, refill getDataList() and then call
 * notifyDataSetChanged, which empties the cache. Because getItemPosition returns POSITION_NONE,
 * the pager then discards every page and rebuilds it from the new data.
 */
package com.solraren.tibetandroid.module.scenic.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solraren.library.frame.view.JazzyViewPager;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.imageloader.ImageLoadingListener;
import com.solraren.tibetandroid.frame.pojo.Landscape;
import com.solraren.tibetandroid.module.base.adapter.CustomPagerAdapter;
import com.solraren.tibetandroid.module.scenic.ScenicWebViewActivity;

import roboguice.util.Strings;

/**
 * Page views are cached per position in viewMap until the data changes; a list row reuses this
 * adapter for another subject, so notifyDataSetChanged drops the built pages.
 */
public class ScenicPagerAdapter extends CustomPagerAdapter<Landscape> {

    /**
     * Must be non-null before the first instantiateItem; the one-argument constructor leaves it
     * null until setJazzyViewPager is called.
     */
    private JazzyViewPager jazzyViewPager;
    private String subObjectName;

    public ScenicPagerAdapter(Context context, JazzyViewPager jazzyViewPager, String subObjectName) {
        super(context);
        this.jazzyViewPager = jazzyViewPager;
        this.subObjectName = subObjectName;
    }

    public ScenicPagerAdapter(Context context) {
        super(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached page is reused as it is and only added to the container again.
        View view = viewMap.get(position);
        if (view == null) {
            final Landscape landscape = dataList.get(position);
            view = inflater.inflate(R.layout.scenic_pager_item, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires context to be an Activity, otherwise the cast throws when the page
                    // is tapped.
                    ScenicWebViewActivity.startActivity((Activity) context, landscape);
                }
            });

            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            final ImageView scenicBgImgView = (ImageView) view.findViewById(R.id.scenicBgImgView);
            // With no cover URL the loader is skipped entirely and the listener never runs.
            if (!Strings.isEmpty(landscape.getCover_image())) {
                imageLoader.displayImage(landscape.getCover_image(), scenicBgImgView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingProgress(float progress) {
                        // The float progress is rounded to the nearest int before it goes to the
                        // bar.
                        progressBar.setProgress(Math.round(progress));
                    }

                    @Override
                    public void onLoadingError(String error) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(Bitmap bitmap, String localPath, String url) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            TextView subTitleTxtView = (TextView) view.findViewById(R.id.subTitleTxtView);
            TextView titleTxtView = (TextView) view.findViewById(R.id.titleTxtView);
            subTitleTxtView.setText(subObjectName);
            titleTxtView.setText(landscape.getName());

            viewMap.put(position, view);
            // Pairs the page with its position in the pager, in addition to the local cache.
            jazzyViewPager.setObjectForPosition(view, position);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        viewMap.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every item as gone makes ViewPager destroy and re-instantiate all pages on
        // each notifyDataSetChanged, instead of keeping the pages of the previous subject.
        return POSITION_NONE;
    }

    public void setJazzyViewPager(JazzyViewPager jazzyViewPager) {
        this.jazzyViewPager = jazzyViewPager;
    }

    public void setSubObjectName(String subObjectName) {
        this.subObjectName = subObjectName;
    }
}
