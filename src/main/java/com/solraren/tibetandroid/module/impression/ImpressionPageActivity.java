/*
 * Shows one topic's album as pages in a PaperView that scales between small cards and full screen.
 * initUI builds the adapter and sizes the cards after layout, and initData requests the topic over
 * Volley. refreshUI hands the response to processAlbumData, which fills the cover and the shared
 * page list. The pager's animation callbacks fade views and toggle full-screen window flags.
 * Favorite results come back through mHandler from the adapter. mNeedClearHttpCache and a
 * preference flag both make the cached topic response be dropped so favorite state is fetched
 * again.
 */
package com.solraren.tibetandroid.module.impression;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.solraren.library.frame.pojo.MSG;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.solraren.tibetandroid.frame.imageloader.DisplayImageOptions;
import com.solraren.tibetandroid.frame.imageloader.ImageLoader;
import com.solraren.tibetandroid.frame.pojo.AlbumMainPageInfo;
import com.solraren.tibetandroid.frame.pojo.AlbumSubPageInfo;
import com.solraren.tibetandroid.frame.pojo.Favorites;
import com.solraren.tibetandroid.frame.util.GuideModuleDialogUtil;
import com.solraren.tibetandroid.frame.util.HLConstants;
import com.solraren.tibetandroid.frame.util.NotificationUtil;
import com.solraren.tibetandroid.frame.util.PreferenceUtil;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.frame.view.PaperView;
import com.solraren.tibetandroid.frame.volley.task.VolleyManger;
import com.solraren.tibetandroid.frame.volley.task.VolleyRequestTask;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.solraren.tibetandroid.module.impression.adapter.ImpressionPageViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * 西藏印象
 * 
 */
@ContentView(R.layout.activity_impression_page)
public class ImpressionPageActivity extends BaseActivity {

	/**
	 * 分享的请求码
	 */
	private static final int REQUEST_CODE_SHARE = 1;
	/**
	 * 收藏登陆的请求码
	 */
	private static final int REQUEST_CODE_LOGIN_FOR_FAVORITES = 2;

	/**
	 * 获取话题的任务
	 */
	private final static int TASK_ID_LOAD_IMPRESSION_INFO = 1;

	private static final String INTENT_NAME_TOPIC_ID = "topicid";

	@InjectView(R.id.titleTxtView)
	private TextView mTextViewTitle;

	@InjectView(R.id.impression_pager_contnet_layout)
	private RelativeLayout mContentLayout;

	@InjectView(R.id.impression_pager_layout_cover)
	private RelativeLayout mLayoutCover;

	@InjectView(R.id.impression_pager_imageview_cover)
	private ImageView mImageViewCover;

	@InjectView(R.id.impression_page_pager_view_container)
	private PaperView mPagerContainer;

	/**
	 * Required extra; the topic id is formatted into the request URL and the cache key.
	 */
	@InjectExtra(INTENT_NAME_TOPIC_ID)
	private int mTopicId;

