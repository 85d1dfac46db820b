/*
 * Builds one pager page per AlbumSubPageInfo. An ordinary page shows a large image in a
 * SensorScrollImageView, with the title, photographer, description and an "n of total" mark. A
 * read-status page shows a circle of numbered album buttons over the previous page's image. Built
 * views are cached by position in the inherited viewMap and registered with the JazzyViewPager:
 * instantiateItem reuses them and reloads a bitmap that is missing, while destroyItem stops
 * rotation and recycles bitmaps. The host calls onPageIsSelected on each page change; it records
 * mCurrentSelectPage, which limits which loaded bitmaps are kept, saves read status through the
 * two services, and lets only the selected page rotate. The album name, server number and topic
 * list setters must run before pages are built, because those values are read while the pages are
 * inflated.
 */
package com.solraren.tibetandroid.module.impression.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solraren.library.frame.util.ImageUtil;
import com.solraren.library.frame.view.JazzyViewPager;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.pojo.AlbumItemReadStatus;
import com.solraren.tibetandroid.frame.pojo.AlbumReadStatus;
import com.solraren.tibetandroid.frame.pojo.AlbumSubPageInfo;
import com.solraren.tibetandroid.frame.pojo.service.AlbumItemReadStatusService;
import com.solraren.tibetandroid.frame.pojo.service.AlbumReadStatusService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.view.AlbumCircleView;
import com.solraren.tibetandroid.frame.view.SensorScrollImageView;
import com.solraren.tibetandroid.module.base.adapter.CustomPagerAdapter;
import com.solraren.tibetandroid.module.impression.AlbumDetailActivity;
import com.solraren.tibetandroid.module.impression.ImpressionImageActivity;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailPageAdapter extends CustomPagerAdapter<AlbumSubPageInfo> {
	/**
	 * One character per decimal digit, indexed by the digit's value 0–9; changeAlbumNoToChineseNum
	 * uses it to spell a number digit by digit.
	 */
	private static final String[] chineseNumArray = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

	/**
	 * Album id used as the key for read-status records in onPageIsSelected; it is replaced when a
	 * circle button is tapped.
	 */
	private int mAlbumServerNo;
	/**
	 * Zero-based album sequence; it is shown plus one, spelled with chineseNumArray.
	 */
	private int mAlbumMainNo;
	private String mAlbumMainName;
	private JazzyViewPager jazzyViewPager;
	private AlbumItemReadStatusService mService = new AlbumItemReadStatusService();
	private AlbumReadStatusService mAlbumReadStatusService = new AlbumReadStatusService();
	/**
	 * Index of the selected page, 0 until onPageIsSelected runs; load callbacks keep a bitmap only
	 * for this page and its two neighbours.
	 */
	private int mCurrentSelectPage;
	/**
	 * Its display method is empty, so the image loader never sets a bitmap itself; the loading
	 * listeners decide whether to show or recycle each one.
	 */
	private MyBitmapDisplayer mBitmapDIsplayer = new MyBitmapDisplayer();
	private DisplayImageOptions mImageLoaderOptionsWithDefineDisplayer;
	private Context mContext;
	/**
	 * Server numbers of every album in the topic, in button order; while it is null the
	 * read-status page gets no buttons, count or name.
	 */
	private ArrayList<Integer> mAllalbumSrvNoListOfTopic;


	public AlbumDetailPageAdapter(Context context, JazzyViewPager jazzyViewPager, int albumMainSequenceNo) {
		super(context);
		mContext = context;
		this.jazzyViewPager = jazzyViewPager;
		mAlbumMainNo = albumMainSequenceNo;
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving memory for the large
		// images; the empty displayer is attached here.
		mImageLoaderOptionsWithDefineDisplayer = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(mBitmapDIsplayer).build();
	}

	public void setAlbumMainName(String mAlbumMainName) {
		this.mAlbumMainName = mAlbumMainName;
	}

	public void setAlbumServerId(int serverId) {
		this.mAlbumServerNo = serverId;
	}

	public void setAlbumMainSequence(int albumMainSequence) {
		this.mAlbumMainNo = albumMainSequence;
	}

	public void setAlbumSrvNoListInTopic(ArrayList<Integer> allalbumSrvNoListOfTopic) {
		mAllalbumSrvNoListOfTopic = allalbumSrvNoListOfTopic;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A cached view is reused, so its text is not rebuilt; only its bitmap is reloaded if it
		// was freed.
		View view = viewMap.get(position);
		AlbumSubPageInfo info = getDataList().get(position);
		if (view == null) {
			if (info.isReadStatusPage()) {
				// The read-status page's background is the big image of the page before it; at
				// position 0 there is none, so no background is loaded.
				view = getCircleReadView(position > 0 ? getDataList().get(position - 1).getBig_image() : null);
			} else {
				view = getPageView(position);
			}
			viewMap.put(position, view);
			jazzyViewPager.setObjectForPosition(view, position);
		} else {
			if (!info.isReadStatusPage()) {
				SensorScrollImageView imageview = (SensorScrollImageView) view.findViewById(R.id.album_detail_page_image);
				ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressBar);
				// The cached view's bitmap may have been freed by recycleBitmap;
				// processSensorImageView reloads it only when the drawable is null or recycled.
				processSensorImageView(imageview, progressbar, getDataList().get(position).getBig_image(), position);
			}
		}
		// onPageIsSelected only reaches views that are already cached, so a selected page built
		// afterwards has to start its own rotation here.
		if (position == mCurrentSelectPage && !info.isReadStatusPage()) {
			SensorScrollImageView imageview = (SensorScrollImageView) view.findViewById(R.id.album_detail_page_image);
			imageview.setSensorControlPermission(true);
			imageview.startSensorialRotation();

		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is found by position in the cache, not through the object argument.
		View view = viewMap.get(position);
		if (view != null) {
			SensorScrollImageView imageview = (SensorScrollImageView) view.findViewById(R.id.album_detail_page_image);
			// Only image pages contain this view; a null result means the read-status layout,
			// whose background bitmap is freed instead.
			if (imageview != null) {
				imageview.stopSensorrialRotation();
				recycleBitmap(position);
			} else {
				ImageView imageviewBg = (ImageView) view.findViewById(R.id.album_detail_page_readstatus_imageview);
				ImageUtil.recycleImageViewBitmap(imageviewBg);
			}

			// Dropping the entry makes the next instantiateItem for this position inflate a fresh
			// view.
			viewMap.remove(position);
		}

		super.destroyItem(container, position, object);
	}

	private View getCircleReadView(final String bgUrl) {
		View view = inflater.inflate(R.layout.adapter_album_detail_circle_view_page, null);

		if (bgUrl != null) {
			final ImageView imageView = (ImageView) view.findViewById(R.id.album_detail_page_readstatus_imageview);
			ImageLoader.getInstance().displayImage(bgUrl, imageView, mImageLoaderOptionsWithDefineDisplayer, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The empty displayer never shows the bitmap, so it is set here when the URI
					// matches; otherwise it is recycled rather than left unused.
					if (imageUri != null && imageUri.equals(bgUrl)) {
						imageView.setImageBitmap(loadedImage);
					} else {
						if (loadedImage != null) {
							loadedImage.recycle();
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}

		TextView read = (TextView) view.findViewById(R.id.album_detail_page_textview_read);
		TextView tvAlbumName = (TextView) view.findViewById(R.id.album_detail_page_textview_album_name);
		AlbumCircleView circleview = (AlbumCircleView) view.findViewById(R.id.album_detail_page_circleview);
		// Counts read albums. For each server number every status row is scanned, and the last
		// matching row decides. Example: list [11, 12, 13] with rows marking 11 and 13 read gives
		// readNum 2, and buttons 1 and 3 get the read background.
		if (mAllalbumSrvNoListOfTopic != null) {
			int readNum = 0;
			List<AlbumReadStatus> readStatusList = mAlbumReadStatusService.queryAll();
			for (int i = 0; i < mAllalbumSrvNoListOfTopic.size(); i++) {
				boolean isRead = false;
				int albumSrvNo = mAllalbumSrvNoListOfTopic.get(i);
				for (AlbumReadStatus albumReadStatus : readStatusList) {
					if (albumReadStatus.getAlbumId() == albumSrvNo) {
						isRead = albumReadStatus.isRead();
					}
				}
				if (isRead)
					readNum++;
				TextView textview = (TextView) inflater.inflate(R.layout.view_album_main_circle_view_item, null);
				textview.setText(String.valueOf(i + 1));
				if (isRead) {
					textview.setBackgroundResource(R.drawable.bg_circle_album_read);
				} else {
					textview.setBackgroundResource(R.drawable.bg_circle_album_unread);
				}
				// The index is stored in the tag so that the shared click logic can recover which
				// button was tapped.
				textview.setTag(i);
				circleview.addView(textview);
				textview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						// Switches to the tapped album and clears the cached views, so that pages
						// of the old album are not reused before the activity starts again at that
						// position.
						mAlbumServerNo = mAllalbumSrvNoListOfTopic == null ? 0 : mAllalbumSrvNoListOfTopic.get(position);
						viewMap.clear();
						AlbumDetailActivity.startNewIntentActivity(mContext, position);
					}
				});
			}
			read.setText(String.format(mContext.getString(R.string.album_main_read_no_from_no), readNum, mAllalbumSrvNoListOfTopic.size()));
			// The radius is 0 before the circle is laid out, so a third of the screen width is
			// used instead; for example, width 1080 gives radius 360 and a name width limit of
			// 540.
			int circleRadius = (int) circleview.getRadius();
			if (circleRadius == 0)
				circleRadius = HLConstants.SCREEN_WIDTH / 3;
			tvAlbumName.setMaxWidth(circleRadius * 3 / 2);
			tvAlbumName.setText(String.format(mContext.getString(R.string.album_detail_album_no_album_name), changeAlbumNoToChineseNum(), mAlbumMainName));
		}
		return view;
	}

	private View getPageView(int position) {
		View view = inflater.inflate(R.layout.adapter_album_detail_page, null);
		AlbumSubPageInfo info = getDataList().get(position);
		if (info != null) {

			TextView numMark = (TextView) view.findViewById(R.id.album_detail_page_num_mark);
			int totalPageNum = 0;
			// The total excludes a trailing read-status page. Example: 6 entries whose last one is
			// read-status show "3 of 5" at position 2.
			if (getDataList().get(getCount() - 1).isReadStatusPage()) {
				totalPageNum = getDataList().size() - 1;
			} else {
				totalPageNum = getDataList().size();
			}
			numMark.setText(String.format(mContext.getString(R.string.album_detail_no_of_total), position + 1, totalPageNum));
			TextView mainTitle = (TextView) view.findViewById(R.id.album_detail_page_main_title);
			// A null album name is shown as empty text rather than as "null".
			mainTitle.setText(mAlbumMainName == null ? "" : mAlbumMainName);
			TextView title = (TextView) view.findViewById(R.id.album_detail_page_textview_sub_title);
			title.setText(info.getName());
			TextView from = (TextView) view.findViewById(R.id.album_detail_page_textview_photo_author);
			from.setText(String.format(mContext.getString(R.string.album_main_capturer), info.getPhotographer()));
			TextView des = (TextView) view.findViewById(R.id.album_detail_page_textview_des);
			des.setText(info.getDescription());
			SeekBar seekbar = (SeekBar) view.findViewById(R.id.album_detail_page_seekbar);
            final SensorScrollImageView sensorImageview = (SensorScrollImageView) view.findViewById(R.id.album_detail_page_image);
			sensorImageview.setSeekBar(seekbar);
            // The URL is captured for the click handler, which starts ImpressionImageActivity with
            // it.
            final String imageUrl = info.getBig_image();
            sensorImageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImpressionImageActivity.startActivity(mContext, imageUrl);
				}
			});

            final ProgressBar progressbar = (ProgressBar)view.findViewById(R.id.progressBar);
            processSensorImageView(sensorImageview, progressbar, info.getBig_image(), position);
		}
		return view;
	}

	/**
	 * Marks the selected page read and switches sensor rotation to it; read-status pages only take
	 * part in the rotation loop.
	 */
	public void onPageIsSelected(int position) {
		mCurrentSelectPage = position;
		AlbumSubPageInfo info = getDataList().get(position);
		if (info != null) {
			if (!info.isReadStatusPage()) {
				// A record is created only on the first visit to an item; if a record already
				// exists, it and info's read flag are left as they are.
				AlbumItemReadStatus albumItemReadstatus = mService.queryById(mAlbumServerNo, info.getId());
				if (albumItemReadstatus == null) {
					albumItemReadstatus = new AlbumItemReadStatus();
					albumItemReadstatus.setAlbumId(mAlbumServerNo);
					albumItemReadstatus.setItemId(info.getId());
					albumItemReadstatus.setRead(true);
					mService.addOrUpdate(albumItemReadstatus);
					info.setRead(true);
				}
				// The album counts as read once item records reach half the entry count, using
				// integer division and including any read-status page. Example: 7 entries give 3,
				// so the third item viewed marks the album read; a status row that already exists
				// is not changed.
				if (mService.getAlbumItemCountById(mAlbumServerNo) >= getDataList().size() / 2) {
					AlbumReadStatus readstatus = mAlbumReadStatusService.queryById(mAlbumServerNo);
					if (readstatus == null) {
						readstatus = new AlbumReadStatus();
						readstatus.setAlbumId(mAlbumServerNo);
						readstatus.setRead(true);
						mAlbumReadStatusService.addOrUpdate(readstatus);
					}
				}

			}
		}
		// Only cached views are visited; the selected image page gets permission and starts
		// rotating, and every other image page stops and loses permission.
		for (int i = 0; i < getCount(); i++) {
			View view = viewMap.get(i);
			if (view != null) {
				if (!getDataList().get(i).isReadStatusPage()) {
					SensorScrollImageView imageview = (SensorScrollImageView) view.findViewById(R.id.album_detail_page_image);
					if (i == position) {
						imageview.setSensorControlPermission(true);
						imageview.startSensorialRotation();
					} else {
						imageview.stopSensorrialRotation();
						imageview.setSensorControlPermission(false);
					}
				}
			}
		}
	}

	/**
	 * Stops rotation on every cached image page but keeps each page's sensor permission, unlike
	 * onPageIsSelected.
	 */
	public void exitSensorScroll() {
		for (int i = 0; i < getCount(); i++) {
			View view = viewMap.get(i);
			if (view != null) {
				if (!getDataList().get(i).isReadStatusPage()) {
					SensorScrollImageView imageview = (SensorScrollImageView) view.findViewById(R.id.album_detail_page_image);
					imageview.stopSensorrialRotation();
				}
			}
		}
	}

	/**
	 * Views stay cached after their bitmaps are freed; instantiateItem sees the null drawable and
	 * reloads the image.
	 */
	public void reclycleAllBitmaps() {
		for (int i = 0; i < getCount(); i++) {
			recycleBitmap(i);
		}
	}

	/**
	 * Clearing the cache first makes instantiateItem build new views from the new data instead of
	 * reusing old ones.
	 */
	public void onDataSetChanged() {
		viewMap.clear();
		notifyDataSetChanged();
	}

	private void recycleBitmap(int position) {
		View view = viewMap.get(position);
		if (view != null) {
			SensorScrollImageView imageview = (SensorScrollImageView) view.findViewById(R.id.album_detail_page_image);
			if (imageview != null) {
				// The cast expects the image view to hold a BitmapDrawable.
				BitmapDrawable drawable = (BitmapDrawable) imageview.getDrawable();
				if (drawable != null && drawable.getBitmap() != null) {
					if (!drawable.getBitmap().isRecycled())
						drawable.getBitmap().recycle();
				}
				// Clearing the drawable stops the view from drawing a recycled bitmap and lets
				// processSensorImageView detect that a reload is needed.
				imageview.setImageBitmap(null);
			}
		}
	}

    // Does nothing: the loading listeners set the bitmaps themselves.
    private class MyBitmapDisplayer implements BitmapDisplayer {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        }
    }

    /**
     * Starts a load only when the view has no usable bitmap, showing the progress bar until the
     * load ends, fails or is cancelled.
     */
    private void processSensorImageView(final SensorScrollImageView sensorImageview, final ProgressBar prgoressbar, final String url, final int position) {
        if(sensorImageview != null) {
            BitmapDrawable drawable = (BitmapDrawable) sensorImageview.getDrawable();
            if (drawable == null || drawable.getBitmap() == null || drawable.getBitmap().isRecycled()) {
                ImageLoader.getInstance().displayImage(url, sensorImageview, mImageLoaderOptionsWithDefineDisplayer, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                prgoressbar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                prgoressbar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                prgoressbar.setVisibility(View.GONE);
                                // The bitmap is kept only if the URI matches and the page is
                                // within one of the selected page. With page 4 selected, pages 3,
                                // 4 and 5 keep theirs and page 7 recycles its bitmap.
                                if (imageUri != null && imageUri.equals(url) && ( mCurrentSelectPage == position || position == mCurrentSelectPage + 1 || position == mCurrentSelectPage - 1)) {
                                    sensorImageview.setImage(loadedImage, null);
                                    sensorImageview.startSensorialRotation();
                                } else {
                                    if (loadedImage != null) {
                                        loadedImage.recycle();
                                    }
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                prgoressbar.setVisibility(View.GONE);
                            }
                        }, new
                        ImageLoadingProgressListener() {

                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                // The progress bar gets a percentage; for example, 300 of 1200
                                // bytes gives 25.
                                prgoressbar.setProgress(Math.round(100.0f * current / total));
                            }
                        }
                );
            }
        }
    }
    /**
     * Spells mAlbumMainNo + 1 digit by digit: 11 becomes "12", written as the characters for 1
     * then 2, and 9 becomes "10", written as 1 then 0, not as a positional numeral.
     */
    private String changeAlbumNoToChineseNum() {
		int albumNo = mAlbumMainNo + 1;
		StringBuffer buffer = new StringBuffer();
		String strNo = String.valueOf(albumNo);
		for (int i = 0; i < strNo.length(); i++) {
			String singleNum = strNo.substring(i, i + 1);
			int singleIntVal = Integer.parseInt(singleNum);
			if (singleIntVal < chineseNumArray.length)
				buffer.append(chineseNumArray[singleIntVal]);
		}
		return buffer.toString();
	}

}
