/*
 * Sectioned adapter for a full drive diary, with one section per DriveDiaryDay and a header plus
 * exactly one item in each. The header shows "DAY n", numbered from the section index, and the
 * day's date. The single item is a vertical LinearLayout rebuilt from scratch on each bind. The
 * day's segments are walked in order and each becomes a header image, a title block, a text block
 * or an inline image according to its type. Images are loaded through ImageLoader with memory and
 * disk caching. The last section also gets an end-of-diary footer layout appended.
 */
package com.solraren.tibetandroid.module.drive.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.library.frame.util.DensityUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.imageloader.DisplayImageOptions;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.pojo.DriveDiaryDay;
import com.solraren.tibetandroid.frame.pojo.DriveDiarySegments;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.view.adapter.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Strings;

/**
 * 自驾日记
 * 
 * @ClassName: DriveDiaryDetailAdapter
 */
@SuppressWarnings("unused")
public class DriveDiaryDetailAdapter extends SectionedBaseAdapter {

	private LayoutInflater inflater;
	private List<DriveDiaryDay> dataList;
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Placeholder color drawable set on every created ImageView until ImageLoader supplies the
	 * image.
	 */
	private Drawable defaultDrawable;

	/**
	 * 170dp converted to pixels for this device; header images are made size170 + 10 pixels tall.
	 */
	private int size170;

	public DriveDiaryDetailAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		dataList = new ArrayList<DriveDiaryDay>();

		imageLoader = ImageLoader.getInstance(context);
		defaultDrawable=new ColorDrawable(context.getResources().getColor(R.color.default_img_color));

