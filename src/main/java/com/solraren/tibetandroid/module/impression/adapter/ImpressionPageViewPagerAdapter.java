/*
 * Backs a paged list of album photos, where each row shows a photo in a sensor-scrolled image view
 * with two caption layers and share and favorite controls. Two alpha values passed to
 * onAlphaChanged choose between a small mode, which loads a downsized thumbnail, and a big mode,
 * which loads the full image and lets the selected row rotate with the device sensor. viewMap ties
 * every bound row view to its latest position so later calls can find live rows. Two URL maps stop
 * duplicate downloads and route each finished bitmap back to its row. Favorites run one at a time:
 * checkDoFavorites locks a position, doFavoritesAfterChecked sends the request and
 * onFavoritesResult releases it.
 */
package com.solraren.tibetandroid.module.impression.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.pojo.AlbumSubPageInfo;
import com.solraren.tibetandroid.frame.pojo.Favorites;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.solraren.tibetandroid.frame.util.NotificationUtil;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.view.SensorScrollImageView;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.solraren.tibetandroid.module.impression.AlbumMainActivity;
import com.solraren.tibetandroid.module.impression.ImpressionImageActivity;
import com.solraren.tibetandroid.module.impression.task.FavoritesTask;
import com.solraren.tibetandroid.module.me.MeLoginActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The row view's tag holds its ViewHolder, while the image view's own tag holds an integer load
 * status that the load callbacks check before drawing.
 */
public class ImpressionPageViewPagerAdapter extends BaseAdapter {

    /**
     * 定义下载图片成功后给imageview设置的tag
     */
    private static final int IMAGEVIEW_STATUS_TAG_NONE = 0;
    /**
     * Status values for the image view's tag cover a download in flight or a finished image, for
     * both the big and thumbnail kinds. A callback draws only into a view whose tag still shows
     * the matching download.
     */
    private static final int IMAGEVIEW_STATUS_TAG_DOWNLOADING_BIG = 1;
    private static final int IMAGEVIEW_STATUS_TAG_IS_BIG_IMAGE = 2;


    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Handed to each favorites task together with TASK_ID_FAVORITES.
     */
    private Handler mHandler;
    /**
     * getCount treats null as zero rows, so no row is bound until setData supplies a list.
     */
    private List<AlbumSubPageInfo> mList;

    // 保存当前显示的view的列表<View,position>
    private HashMap<View, Integer> viewMap = new HashMap<View, Integer>();
    /**
     * Current alpha of the small and big layers. Starting at 1 and 0 means the adapter begins in
     * small mode, and a mode counts as reached only at exactly 1.0.
     */
    private float mAlphaSmallViewMode = 1f;
    private float mAlphaBigViewMode = 0f;
    private static final int IMAGEVIEW_STATUS_TAG_DOWNLOADING_THUMBNAIL = 3;
    private static final int IMAGEVIEW_STATUS_TAG_IS_THUMBNAIL = 4;
    /**
     * Maps a big-image URL being downloaded to the position that asked for it. An entry blocks a
     * second request for that URL and is removed when the request completes, fails or is
     * cancelled.
     */
    private HashMap<String, Integer> mDownloadingMapBig = new HashMap<String, Integer>();  //<imageurl,position>
    /**
     * Same role as mDownloadingMapBig, for thumbnail loads.
     */
    private HashMap<String, Integer> mDownloadingMapSmall = new HashMap<String, Integer>();  //<imageurl,position>


    // 收藏时需要登录、分享时使用的请求码
    private int mRequestCodeForFavorites = 110;
    private int mRequestCodeForShare = 111;

    private DisplayImageOptions mSmallOptions = null;
    private DisplayImageOptions mNormalOptions = null;
    /**
     * Position whose favorite request is pending, or -1 when none is. This one value both locks
     * out a second request and tells the result handler which item and row to update.
     */
    private int mCurrentFavoritesPosition = -1;
    private static final int TASK_ID_FAVORITES = 1;
    /**
     * Target size for thumbnail decoding, 0 by 0 until setSmallViewSize is called.
     */
    private int mSmallViewWidth = 0;
    private int mSmallViewHeight = 0;
    /**
     * Shared displayer whose display method does nothing, so the image loader never draws into the
     * view itself. The load listeners draw instead, through setImage or setImageSmall.
     */
    private MyBitmapDisplayer mBitmapDIsplayer = new MyBitmapDisplayer();