	private ImpressionPageViewPagerAdapter mAdapter;
	/**
	 * Reused across loads; processAlbumData clears it before refilling so reloads never duplicate
	 * pages.
	 */
	private List<AlbumSubPageInfo> mPageList = new ArrayList<AlbumSubPageInfo>();
	/**
	 * Set once any favorite succeeds; onDestroy then removes the cached topic response so the next
	 * visit shows the new state.
	 */
	private boolean mNeedClearHttpCache;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// Expects a Bundle carrying a serializable MSG under "result". Success passes the
		// Favorites object to the adapter, and failure passes null and toasts the server message.
		// Either way a self-cancelling notification reports the outcome.
		public void handleMessage(Message msg) {
			if (msg != null) {
				Bundle data = msg.getData();
				if (data != null) {
					String info = "收藏成功";

					MSG result = (MSG) data.getSerializable("result");
					if (result.getIsSuccess()) {
						mNeedClearHttpCache = true;
						mAdapter.onFavoritesResult((Favorites) result.getObj());
					} else {
						mAdapter.onFavoritesResult(null);
						CustomToast.toastShow(HLApplication.getHLApplication().getApplicationContext(), result.getMsg());
						info = "收藏失败";
					}
					NotificationUtil.notifyLoadingAutoCancel(ImpressionPageActivity.this, info);
				}
			}
		}
	};

	public static void startActivity(Context context, int topicId) {
		Intent intent = new Intent(context, ImpressionPageActivity.class);
		intent.putExtra(INTENT_NAME_TOPIC_ID, topicId);
		context.startActivity(intent);
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		mTextViewTitle.setText("西藏印象");
		// The adapter gets mHandler so its favorite requests report back to handleMessage.
		mAdapter = new ImpressionPageViewPagerAdapter(this, mHandler);
		mAdapter.setRequestCodeForShare(REQUEST_CODE_SHARE);
		mAdapter.setRequestCodeForFavorites(REQUEST_CODE_LOGIN_FOR_FAVORITES);
		// Posting defers sizing until the container has been laid out; before that getHeight()
		// returns 0.
		mPagerContainer.post(new Runnable() {

			@Override
			public void run() {
				mPagerContainer.setInitScaleMin(true);
				int width = getResources().getDimensionPixelSize(R.dimen.impressionpaperitemwidth);
				// Scales card height by container height over screen width, e.g. width 300, height
				// 1920, screen 1080 gives (int)(300 × 1.777) = 533.
				int height = (int) (width * ((float) mPagerContainer.getHeight() / HLConstants.SCREEN_WIDTH));
				mPagerContainer.setChildScaleMinWidth(width);
				// A zero height, from an unmeasured container, leaves the pager's own minimum
				// height in place.
				if (height > 0) {
					mPagerContainer.setChildScaleMinHeight(height);
				}
				mPagerContainer.setAdapter(mAdapter);

				// Small views are capped at 220 px wide and keep the card's aspect ratio. For
				// example width 300 and height 533 give 220 and round(533 / 300 × 220) = 391.
				int maxViewWidth = 220;
				if (width <= 220) {
					maxViewWidth = width;
				}
				int viewHeight = Math.round((float) height / (float) width * maxViewWidth);
				mAdapter.setSmallViewSize(maxViewWidth, viewHeight);
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		loadTopics();
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		mPagerContainer.setOnAnimationListener(new PaperView.OnAnimationListener() {

			@Override
			public void onTouchMoveAnimation(float totalDeltaY, float scaledDeltaY) {
				updateSubViewAlpha(mPagerContainer.getCurrPosition());
			}

			@Override
			public void onApplyAnimation(boolean up, boolean onlyY, float interpolatedTime) {
				updateSubViewAlpha(mPagerContainer.getCurrPosition());
			}

			@Override
			public void onAnimationStart(boolean up, boolean onlyY) {
				// When shrinking from full screen, the flags are cleared before the animation runs
				// so the status bar returns while the pages scale down.
				if (!up) {
					@SuppressWarnings("deprecation")
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().setAttributes(attrs);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				}
			}

			@Override
			public void onAnimationEnd(boolean up, boolean onlyY) {
				updateSubViewAlpha(mPagerContainer.getCurrPosition());
				if (up) {
					// Full screen is entered only when the scale has fully reached 1, not at a
					// midway stop. The full-screen guide tip is shown at that point.
					if (mPagerContainer.getScaleY() == 1) {
						@SuppressWarnings("deprecation")
						WindowManager.LayoutParams attrs = getWindow().getAttributes();
						attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						getWindow().setAttributes(attrs);
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
						GuideModuleDialogUtil.showTip(ImpressionPageActivity.this, "key_impression_full_1", R.drawable.guide_module_2, true, null);
					}
				}
			}
		});
	}

	@Override
	public void refreshUI(int taskId, MSG msg) {
		// Closes the dialog opened by loadTopics, whatever the outcome.
		dismissProgressDialog();
		switch (taskId) {
		case TASK_ID_LOAD_IMPRESSION_INFO:
			// The network-error flag is a Boolean that may be null, so it is tested before
			// unboxing.
			if (msg.getIsNetworkError() != null && msg.getIsNetworkError()) {
				mPagerContainer.setVisibility(View.GONE);
				showWifiDisConnView(mContentLayout);
			} else {
				if (msg.getIsSuccess()) {
					processAlbumData((ArrayList<AlbumMainPageInfo>) msg.getObj());
				} else {
					CustomToast.toastShow(ImpressionPageActivity.this, msg.getMsg());
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Starts sensor-driven scrolling for the page now shown. onPause stops it with
		// exitSensorScroll.
		mAdapter.startCurrentSelectViewSensorIfNeed(mPagerContainer.getCurrPosition());
		super.onResume();
	}

	@Override
	protected void onPause() {
		mAdapter.exitSensorScroll();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops the cached response only if a favorite changed during this visit.
		if (mNeedClearHttpCache) {
			clearLoadTopicsHttpCache();
		}
		mAdapter.reclycleAllBitmaps();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SHARE) {
			if (resultCode == Activity.RESULT_OK) {
				CustomToast.toastShow(ImpressionPageActivity.this, getString(R.string.third_share_success));
			} else if (resultCode == Activity.RESULT_CANCELED) {
				CustomToast.toastShow(ImpressionPageActivity.this, getString(R.string.third_share_fail));
			}
		} else if (requestCode == REQUEST_CODE_LOGIN_FOR_FAVORITES) {
			// Tells the adapter whether the login needed for the pending favorite succeeded.
			mAdapter.doFavoritesAfterChecked((resultCode == RESULT_OK) ? true : false);
		}
	}

	@Override
	public void onBackPressed() {
		// At scale 1 (full screen), Back animates to the small card view instead of leaving. A
		// second Back then exits.
		if (mPagerContainer.getScaleY() == 1) {
			mPagerContainer.layoutScaleToMinAnim();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void reloadRequest() {
		// Retry from the network-error view: re-show the pager, hide the placeholder and request
		// again.
		mPagerContainer.setVisibility(View.VISIBLE);
		hidenWifiDissConnVIew();
		loadTopics();
	}

	/**
	 * 加载话题列表
	 * */
	private void loadTopics() {
		// The preference flag marks favorites as changed on another screen. Its cached response is
		// removed, then the flag is reset so this happens once.
		if (PreferenceUtil.get100PageFavoritesChangedStatus(this)) {
			clearLoadTopicsHttpCache();
			PreferenceUtil.set100PageFavoritesChangedStatus(this, false);
		}
		String url = String.format("tibet/v1/topics/%s", mTopicId);
		// parms is an inherited, shared request map. It is cleared so values from earlier requests
		// are not sent, and the token is added only when a user is logged in.
		parms.clear();
		if (null != HLApplication.getOnlineUserInfo()) {
			parms.put("token", HLApplication.getOnlineUserInfo().getToken());
		}
		VolleyRequestTask<AlbumMainPageInfo> volleyRequestTask = new VolleyRequestTask<AlbumMainPageInfo>(TASK_ID_LOAD_IMPRESSION_INFO, url, Request.Method.GET,
				parms, new TypeToken<List<AlbumMainPageInfo>>() {
				}.getType());
		execuVolleyTask(volleyRequestTask);
		showProgressDialog("", true);
	}

	private void clearLoadTopicsHttpCache() {
		// Rebuilds exactly the URL and params used by loadTopics, since removeCache must match the
		// same request to find its entry.
		String url = String.format("tibet/v1/topics/%s", mTopicId);
		parms.clear();
		if (null != HLApplication.getOnlineUserInfo()) {
			parms.put("token", HLApplication.getOnlineUserInfo().getToken());
		}
		VolleyManger.getInstance().removeCache(url, Request.Method.GET, parms);
	}

	/**
	 * 初始化图片数据
	 * 
	 * @param result
	 */
	private void processAlbumData(ArrayList<AlbumMainPageInfo> result) {
		// An empty or null response leaves the current pages and cover unchanged.
		if (result == null || result.size() == 0)
			return;

		// Only the first album in the response is used, for both the cover and the pages.
		AlbumMainPageInfo albumMainPageInfo = result.get(0);
		if (albumMainPageInfo.getTop_image() != null) {
			ImageLoader imageLoader = ImageLoader.getInstance(ImpressionPageActivity.this);
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().build();
			imageLoader.displayImage(albumMainPageInfo.getTop_image(), mImageViewCover, options);
		}

		mPageList.clear();
		List<AlbumSubPageInfo> tmpAlbumSubPageInfo = java.util.Arrays.asList(result.get(0).getMaterials());
		for (AlbumSubPageInfo info : tmpAlbumSubPageInfo) {
			mPageList.add(info);
		}
		mAdapter.setData(mPageList);
		mAdapter.notifyDataSetChanged();

		// The small-view guide tip is shown after the pages have loaded.
		GuideModuleDialogUtil.showTip(this, "key_impression_small", R.drawable.guide_module_1, false, null);
	}

	private void updateSubViewAlpha(int currSelectPosition) {
		float currentScale = mPagerContainer.getScaleY();
		float scaleYMin = mPagerContainer.getScaleYMin();
		float scaleMax = mPagerContainer.getScaleMax();
		// 限定在0-1范围内
		float fullScreenDegrees = Math.max(0, Math.min(1.0f, (currentScale - scaleYMin) / (scaleMax - scaleYMin)));
		// The small views fade out as the full-screen views fade in. For example scaleYMin 0.5,
		// scaleMax 1.0 and current 0.75 give 0.5, so both get alpha 0.5.
		mAdapter.onAlphaChanged(1.0f - fullScreenDegrees, fullScreenDegrees, currSelectPosition);
	}

}