		size170 = DensityUtil.dp2px(context, 170);
	}

	@Override
	public DriveDiaryDay getItem(int section, int position) {
		// Each section has one item, so position is ignored and the whole day is returned.
		return dataList.get(section);
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return dataList.size();
	}

	@Override
	public int getCountForSection(int section) {
		// Fixed at one: all of a day's segments are stacked inside a single item view rather than
		// spread over several rows.
		return 1;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so changes made to it show on the next
	 * bind.
	 */
	public List<DriveDiaryDay> getDataList() {
		return dataList;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = new LinearLayout(context);
			convertView.setBackgroundColor(Color.parseColor("#f7f7f7"));
			((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
		}
		LinearLayout layout = (LinearLayout) convertView;
		// Clears the children of whichever day this recycled view showed before; without this,
		// segments from several days would pile up.
		layout.removeAllViews();
		
		final DriveDiaryDay diaryDay = dataList.get(section);
		layout.setTag(diaryDay);

		// A day with null or empty segments leaves the container empty.
		if (diaryDay.getSegments() != null
				&& diaryDay.getSegments().size() != 0) {
			for (DriveDiarySegments segment : diaryDay.getSegments()) {
				if ("1".equals(segment.getType())) {
					// 头部图片
					if (!Strings.isEmpty(segment.getImage())) {
						// Falls back to 300x250 when no sizes are given. A width over 300 is
						// divided by 3, so 900 becomes 300 and 1200 becomes 400; a height over 250
						// becomes a third of itself, so 750 becomes 250.
						int[] imageSize = segment.getImageSizes();
						if (imageSize == null) {
							imageSize = new int[] { 300, 250 };
						}
						if (imageSize[0] > 300) {
							imageSize[0] = imageSize[0] / 3;
							if (imageSize[0] < 1) {
								imageSize[0] = 300;
							}
						}
						if (imageSize[1] > 250) {
							imageSize[1] = imageSize[1] / 3;
							if (imageSize[1] < 1) {
								imageSize[1] = 250;
							}
						}
						// The header image always fills the width and is size170 + 10 pixels tall;
						// the computed sizes only go to the loader options.
						ImageView diaryImgView = createImgView(true, size170 + 10);
						diaryImgView.setTag(segment);
						layout.addView(diaryImgView, diaryImgView.getLayoutParams());
						// The reduced width and height go to the loader as thumbnail sizes, with
						// the thumbnail directory set to HLConstants.CACHE_IMG_THUMB.
						DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
								.cacheInMemory()
								.cacheOnDisc()
								.setCacheThumDir(HLConstants.CACHE_IMG_THUMB)
								.setThumWidth(imageSize[0])
								.setThumHeight(imageSize[1])
								.build();
						imageLoader.displayImage(segment.getImage(), diaryImgView,displayImageOptions);
					}
				} else if ("2".equals(segment.getType())) {
					// 标题
					View titleRelay = createTitleRelay(segment.getTitle());
					titleRelay.setTag(segment);
					layout.addView(titleRelay);
				} else if ("3".equals(segment.getType())) {
					// 文字
					if (!Strings.isEmpty(segment.getText())) {
						TextView txtView = createTxtView();
						txtView.setTag(segment);
						// Splits on CRLF and appends each non-empty line followed by two newlines,
						// so "a\r\n\r\nb" is shown as "a\n\nb\n\n".
						String[] texts = segment.getText().split("\r\n");
						for (String text : texts) {
							if (!Strings.isEmpty(text)) {
								txtView.append(text + "\n\n");
							}
						}
						layout.addView(txtView);
					}
				} else {
					// Any other type code is an inline image. Widths over 640 and heights over 334
					// are halved, so 1280x720 becomes 640x360. The view height is the resulting
					// height, 360 pixels in that case.
					if (!Strings.isEmpty(segment.getImage())) {
						int[] imageSize = segment.getImageSizes();
						if (imageSize == null) {
							imageSize = new int[] { 300, 250 };
						}
						if (imageSize[0] > 640) {
							imageSize[0] = imageSize[0] / 2;
							if (imageSize[0] < 1) {
								imageSize[0] = 300;
							}
						}
						if (imageSize[1] > 334) {
							imageSize[1] = imageSize[1] / 2;
							if (imageSize[1] < 1) {
								imageSize[1] = 250;
							}
						}
						ImageView diaryImg = createImgView(false, imageSize[1]);
						diaryImg.setTag(segment);
						layout.addView(diaryImg, diaryImg.getLayoutParams());
						DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
								.cacheInMemory()
								.cacheOnDisc()
								.setCacheThumDir(HLConstants.CACHE_IMG_THUMB)
								.setThumWidth(imageSize[0])
								.setThumHeight(imageSize[1])
								.build();
						imageLoader.displayImage(segment.getImage(), diaryImg,displayImageOptions);
					}
				}
			}
		}
		// The footer goes only under the last day, so it appears once at the end of the diary.
		if ((section) == (dataList.size() - 1)) {
			layout.addView(inflater.inflate(R.layout.drive_detail_end_layout,null));
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		HeaderViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new HeaderViewHolder();

			convertView = inflater.inflate(R.layout.drive_diary_header_item,null);

			viewHolder.dayTxtView = (TextView) convertView.findViewById(R.id.dayTxtView);
			viewHolder.dateTxtView = (TextView) convertView.findViewById(R.id.dateTxtView);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}
		// Stores the section index as a string under HLConstants.TAG_KEY, alongside the holder
		// kept in the plain tag.
		convertView.setTag(HLConstants.TAG_KEY, section + "");
		final DriveDiaryDay diaryDay = dataList.get(section);
		// The day number comes from the position, not from the data: section 0 shows "DAY 1".
		viewHolder.dayTxtView.setText("DAY " + (section + 1));
		viewHolder.dateTxtView.setText(diaryDay.getDate());
		return convertView;
	}

	/**
	 * 创建图片
	 * 
	 * @Title: createImgView
	 * @param top
	 * @param height
	 * @return ImageView 返回类型
	 */
	private ImageView createImgView(boolean top, int height) {
		ImageView imgView = new ImageView(context);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setImageDrawable(defaultDrawable);
		imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));
		// Inline images get 20 pixels of padding at the sides and bottom and 10 at the top; header
		// images are left without padding.
		if (!top) {
			imgView.setPadding(20, 10, 20, 20);
		}
		return imgView;
	}

	/**
	 * 创建文本
	 * 
	 * @Title: createTxtView
	 * @return TextView 返回类型
	 */
	private TextView createTxtView() {
		TextView txtView = new TextView(context);
		txtView.setTextColor(Color.parseColor("#808080"));
		txtView.setTextSize(17);
		txtView.setLineSpacing(0, 1.2f);
		// Padding values are raw pixels, not dp, so the spacing varies with screen density.
		txtView.setPadding(20, 10, 20, 0);
		txtView.setText("");
		return txtView;
	}
	
	/**
	 * 创建标题
	 * 
	 * @param title
	 */
	@SuppressLint("InflateParams")
	private View createTitleRelay(String title) {
		View layout=inflater.inflate(R.layout.drive_detail_title_layout, null);
		
		TextView diaryTitleTxtView=(TextView) layout.findViewById(R.id.diaryTitleTxtView);
		diaryTitleTxtView.setText(title);
		layout.setPadding(10, 10, 10, 10);
		return layout;
	}

	class HeaderViewHolder {
		public TextView dayTxtView;
		public TextView dateTxtView;
	}

	class ViewHolder {

		public LinearLayout contentLinLay;

	}
}