    /**
     * The context is cast to Activity when the share and login screens start, so it must be an
     * Activity.
     */
    public ImpressionPageViewPagerAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return getSimpleView(position, convertView);
    }

    /**
     * Builds or reuses the holder, fills both caption sets and resets the sensor state. It then
     * wires the click handlers, applies the current alphas, starts the load for the current mode
     * and records the view in viewMap.
     */
    private View getSimpleView(final int position, View view) {
        ViewHolder holder = null;
        if (view == null) {
            // Inflated with no parent, so the root element's layout params are not applied.
            view = inflater.inflate(R.layout.adapter_impression_page, null);
            holder = new ViewHolder();
            holder.progressBarWait = (ProgressBar) view.findViewById(R.id.progressBarWait);

            holder.image = (SensorScrollImageView) view.findViewById(R.id.impression_page_adapter_imageview_image);

            holder.seekbar = (SeekBar) view.findViewById(R.id.impression_page_adapter_seekbar);
            holder.image.setSeekBar(holder.seekbar);

            holder.share = (ImageView) view.findViewById(R.id.impression_page_adapter_imageview_share);
            holder.favorites = (ImageView) view.findViewById(R.id.impression_page_adapter_imageview_favorites);

            holder.sequence = (TextView) view.findViewById(R.id.impression_page_adapter_textview_sequence);
            holder.name = (TextView) view.findViewById(R.id.impression_page_adapter_textview_name);
            holder.photoAuthor = (TextView) view.findViewById(R.id.impression_page_adapter_textview_photo_author);
            holder.progressBarDownload = (ProgressBar) view.findViewById(R.id.progressBarForDownload);

            holder.sequenceBig = (TextView) view.findViewById(R.id.impression_page_adapter_textview_sequence_big);
            holder.nameBig = (TextView) view.findViewById(R.id.impression_page_adapter_textview_name_big);
            holder.photoAuthorBig = (TextView) view.findViewById(R.id.impression_page_adapter_textview_photo_author_big);


            holder.description = (TextView) view.findViewById(R.id.impression_page_adapter_textview_des);

            holder.tv8p = (TextView) view.findViewById(R.id.impression_page_adapter_textview_8p);
            // Only the row view gets the holder as its tag; the image view's tag stays free for
            // the load status.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Indexed directly, so position must be below getCount.
        AlbumSubPageInfo info = mList.get(position);
        if (info != null && holder != null) {
            holder.sequence.setText(info.getDisplay_number());
            holder.name.setText(info.getName());
            // The capturer string resource is a format string filled with the photographer.
            holder.photoAuthor.setText(String.format(mContext.getString(R.string.album_main_capturer), info.getPhotographer()));

            holder.sequenceBig.setText(info.getDisplay_number());
            holder.nameBig.setText(info.getName());
            holder.photoAuthorBig.setText(String.format(mContext.getString(R.string.album_main_capturer), info.getPhotographer()));
            holder.description.setText(info.getDescription());

            holder.favorites.setImageResource(info.isIs_favorite() ? R.drawable.icon_favorites_already : R.drawable.icon_favorites);
            holder.progressBarWait.setVisibility(View.GONE);

            // 初始化
            holder.image.stopSensorrialRotation();
            holder.image.setSensorControlPermission(false);
            holder.seekbar.setProgress(holder.seekbar.getMax() / 2);

            final String imageUrl = info.getBig_image();
            // The full-image screen always gets the big image URL, even in small mode.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImpressionImageActivity.startActivity(mContext, imageUrl);
                }
            });

            // A nonzero associated album id shows the link, which opens that album.
            if (info.getAssociated_album_id() != 0) {
                holder.tv8p.setVisibility(View.VISIBLE);
                final int associatedAlbumId = info.getAssociated_album_id();
                holder.tv8p.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlbumMainActivity.startActivity(mContext, -1, associatedAlbumId, 0);
                    }
                });
            } else {
                // The listener is cleared too, so a reused view cannot open the previous row's
                // album.
                holder.tv8p.setVisibility(View.GONE);
                holder.tv8p.setOnClickListener(null);
            }

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read again at click time, so it comes from whatever list setData
                    // last supplied.
                    AlbumSubPageInfo info = mList.get(position);
                    doShare(info);
                }
            });

            holder.favorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the position is captured; checkDoFavorites decides whether to ask for
                    // login first.
                    checkDoFavorites(position);
                }
            });


            RelativeLayout rltSmall = (RelativeLayout) view.findViewById(R.id.impression_page_adapter_rlt_small);
            RelativeLayout rltBig = (RelativeLayout) view.findViewById(R.id.impression_page_adapter_rlt_big);
            // The alphas come from the last onAlphaChanged call, so a row bound mid-fade matches
            // the rows already on screen.
            rltSmall.setAlpha(mAlphaSmallViewMode);
            rltBig.setAlpha(mAlphaBigViewMode);

            // Only a big alpha of exactly 1.0 loads the full image here; any other state,
            // including a partial fade, loads a thumbnail. Both branches need a big image URL. In
            // small mode the small URL is used when present and the big one otherwise.
            if (isBigViewMode()) {
                view.findViewById(R.id.impression_page_adapter_rlt_share).setVisibility(View.VISIBLE);
                if (info.getBig_image() != null) {
                    processSensorImageView(holder.image, holder.progressBarDownload, info.getBig_image(), position);
                }
            } else {
                view.findViewById(R.id.impression_page_adapter_rlt_share).setVisibility(View.INVISIBLE);
                if (info.getBig_image() != null) { // 至少是要显示出原图的
                    processSensorImageViewInSmallMode(holder.image, holder.progressBarDownload, info.getSmall_image() == null ? info.getBig_image() : info.getSmall_image(), position);
                }
            }

            // 添加map映射
            if (!viewMap.containsKey(view)) {
                viewMap.put(view, position);
            } else {
                viewMap.remove(view);
                viewMap.put(view, position);
            }
        }

        return view;
    }


    /**
     * Big mode is reached when bigViewAlpha is exactly 1.0, and small mode only when that fails
     * and smallViewAlpha is exactly 1.0. At any value in between, neither is reached. The alphas
     * are stored first so isBigViewMode and later binds see the new state.
     */
    public void onAlphaChanged(float smallViewAlpha, float bigViewAlpha,
                               int currSelectPosition) {
        boolean reachBigMode = false;
        boolean reachSmallMode = false;
        if (bigViewAlpha == 1.0f) {
            reachBigMode = true;
        } else if (smallViewAlpha == 1.0f) {
            reachSmallMode = true;
        }
        mAlphaBigViewMode = bigViewAlpha;
        mAlphaSmallViewMode = smallViewAlpha;

        // 遍历当前显示的view，按模式切换图片和透明度
        for (View view : viewMap.keySet()) {
            if (view != null) {
                int position = viewMap.get(view);
                if (position < getCount()) {
                    AlbumSubPageInfo info = mList.get(position);
                    if (info != null) {
                        SensorScrollImageView imageview = (SensorScrollImageView) view.findViewById(R.id.impression_page_adapter_imageview_image);
                        ProgressBar progressBarDownload = (ProgressBar) view.findViewById(R.id.progressBarForDownload);
                        int viewTagStatus = getImageViewTagStatus(imageview);
                        // In big mode the selected row and its two neighbours get the full image;
                        // with selection 5, rows 4, 5 and 6 load. Only row 5 gains sensor control,
                        // and it rotates at once only if its big image is already shown.
                        if ((reachBigMode) && (position == currSelectPosition || position == currSelectPosition - 1 || position == currSelectPosition + 1)) {
                            // 当前view及左右两view预先加载大图，只有当前view启用传感器
                            if (position == currSelectPosition) {
                                imageview.setSensorControlPermission(true);
                                if (viewTagStatus == IMAGEVIEW_STATUS_TAG_IS_BIG_IMAGE) {
                                    imageview.startSensorialRotation();
                                }
                            } else {
                                imageview.stopSensorrialRotation();
                                imageview.setSensorControlPermission(false);
                            }
                            // A row already holding its big image is not reloaded. A row still
                            // downloading is cleared again, but the URL map blocks a second
                            // request.
                            if (viewTagStatus != IMAGEVIEW_STATUS_TAG_IS_BIG_IMAGE && info.getBig_image() != null) {
                                processSensorImageView(imageview, progressBarDownload, info.getBig_image(), position);
                            }
                        } else {
                            // Rows outside the window, and every row while no mode is reached,
                            // stop rotating. A thumbnail loads only once small mode is reached and
                            // the row does not already show one.
                            imageview.stopSensorrialRotation();
                            imageview.setSensorControlPermission(false);
                            if (reachSmallMode && viewTagStatus != IMAGEVIEW_STATUS_TAG_IS_THUMBNAIL && info.getBig_image() != null) {
                                processSensorImageViewInSmallMode(imageview, progressBarDownload, info.getSmall_image() == null ? info.getBig_image() : info.getSmall_image(), position);
                            }
                        }

                        RelativeLayout rltSmall = (RelativeLayout) view.findViewById(R.id.impression_page_adapter_rlt_small);
                        RelativeLayout rltBig = (RelativeLayout) view.findViewById(R.id.impression_page_adapter_rlt_big);
                        rltSmall.setAlpha(smallViewAlpha);
                        rltBig.setAlpha(bigViewAlpha);

                        // This reads the alpha just stored, so the share bar is visible only at
                        // exactly 1.0.
                        if (isBigViewMode()) {
                            view.findViewById(R.id.impression_page_adapter_rlt_share).setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.impression_page_adapter_rlt_share).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only in big mode and only on bound rows at that position. It neither grants sensor
     * permission nor checks the load status.
     */
    public void startCurrentSelectViewSensorIfNeed(int currSelectPosition) {
        if (isBigViewMode()) {
            for (View view : viewMap.keySet()) {
                if (view != null) {
                    if (viewMap.get(view) == currSelectPosition) {
                        SensorScrollImageView imageview = (SensorScrollImageView) view.findViewById(R.id.impression_page_adapter_imageview_image);
                        imageview.startSensorialRotation();
                    }
                }
            }
        }
    }

    /**
     * Stops rotation and revokes sensor control on every bound row, in either mode.
     */
    public void exitSensorScroll() {
        for (View view : viewMap.keySet()) {
            if (view != null) {
                SensorScrollImageView imageview = (SensorScrollImageView) view.findViewById(R.id.impression_page_adapter_imageview_image);
                imageview.stopSensorrialRotation();
                imageview.setSensorControlPermission(false);
            }
        }
    }

    /**
     * After this, bound rows show no image until a bind or a mode change loads one again.
     */
    public void reclycleAllBitmaps() {
        for (View view : viewMap.keySet()) {
            recycleBitmap(view);
        }
    }

    public void setRequestCodeForShare(int requestCode) {
        mRequestCodeForShare = requestCode;
    }


    public void setRequestCodeForFavorites(int requestCode) {
        mRequestCodeForFavorites = requestCode;
    }


    /**
     * Keeps the caller's list itself, so later changes to it appear in getCount and getView. No
     * refresh is triggered here.
     */
    public void setData(List<AlbumSubPageInfo> list) {
        mList = list;

    }

    /**
     * Must be called while a position is locked, since it indexes mList with that position. On a
     * null result the item and icon stay unchanged; otherwise both take the returned flag. The
     * lock is released in both cases.
     */
    public void onFavoritesResult(Favorites favorites) {
        ImageView favoritesImageview = null;
        for (View view : viewMap.keySet()) {
            if (viewMap.get(view) == mCurrentFavoritesPosition) {
                ViewHolder holder = (ViewHolder) view.getTag();
                favoritesImageview = holder.favorites;

                holder.progressBarWait.setVisibility(View.GONE);
            }
        }
        if (favorites == null) {
            favoritesIsEnd();
        } else {
            AlbumSubPageInfo info = mList.get(mCurrentFavoritesPosition);
            info.setIs_favorite(favorites.isIs_favorite());
            if (favoritesImageview != null) {
                favoritesImageview.setImageResource(favorites.isIs_favorite() ? R.drawable.icon_favorites_already : R.drawable.icon_favorites);
            }
            favoritesIsEnd();
        }

    }

    /**
     * Read at each thumbnail load rather than built into the options, so a call affects only later
     * loads.
     */
    public void setSmallViewSize(int smallViewWidth, int smallViewHeight) {
        mSmallViewWidth = smallViewWidth;
        mSmallViewHeight = smallViewHeight;
    }

    private void recycleBitmap(View view) {
        if (view != null) {
            SensorScrollImageView imageview = (SensorScrollImageView) view.findViewById(R.id.impression_page_adapter_imageview_image);
            recycleBitmap(imageview);
        }
    }

    /**
     * Assumes the drawable, if present, is a BitmapDrawable. The bitmap is recycled unless that
     * already happened, then cleared from the view so it is never drawn after recycling.
     */
    private void recycleBitmap(SensorScrollImageView view) {
        if (view != null) {
            BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
            if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
                drawable.getBitmap().recycle();
            }
            view.setImageBitmap(null);
        }
    }

    /**
     * Linear scan that returns the image view of the first row found at the position. It returns
     * null if no bound row holds it, as when that view was rebound to another row.
     */
    private SensorScrollImageView findSensorImageViewByPosition(int position) {
        SensorScrollImageView imageview = null;
        for (View view : viewMap.keySet()) {
            if (view != null) {
                if (viewMap.get(view) == position) {
                    imageview = (SensorScrollImageView) view.findViewById(R.id.impression_page_adapter_imageview_image);
                    break;
                }
            }
        }

        return imageview;
    }


    private void setImageViewTag(View view, int status) {
        if (view != null) {
            view.setTag(status);
        }
    }

    /**
     * Untagged or null views count as NONE, and the tag must be an Integer for the cast.
     */
    private int getImageViewTagStatus(View view) {
        int tagStatus = IMAGEVIEW_STATUS_TAG_NONE;
        if (view != null) {
            if (view.getTag() != null) {
                tagStatus = (Integer) view.getTag();
            }
        }
        return tagStatus;
    }

    /**
     * Exact float comparison, so only the value 1.0 stored by onAlphaChanged counts.
     */
    private boolean isBigViewMode() {
        return mAlphaBigViewMode == 1.0f;
    }

    private boolean isSmallViewMode() {
        return mAlphaSmallViewMode == 1.0f;
    }

    /**
     * The cached file path is passed when the big image sits in the loader's disk cache, as after
     * a big-mode load, and null otherwise. The URL is passed either way.
     */
    private void doShare(AlbumSubPageInfo info) {
        if (info == null) {
            return;
        }
        File imgFile = ImageLoader.getInstance().getDiskCache().get(info.getBig_image());
        String imgPath = null;
        if (imgFile != null && imgFile.exists()) {
            imgPath = imgFile.getAbsolutePath();
        }
        ShareActivity.startActivityForResult((Activity) mContext, mRequestCodeForShare, info.getName(), info.getDescription(), info.getShare_link(), info.getBig_image(), imgPath, true);
    }

    /**
     * The bitmap is recycled and the tag set to DOWNLOADING_BIG before the URL check, so even when
     * a request for the URL is already running, the view is cleared and waits. Options are built
     * once: disk caching, EXIF orientation and RGB_565, which needs two bytes per pixel instead of
     * four.
     */
    private void processSensorImageView(final SensorScrollImageView sensorImageview, final ProgressBar progressbar, final String inImageUrl, final int position) {
        if (sensorImageview != null) {
            recycleBitmap(sensorImageview);
            setImageViewTag(sensorImageview, IMAGEVIEW_STATUS_TAG_DOWNLOADING_BIG);

            // 同一地址正在下载时不再重复下载
            if (!mDownloadingMapBig.containsKey(inImageUrl)) {
                mDownloadingMapBig.put(inImageUrl, position);

                if (mNormalOptions == null) {
                    mNormalOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(mBitmapDIsplayer).build();
                }

                ImageLoader.getInstance().displayImage(inImageUrl, sensorImageview, mNormalOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The bar appears only when the file is not yet in the disk cache, so
                        // cached images load without it.
                        if (ImageLoader.getInstance().getDiskCache() == null || ImageLoader.getInstance().getDiskCache().get(inImageUrl) == null || !ImageLoader.getInstance().getDiskCache().get(inImageUrl).exists()) {
                            progressbar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Dropping the entry lets a later bind retry the URL.
                        mDownloadingMapBig.remove(inImageUrl);
                        progressbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressbar.setVisibility(View.GONE);

                        // The bitmap is drawn only when the URL matches and its entry is still
                        // present. The row now bound to the stored position must also still await
                        // a big image, so a view since rebound elsewhere is skipped.
                        if (imageUri != null && imageUri.equals(inImageUrl) && mDownloadingMapBig.containsKey(imageUri)) {

                            int position = mDownloadingMapBig.get(imageUri);
                            SensorScrollImageView imageview = findSensorImageViewByPosition(position);
                            //定义图片下载完成后,对应的imageview的tag也得匹配起来
                            if (imageview != null && getImageViewTagStatus(imageview) == IMAGEVIEW_STATUS_TAG_DOWNLOADING_BIG) {
                                imageview.setImage(loadedImage, null);
                                imageview.startSensorialRotation();
                                setImageViewTag(imageview, IMAGEVIEW_STATUS_TAG_IS_BIG_IMAGE);
                            }
                        } else {
                            // A bitmap with no matching pending request is recycled at once.
                            if (loadedImage != null) {
                                loadedImage.recycle();
                            }
                        }
                        mDownloadingMapBig.remove(inImageUrl);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        mDownloadingMapBig.remove(inImageUrl);
                        progressbar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Percent received, e.g. 250 of 1000 gives 25.
                        progressbar.setProgress(Math.round(100.0f * current / total));
                    }
                });
            }
        }
    }

    /**
     * Thumbnail counterpart of processSensorImageView: it decodes to the small view size, draws
     * with setImageSmall and keeps sensor control off.
     */
    private void processSensorImageViewInSmallMode(final SensorScrollImageView sensorImageview, final ProgressBar progressbar, final String inImageUrl, final int position) {
        if (sensorImageview != null) {
            recycleBitmap(sensorImageview);
            setImageViewTag(sensorImageview, IMAGEVIEW_STATUS_TAG_DOWNLOADING_THUMBNAIL);
            if (!mDownloadingMapSmall.containsKey(inImageUrl)) {
                mDownloadingMapSmall.put(inImageUrl, position);
                if (mSmallOptions == null) {
                    // The thumbnail size goes with each load below, so setSmallViewSize must be
                    // called before the first small-mode load.
                    mSmallOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(mBitmapDIsplayer).build();
                }

                // The view is wrapped in ImageViewAware because this displayImage overload takes a
                // target size.
                ImageLoader.getInstance().displayImage(inImageUrl, new ImageViewAware(sensorImageview), mSmallOptions, new ImageSize(mSmallViewWidth, mSmallViewHeight), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if (ImageLoader.getInstance().getDiskCache() == null || ImageLoader.getInstance().getDiskCache().get(inImageUrl) == null || !ImageLoader.getInstance().getDiskCache().get(inImageUrl).exists()) {
                            progressbar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mDownloadingMapSmall.remove(inImageUrl);
                        progressbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressbar.setVisibility(View.GONE);

                        if (imageUri != null && imageUri.equals(inImageUrl) && mDownloadingMapSmall.containsKey(imageUri)) {

                            int position = mDownloadingMapSmall.get(imageUri);
                            SensorScrollImageView imageview = findSensorImageViewByPosition(position);
                            //定义图片下载完成后,对应的imageview的tag也得匹配起来
                            if (imageview != null && getImageViewTagStatus(imageview) == IMAGEVIEW_STATUS_TAG_DOWNLOADING_THUMBNAIL) {
                                imageview.setImageSmall(loadedImage, null);
                                imageview.setSensorControlPermission(false);
                                setImageViewTag(imageview, IMAGEVIEW_STATUS_TAG_IS_THUMBNAIL);
                            }
                        } else {
                            if (loadedImage != null) {
                                loadedImage.recycle();
                            }
                        }
                        mDownloadingMapSmall.remove(inImageUrl);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        mDownloadingMapSmall.remove(inImageUrl);
                        progressbar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        progressbar.setProgress(Math.round(100.0f * current / total));
                    }
                });
            }
        }
    }

    /**
     * While a request is pending, a toast is shown and the tap is dropped. Otherwise the position
     * is locked, and with no logged-in user the login screen opens, leaving the request to
     * doFavoritesAfterChecked.
     */
    private void checkDoFavorites(int position) {
        if (isDoingFavorites()) {
            CustomToast.toastShow(mContext, "\u6536\u85cf\u5c1a\u672a\u5b8c\u6210\uff0c\u8981\u6392\u961f\u54e6");
        } else {
            mCurrentFavoritesPosition = position;
            if (HLApplication.getOnlineUserInfo() == null) {
                MeLoginActivity.startActivityForResult((Activity) mContext, mRequestCodeForFavorites);
            } else {
                doFavoritesAfterChecked(true);
            }
        }
    }

    private boolean isDoingFavorites() {
        return mCurrentFavoritesPosition != -1;
    }

    private void favoritesIsEnd() {
        mCurrentFavoritesPosition = -1;
    }

    /**
     * A false check, a null item or a still-missing user releases the lock. Otherwise the row's
     * spinner and a loading notice appear, and the stored flag picks the endpoint: a favorited
     * item is cancelled, while any other is added. The lock holds until onFavoritesResult.
     */
    public void doFavoritesAfterChecked(boolean checkResult) {
        if (!checkResult) {
            favoritesIsEnd();
        } else {
            AlbumSubPageInfo info = mList.get(mCurrentFavoritesPosition);
            if (info == null || HLApplication.getOnlineUserInfo() == null) {
                favoritesIsEnd();
            } else {
                for (View view : viewMap.keySet()) {
                    if (viewMap.get(view) == mCurrentFavoritesPosition) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        holder.progressBarWait.setVisibility(View.VISIBLE);
                    }
                }

                String msg;
                if (info.isIs_favorite()) {
                    msg = "\u6b63\u5728\u53d6\u6d88\u6536\u85cf...";
                } else {
                    msg = "\u6b63\u5728\u6536\u85cf...";
                }
                NotificationUtil.notifyLoadingAutoCancel(mContext, msg);

                // Both endpoints take the item's favorite id and the user's token.
                HashMap<String, String> parms = new HashMap<>();
                parms.put("favorite_id", info.getFavorite_id());
                parms.put("token", HLApplication.getOnlineUserInfo().getToken());

                FavoritesTask<Favorites> task;
                // 进行收藏接口的调用
                if (info.isIs_favorite()) {
                    task = new FavoritesTask<Favorites>(TASK_ID_FAVORITES, mHandler, "tibet/v1/favorites/cancel", Request.Method.POST, null, parms, Favorites.class, null);
                } else {
                    task = new FavoritesTask<Favorites>(TASK_ID_FAVORITES, mHandler, "tibet/v1/favorites", Request.Method.POST, null, parms, Favorites.class, null);
                }
                VolleyManger.getInstance().addTask(task);
            }
        }
    }

    /**
     * Child views of one row, looked up once at inflation and reused on every rebind.
     */
    private class ViewHolder {
        public SensorScrollImageView image;
        public SeekBar seekbar;
        private ImageView share, favorites;
        public TextView sequence, name, photoAuthor, sequenceBig, nameBig, photoAuthorBig, description, tv8p;
        private ProgressBar progressBarDownload;
        private ProgressBar progressBarWait;
    }

    private class MyBitmapDisplayer implements BitmapDisplayer {

        @Override
        public void display(Bitmap loadedBitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        }
    }

}
