/*
 * Builds the pages of a JazzyViewPager for impression items. Each page shows the shared topic
 * title, the item's name and a cover image. Built views are cached in the inherited viewMap by
 * position and registered with the pager. destroyItem and recycleAll release cover bitmaps through
 * ImageUtil and drop the cache entries. Tapping a page opens ImpressionPageActivity or
 * AlbumMainActivity, depending on the item type given to the constructor. setTopic must be called
 * before pages are built, because the title is written into each view once when it is inflated.
 * The topic id is read only at click time.
 */
package com.solraren.tibetandroid.module.impression.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.library.frame.util.ImageUtil;
import com.solraren.library.frame.view.JazzyViewPager;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.ImpressionItemInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solraren.tibetandroid.module.base.adapter.CustomPagerAdapter;
import com.solraren.tibetandroid.module.impression.AlbumMainActivity;
import com.solraren.tibetandroid.module.impression.ImpressionPageActivity;

import java.util.Iterator;

public class ImpressionItemViewPagerAdapter extends CustomPagerAdapter<ImpressionItemInfo> {

    private JazzyViewPager mJazzyViewPager;
    /**
     * Only IMPRESSION_ITEM_TYPE_IMRESSION is tested on click; the humanity and culture types both
     * take the album path.
     */
    public static final int IMPRESSION_ITEM_TYPE_IMRESSION = 0;
    public static final int IMPRESSION_ITEM_TYPE_HUMANITY = 1;
    public static final int IMPRESSION_ITEM_TYPE_CULTURE = 2;

    private int mImpressionItemType;
    /**
     * The title every page shows; views already cached keep the value they were built with.
     */
    private String mTopic = "";
    private int mTopicId;

    private Context mContext;

    public void setTopic(String topic) {
        mTopic = topic;
    }

    public void setTopicId(int topicId) {
        mTopicId = topicId;
    }

    public ImpressionItemViewPagerAdapter(Context context, JazzyViewPager jazzyViewPager, int impressionItemType) {
        super(context);
        mJazzyViewPager = jazzyViewPager;
        mImpressionItemType = impressionItemType;
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = viewMap.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_impression_item, null);

            ImpressionItemInfo info = getDataList().get(position);
            // A null entry gets a bare inflated page that is not cached, so it is inflated again
            // on each instantiation.
            if (info == null) {
                container.addView(view);
                return view;
            }

            TextView title = (TextView) view.findViewById(R.id.impression_item_textview_title);
            TextView type = (TextView) view.findViewById(R.id.impression_item_textview_type);
            title.setText(mTopic);
            type.setText(info.getName());

            final ImageView imageview = (ImageView) view.findViewById(R.id.impression_item_imageview_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImpressionItemType == IMPRESSION_ITEM_TYPE_IMRESSION) {
                        ImpressionPageActivity.startActivity(mContext, mTopicId);
                    } else {
                        // Passes -1 as the second argument and this page's position as the last.
                        AlbumMainActivity.startActivity(mContext, mTopicId, -1, position);
                    }
                }
            });

            // RGB_565 stores 2 bytes per pixel instead of 4, so a 1080×720 cover takes 1,555,200
            // bytes instead of 3,110,400.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage(info.getCover_image(), imageview, options);

            viewMap.put(position, view);
            mJazzyViewPager.setObjectForPosition(view, position);
        }
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The bitmap is released before the cache entry is dropped, while the view can still be
        // found.
        View view = viewMap.get(position);
        if (view != null) {
            ImageView imageview = (ImageView) view.findViewById(R.id.impression_item_imageview_image);
            ImageUtil.recycleImageViewBitmap(imageview);
        }

        viewMap.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * 释放所有对象
     */
    public void recycleAll() {
        Iterator<Integer> iter = viewMap.keySet().iterator();
        while (iter.hasNext()) {
            int position = iter.next();
            View view = viewMap.get(position);
            if (view != null) {
                ImageView imageview = (ImageView) view.findViewById(R.id.impression_item_imageview_image);
                ImageUtil.recycleImageViewBitmap(imageview);
            }
        }
        // The cache is emptied after recycling, so any later instantiateItem inflates fresh views.
        viewMap.clear();
    }
}
