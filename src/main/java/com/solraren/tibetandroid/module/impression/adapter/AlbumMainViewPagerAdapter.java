/*
 * Builds the pages of a JazzyViewPager for album main pages. Each page shows a top image with a
 * progress bar, the album name and description, a row of numbered circles marking read sub-items,
 * and a grid of the album's sub-items. Built page views are cached in the inherited viewMap by
 * position and registered with the pager, so a page that comes back into view is reattached
 * instead of reinflated. Read flags come from AlbumItemReadStatusService, looked up by album id.
 * Tapping a circle or a grid cell opens AlbumDetailActivity with the page position and item index.
 * destroyItem and recycleAll release page bitmaps and grid adapters.
 */
package com.solraren.tibetandroid.module.impression.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solraren.library.frame.view.JazzyViewPager;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.AlbumItemReadStatus;
import com.solraren.tibetandroid.frame.pojo.AlbumMainPageInfo;
import com.solraren.tibetandroid.frame.pojo.AlbumSubPageInfo;
import com.solraren.tibetandroid.frame.pojo.service.AlbumItemReadStatusService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.solraren.tibetandroid.frame.view.AlbumCircleView;
import com.solraren.tibetandroid.frame.view.AlbumGridView;
import com.solraren.tibetandroid.module.base.adapter.CustomPagerAdapter;
import com.solraren.tibetandroid.module.impression.AlbumDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlbumMainViewPagerAdapter extends CustomPagerAdapter<AlbumMainPageInfo> {

    private JazzyViewPager mJazzyViewPager;
    private Context mContext;

    /**
     * Queried once per call to setReadStatusView, so each page build or refresh reads the stored
     * statuses again.
     */
    private AlbumItemReadStatusService mService;

    public AlbumMainViewPagerAdapter(Context context, JazzyViewPager jazzyViewPager) {
        super(context);
        mContext = context;
        mJazzyViewPager = jazzyViewPager;
        mService = new AlbumItemReadStatusService();
    }

    /**
     * Refreshes read status on every cached page without reinflating it: the grid is told to
     * redraw and the circle row and count text are rebuilt. Pages not in viewMap are untouched and
     * pick up the current status when instantiateItem builds them.
     */
    public void updateCacheViewReadStatus() {
        Iterator<Integer> iter = viewMap.keySet().iterator();
        while (iter.hasNext()) {
            int position = iter.next();
            View view = viewMap.get(position);
            AlbumGridView gridview = (AlbumGridView) view.findViewById(R.id.album_main_view_pager_gridview);
            if (gridview != null) {
                AlbumMainGridViewAdapter adapter = (AlbumMainGridViewAdapter) gridview.getAdapter();
                adapter.notifyDataSetChanged();
            }
            setReadStatusView(view, position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // On a cache hit the whole build is skipped and the existing view is only attached to the
        // container again.
        View view = viewMap.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_album_main_pager_view, null);
            final AlbumMainPageInfo info = getDataList().get(position);

            // A null entry gets a bare inflated page that is not put in viewMap, so it is inflated
            // again each time the position is instantiated.
            if (info == null) {
                container.addView(view);
                return view;
            }

            final ImageView icon = (ImageView) view.findViewById(R.id.album_main_view_pager_image);
            final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressBar);

            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // The callbacks show the progress bar when loading starts and hide it on completion,
            // failure or cancel, so the bar cannot stay visible after any outcome.
            ImageLoader.getInstance().displayImage(getDataList().get(position).getTop_image(), icon, options, new ImageLoadingListener() {

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                    progressbar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressbar.setVisibility(View.GONE);
                    icon.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressbar.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressbar.setVisibility(View.VISIBLE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Float arithmetic keeps the percentage from truncating to 0: 512 of 2048
                    // bytes gives 100 * 512 / 2048 = 25.
                    progressbar.setProgress(Math.round(100.0f * current / total));
                }
            });

            TextView title = (TextView) view.findViewById(R.id.album_main_view_pager_title);
            title.setText(info.getAlbum_name());

            TextView des = (TextView) view.findViewById(R.id.album_main_view_pager_des);
            des.setText(info.getDescription());

            // This runs before the grid adapter is built and writes read flags onto the
            // AlbumSubPageInfo objects. The list below copies references to those same objects, so
            // the grid sees the flags just set.
            setReadStatusView(view, position);

            AlbumGridView gridview = (AlbumGridView) view.findViewById(R.id.album_main_view_pager_gridview);
            // A null materials array gives an empty list and so an empty grid, not an exception.
            ArrayList<AlbumSubPageInfo> list = new ArrayList<AlbumSubPageInfo>();
            if (info.getMaterials() != null) {
                for (AlbumSubPageInfo subinfo : info.getMaterials()) {
                    list.add(subinfo);
                }
            }
            AlbumMainGridViewAdapter adapter = new AlbumMainGridViewAdapter(mContext, list);
            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int indexOnPage, long arg3) {
                    // The page info is read from the data list at click time, not taken from the
                    // captured info.
                    AlbumMainPageInfo info = getDataList().get(position);
                    goToDetailPage(info.getAlbum_name(), position, indexOnPage, info.getAlbum_id());
                }
            });

            // Only fully built pages are cached and registered, and the pager gets the view for
            // each position through setObjectForPosition.
            viewMap.put(position, view);
            mJazzyViewPager.setObjectForPosition(view, position);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After super runs, the view's bitmap and grid adapter are released and the cache entry is
        // removed. The next instantiateItem for this position therefore rebuilds the page and
        // loads the image again.
        super.destroyItem(container, position, object);
        View view = viewMap.get(position);
        if (view != null) {
            recycle(view);
            viewMap.remove(position);
        }
    }

    /**
     * 释放所有对象
     */
    public void recycleAll() {
        // Each cached view is recycled, but the entries are not removed from viewMap.
        Iterator<Integer> iter = viewMap.keySet().iterator();
        while (iter.hasNext()) {
            int position = iter.next();
            View view = viewMap.get(position);
            recycle(view);
        }
    }

    private void recycle(View view) {
        if (view != null) {
            ImageView icon = (ImageView) view.findViewById(R.id.album_main_view_pager_image);
            if (icon != null && icon.getDrawable() != null) {

                // The cast assumes the image view holds a BitmapDrawable. The drawable is cleared
                // after its bitmap is recycled so the view does not keep a reference to freed
                // pixels.
                BitmapDrawable drawable = (BitmapDrawable) icon.getDrawable();
                if (drawable != null) {
                    if (drawable.getBitmap() != null) {
                        drawable.getBitmap().recycle();
                    }
                }
                icon.setImageDrawable(null);
            }

            AlbumGridView gridview = (AlbumGridView) view.findViewById(R.id.album_main_view_pager_gridview);
            if (gridview != null) {
                AlbumMainGridViewAdapter adapter = (AlbumMainGridViewAdapter) gridview.getAdapter();
                // Hands release of the grid's own contents to AlbumMainGridViewAdapter.recycle.
                adapter.recycle();
            }
        }
    }

    private void setReadStatusView(View view, final int position) {

        // Skips positions past the end of the data list, such as a cached view whose position no
        // longer has data.
        if (position >= getDataList().size()) {
            return;
        }

        AlbumMainPageInfo info = getDataList().get(position);

        //Set circle view
        AlbumCircleView circleview = (AlbumCircleView) view.findViewById(R.id.album_main_view_pager_circleview);
        // Clearing first keeps repeated refreshes from adding a second set of circles.
        circleview.removeAllViews();
        int totalReadNum = 0;

        int totalNum = 0;
        if (info.getMaterials() == null) {
            totalNum = 0;
        } else {
            totalNum = info.getMaterials().length;
        }

        // Each material is compared against every returned status, so the work grows as materials
        // × statuses.
        List<AlbumItemReadStatus> readStatusList = mService.queryById(info.getAlbum_id());

        for (int indexOnPage = 0; indexOnPage < totalNum; indexOnPage++) {
            AlbumSubPageInfo subInfo = info.getMaterials()[indexOnPage];

            for (AlbumItemReadStatus readStatus : readStatusList) {
                // If several statuses share an item id, the last match wins. A material with no
                // matching status keeps the read flag it already had.
                if (subInfo.getId() == readStatus.getItemId()) {
                    subInfo.setRead(readStatus.isRead());
                }
            }

            TextView numView = (TextView) inflater.inflate(R.layout.view_album_main_circle_view_item, null);
            // Circles are numbered from 1: index 0 shows "1".
            numView.setText(String.valueOf(indexOnPage + 1));

            if (subInfo.isRead()) {
                numView.setBackgroundResource(R.drawable.bg_circle_album_read);
                totalReadNum++;
            } else {
                numView.setBackgroundResource(R.drawable.bg_circle_album_unread);
            }
            // The index is stored in the tag so the click listener reads it back from the clicked
            // view.
            numView.setTag(indexOnPage);
            circleview.addView(numView);

            numView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int indexOnPage = (Integer) v.getTag();
                    AlbumMainPageInfo info = getDataList().get(position);
                    goToDetailPage(info.getAlbum_name(), position, indexOnPage, info.getAlbum_id());
                }
            });
        }

        TextView readResult = (TextView) view.findViewById(R.id.album_main_view_textview_read);
        // The read count and total fill the format string in that order; for example, 3 read of 10
        // items gives the arguments (3, 10).
        readResult.setText(String.format(mContext.getString(R.string.album_main_read_no_from_no), totalReadNum, totalNum));
    }

    private void goToDetailPage(String albumName, int albumMainSequence, int albumSubSequence, int albumServerNo) {
        // The cast requires getDataList to return an ArrayList. Only the page position, item
        // index, list and flag reach the activity.
        AlbumDetailActivity.startActivity(mContext, albumMainSequence, albumSubSequence, (ArrayList<AlbumMainPageInfo>) getDataList(), true);
    }
}
