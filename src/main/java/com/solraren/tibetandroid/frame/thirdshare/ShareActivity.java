/*
 * Shows a share panel and relays the outcome of sharing a summary, with optional title, link and
 * image, through QQ, WeChat chat, WeChat Moments or Weibo back to the activity or fragment that
 * started it for a result. Callers launch it through the static starters, which fill the extras
 * injected into the fields, and each button handler picks a share form from which of those extras
 * are present. QQ results come back through mListener, and the Weibo helper is given both
 * mListener and this activity as its response handler, while WeChat results arrive as a broadcast
 * caught by mReceiver. Every route ends in shareSuccess, shareCancel or shareFailed, which set the
 * result code and finish. The activity also finishes on resume after the home or recent-apps key
 * was pressed.
 */
package com.solraren.tibetandroid.frame.thirdshare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.solraren.library.frame.util.ImageUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity implements IWeiboHandler.Response {
	
	/**
	 * Required extra, the only one injected without optional = true, so the starters put it
	 * unconditionally while the other text and image extras are put only when non-null.
	 */
	public static final String INTENT_NAME_SHARE_SUMMARY = "summary";					//必填
	public static final String INTENT_NAME_SHARE_LINK = "sharelink";					//可选
	public static final String INTENT_NAME_SHARE_TITLE = "sharetitle";					//可选
	public static final String INTENT_NAME_SHARE_IMAGE_URL = "iangeurlurl";				//可选
	public static final String INTENT_NAME_SHARE_IMAGE_PATH = "imagepath";				//可选
	/**
	 * Extra key for the SHARERESULT value carried by the WeChat result broadcast handled in
	 * initListener.
	 */
	public static final String INTENT_NAME_SHARE_RESULT = "shareresult";			//响应结果
	/**
	 * Extra key for the message text, read from the WeChat broadcast and written into the result
	 * intent returned to the caller.
	 */
	public static final String INTENT_NAME_SHARE_ERRMSG = "shareerrmsg";			//可选
	public static final String INTENT_IS_FULLSCREEN = "isFullScreen";
	
	@InjectExtra(value = INTENT_NAME_SHARE_SUMMARY)
	private String mShareSummary;
	
	@InjectExtra(value = INTENT_NAME_SHARE_LINK, optional = true)
	private String mShareLink;
	
	@InjectExtra(value = INTENT_NAME_SHARE_TITLE, optional = true)
	private String mShareTitle;
	
	@InjectExtra(value = INTENT_NAME_SHARE_IMAGE_PATH, optional = true)
	private String mShareImagePath;
	
	@InjectExtra(value = INTENT_NAME_SHARE_IMAGE_URL, optional = true)
	private String mShareImageUrl;
	
	@InjectView(R.id.shareLinLay)
	private LinearLayout shareLinLay;
	
	/**
	 * When true, initWinLayout sizes the window to the full display height instead of reserving 38
	 * pixels.
	 */
	@InjectExtra(value = INTENT_IS_FULLSCREEN, optional = true)
	private boolean isFullScreen = false;
	
	private WeiboShare mWeiboShare = null;
	
	/**
	 * Created on the first WeChat button tap and reused by both WeChat handlers; setIsFriendShare
	 * switches its target scene before each share.
	 */
	TencenWeiXinShare mWeixinShare = null;
	private BroadcastReceiver mReceiver;
	/**
	 * Broadcast action on which WeChat share results reach mReceiver, with the result and message
	 * under INTENT_NAME_SHARE_RESULT and INTENT_NAME_SHARE_ERRMSG.
	 */
	public static final String INTENT_ACTION_WEIXIN_SHARE = "com.solraren.tibetandroid.weixin.share";
	
	//处理Home键事件
	private boolean isHomeClick = false;
	
	/**
	 * Sets isHomeClick when the system closes dialogs for the home key or recent-apps reason;
	 * onResume then finishes the activity, so coming back to the app does not leave the share
	 * panel open.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";  
		String SYSTEM_HOME_KEY = "homekey";  
		String SYSTEM_HOME_KEY_LONG = "recentapps";  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
                String reason = intent.getStringExtra(SYSTEM_REASON);  
                if(TextUtils.equals(reason, SYSTEM_HOME_KEY)) {  
                    //表示按了home键  
                    isHomeClick = true; 
                } else if(TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {  
                    //表示长按home键  
                    isHomeClick = true; 
                }  
            }  
        }  
    }; 
	
	/**
	 * 分享结果
	 *
	 */
	public enum SHARERESULT {
		SHARE_RESULT_SUCCESS,
		SHARE_RESULT_FAIL, 
		SHARE_RESULT_CANCEL
	}
	
	/**
	 * 分享类型
	 *
	 */
	public enum SHARETYPE {
		SHARE_TYPE_SINA_WEIBO, 
		SHARE_TYPE_WEIXIN, 
		SHARE_TYPE_WEIXIN_FRIENDS,
		SHARE_TYPE_QQ
	}
	
	/**
	 * Callback the share helpers use to report an outcome; the instance held in mListener turns it
	 * into the activity result.
	 */
	public interface ThirdShareListener {
		public void onShareResult(SHARERESULT result, String errMsg);
	}
	
	/**
	 * @param activity
	 * @param requestcode		
	 * @param title			可null		分享链接标题
	 * @param summary		不能为空	分享的内容
	 * @param sharelink		可null		分享内容的链接
	 * @param imageurl		可能null	分享图片的网络地址
	 * @param imagepath		可能null 	分享图片的本地地址
	 */
	public static void startActivityForResult(Activity activity, int requestcode, String title, String summary, String sharelink, String imageurl, String imagepath, boolean isFullScreen) {
		// Title, link and image extras are added only when non-null, so the matching optional
		// fields keep their null defaults.
		Intent intent = new Intent(activity, ShareActivity.class);
		if(title != null) {
			intent.putExtra(ShareActivity.INTENT_NAME_SHARE_TITLE, title);
		}
		intent.putExtra(ShareActivity.INTENT_NAME_SHARE_SUMMARY, summary);
		if(sharelink != null) {
			intent.putExtra(ShareActivity.INTENT_NAME_SHARE_LINK, sharelink);
		}
		if(imageurl != null) {
			intent.putExtra(ShareActivity.INTENT_NAME_SHARE_IMAGE_URL, imageurl);
		}
		if(imagepath != null) {
			intent.putExtra(ShareActivity.INTENT_NAME_SHARE_IMAGE_PATH, imagepath);
		}
		intent.putExtra(ShareActivity.INTENT_IS_FULLSCREEN, isFullScreen);
		activity.startActivityForResult(intent, requestcode);
	}
	
	/**
	 * @param activity
	 * @param requestcode		
	 * @param title			可null		分享链接标题
	 * @param summary		不能为空	分享的内容
	 * @param sharelink		可null		分享内容的链接
	 * @param imageurl		可能null	分享图片的网络地址
	 * @param imagepath		可能null 	分享图片的本地地址
	 */
	public static void startActivityForResult(Activity activity, int requestcode, String title, String summary, String sharelink, String imageurl, String imagepath) {
		// Same as the full starter with isFullScreen false.
		startActivityForResult(activity, requestcode, title, summary, sharelink, imageurl, imagepath, false);
	}
	
	/**
	 * @param fragment
	 * @param requestcode		
	 * @param title			可null		分享链接标题
	 * @param summary		不能为空	分享的内容
	 * @param sharelink		可null		分享内容的链接
	 * @param imageurl		可能null	分享图片的网络地址
	 * @param imagepath		可能null 	分享图片的本地地址
	 */
	public static void startActivityForResultFragment(Fragment fragment, int requestcode, String title, String summary, String sharelink, String imageurl, String imagepath, boolean isFullScreen) {
		// Mirrors the activity starter but launches through the fragment, so the result is
		// delivered to the fragment's onActivityResult.
		Intent intent = new Intent(fragment.getActivity(), ShareActivity.class);
		if(title != null) {
			intent.putExtra(ShareActivity.INTENT_NAME_SHARE_TITLE, title);
		}
		intent.putExtra(ShareActivity.INTENT_NAME_SHARE_SUMMARY, summary);
		if(sharelink != null) {
			intent.putExtra(ShareActivity.INTENT_NAME_SHARE_LINK, sharelink);
		}
		if(imageurl != null) {
			intent.putExtra(ShareActivity.INTENT_NAME_SHARE_IMAGE_URL, imageurl);
		}
		if(imagepath != null) {
			intent.putExtra(ShareActivity.INTENT_NAME_SHARE_IMAGE_PATH, imagepath);
		}
		intent.putExtra(ShareActivity.INTENT_IS_FULLSCREEN, isFullScreen);
		fragment.startActivityForResult(intent, requestcode);
	}
	
	@Override
	public void initUI(Bundle savedInstanceState) {
		// Paired with the unregisterReceiver call in onDestroy; catches home and recent-apps
		// presses while the panel is shown.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); 
		
		initWinLayout();
		
		// Default result is the cancel code, so leaving without any share callback, for example by
		// pressing back, reports RESULT_FIRST_USER to the caller.
		setResult(RESULT_FIRST_USER);
		mWeiboShare = new WeiboShare(this, this, mListener);
		// Only when re-created from saved state is the launching intent passed to the Weibo
		// helper; onNewIntent covers intents delivered to a running instance.
		if(savedInstanceState != null) {
			mWeiboShare.handleActivityOnCreate(getIntent());
		}
	}
	
	@Override
	public void initListener(Bundle savedInstanceState) {
		//微信回调处理
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SHARERESULT result = (SHARERESULT) intent.getSerializableExtra(INTENT_NAME_SHARE_RESULT);
				String errmsg = intent.getStringExtra(INTENT_NAME_SHARE_ERRMSG);
				// A missing result and an explicit FAIL both fall through to shareFailed.
				if(result == ShareActivity.SHARERESULT.SHARE_RESULT_SUCCESS) {
					//成功
					shareSuccess(errmsg);
				} else if(result == ShareActivity.SHARERESULT.SHARE_RESULT_CANCEL) {
					//取消
					shareCancel(errmsg);
				} else {
					//失败
					shareFailed(errmsg);
				}
			}
		};
        // Paired with the unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter(INTENT_ACTION_WEIXIN_SHARE);
        registerReceiver(mReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		// Set by mHomeKeyEventReceiver; finishing here leaves the result as last set, which is
		// RESULT_FIRST_USER unless a share callback already ran.
		if(isHomeClick) {
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent current; the new intent is then handed to
		// the Weibo helper, which was constructed with this activity as its
		// IWeiboHandler.Response.
		setIntent(intent);
		if(mWeiboShare != null) {
			mWeiboShare.handleActivityNewIntent(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases both receivers registered in initUI and initListener.
		unregisterReceiver(mReceiver);
		unregisterReceiver(mHomeKeyEventReceiver);
		super.onDestroy();
	}
	
	/** 
     * 初始化窗体 
     */  
    @SuppressWarnings("deprecation")
	private void initWinLayout() {
    	// Portrait is kept when the calling activity's info cannot be found.
    	int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;  
         
        try {  
            // 获取分享的发起 Activity 的窗体方向  
            ActivityInfo info = getPackageManager().getActivityInfo(getCallingActivity(), PackageManager.GET_ACTIVITIES);  
            // Copies the declared orientation of the calling activity so the panel matches it.
            currentOrientation = info.screenOrientation;  
        } catch (PackageManager.NameNotFoundException e) {  
        }  
         
        // 与发起方的窗体方向一致  
        setRequestedOrientation(currentOrientation);  
        // In landscape the share buttons are laid out in one row instead of a column.
        if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        	shareLinLay.setOrientation(LinearLayout.HORIZONTAL);
        }
        // Unless full screen, 38 pixels are left for the status bar: on a 720 by 1280 display the
        // window becomes 720 by 1242.
        int statuBarHeight = isFullScreen ? 0 : 38;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        this.getWindow().getAttributes().width = wm.getDefaultDisplay().getWidth();
        this.getWindow().getAttributes().height = wm.getDefaultDisplay().getHeight() - statuBarHeight;
    }
	
	/**
	 * QQ分享
	 */
	public void qqShareClick(View view) {
		TencenQQShare qqShare = new TencenQQShare(this, mListener);
		// With neither title nor summary only the local image path is shared as a picture;
		// otherwise a text-and-link share is sent, using the local path as its image when present
		// and the network URL otherwise.
		if(mShareTitle == null && mShareSummary == null) {
			qqShare.doShare(mShareImagePath);
		} else {
			if(mShareImagePath != null) {
				qqShare.doShare(mShareLink, mShareTitle, mShareSummary, mShareImagePath);
			} else {
				qqShare.doShare(mShareLink, mShareTitle, mShareSummary, mShareImageUrl);
			}
		}
	}
	
	/**
	 * 微信分享
	 */
	public void weixinShareClick(View view) {
		if(mWeixinShare == null) {
			mWeixinShare = new TencenWeiXinShare(this, false);
		}
		if(!mWeixinShare.isWeixinClinetInstalled()) {
			CustomToast.toastShow(this, getString(R.string.third_share_weixin_client_not_installed));
		} else {
			// Each tap resets the scene, since the same helper instance also serves Moments
			// sharing.
			mWeixinShare.setIsFriendShare(false);
			// Without any image, a link becomes a webpage message; with no link either, a text
			// message is sent whose text is the title (the app name when empty) and whose
			// description is the summary.
			if(mShareImageUrl == null && mShareImagePath == null) {
				if(mShareLink != null) {
					mWeixinShare.doShare(TencenWeiXinShare.getWebpageObject(mShareLink), mShareTitle, mShareSummary, null);
				} else {
					mWeixinShare.doShare(TencenWeiXinShare.getTextObj(mShareTitle), mShareSummary);
				}
			} else {
				// With an image a link message is sent; only a local path yields a thumbnail,
				// requested at 50 by 50, and on OutOfMemoryError or a network-only image the
				// thumbnail stays null so the helper uses the app icon. This overload sends
				// nothing when the link is null.
				Bitmap thumpImage = null;
				if(mShareImagePath != null) {
					try {
						thumpImage = ImageUtil.getSmallBitmap(mShareImagePath, 50, 50);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				mWeixinShare.doShare(mShareLink, mShareTitle, mShareSummary, thumpImage);
			}
		}
	}
	
	/**
	 * 朋友圈分享
	 */
	public void friendsShareClick(View view) {
		if(mWeixinShare == null) {
			mWeixinShare = new TencenWeiXinShare(this, false);
		}
		if(!mWeixinShare.isWeixinClinetInstalled()) {
			CustomToast.toastShow(this, getString(R.string.third_share_weixin_client_not_installed));
		} else if(!mWeixinShare.isSupportWechatFriendsShare()) {
			CustomToast.toastShow(this, getString(R.string.third_share_weixin_not_support_friends_share));
		} else {
			// Same message choice as weixinShareClick, sent to the Moments scene.
			mWeixinShare.setIsFriendShare(true);
			if(mShareImageUrl == null && mShareImagePath == null) {
				if(mShareLink != null) {
					mWeixinShare.doShare(TencenWeiXinShare.getWebpageObject(mShareLink), mShareTitle, mShareSummary, null);
				} else {
					mWeixinShare.doShare(TencenWeiXinShare.getTextObj(mShareTitle), mShareSummary);
				}
			} else {
				Bitmap thumpImage = null;
				if(mShareImagePath != null) {
					try {
						thumpImage = ImageUtil.getSmallBitmap(mShareImagePath, 50, 50);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				mWeixinShare.doShare(mShareLink, mShareTitle, mShareSummary, thumpImage);
			}
		}
	}
	
	/**
	 * 微博分享
	 */
	public void weiboShareClick(View view) {
		if(mWeiboShare != null) {
			// Text is the summary with the link appended directly, with no separator; a null link
			// adds nothing.
			TextObject textObj = WeiboShare.getTextObj(mShareSummary + (mShareLink == null ? "" : mShareLink));
			ImageObject imageObj = null;
			// The local image is decoded at full size; a decode error or OutOfMemoryError leaves
			// imageObj null and the post goes out as text only. The network image URL is not used
			// for Weibo.
			if(mShareImagePath != null) {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(mShareImagePath);
				} catch (Exception e) {
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				if(bitmap != null) {
					imageObj = WeiboShare.getImageObj(bitmap);
				}
			}
			
			mWeiboShare.doShare(textObj, imageObj, null, null, null, null);
		}
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Maps the Weibo response code onto the three result helpers; any other code is ignored
		// and the activity stays open.
		switch (baseResp.errCode) {
		case 0:		//成功
			shareSuccess(baseResp.errMsg);
			break;
		case 1:		//取消
			shareCancel(baseResp.errMsg);
			break;
		case 2:		//失败
			shareFailed(baseResp.errMsg);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 分享成功
	 */
	private void shareSuccess(String errmsg) {
		Intent intent = new Intent();
		if(errmsg != null) {
			intent.putExtra(INTENT_NAME_SHARE_ERRMSG, errmsg);
		}
		// Success returns RESULT_OK, with the message, when present, in the result intent under
		// INTENT_NAME_SHARE_ERRMSG.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 分享失败
	 */
	private void shareFailed(String errmsg) {
		Intent intent = new Intent();
		if(errmsg != null) {
			intent.putExtra(INTENT_NAME_SHARE_ERRMSG, errmsg);
		}
		// Failure is reported as RESULT_CANCELED.
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	/**
	 * 取消分享
	 */
	private void shareCancel(String errmsg) {
		Intent intent = new Intent();
		if(errmsg != null) {
			intent.putExtra(INTENT_NAME_SHARE_ERRMSG, errmsg);
		}
		// Cancel uses RESULT_FIRST_USER, the same code initUI sets as the default.
		setResult(RESULT_FIRST_USER, intent);
		finish();
	}
	
	/**
	 * 结果监听
	 */
	private ThirdShareListener mListener = new ThirdShareListener() {
		// Shared by the QQ and Weibo helpers; anything other than success or cancel, including
		// null, counts as failure.
		@Override
		public void onShareResult(SHARERESULT result, String errMsg) {
			if(result == ShareActivity.SHARERESULT.SHARE_RESULT_SUCCESS) {
				//成功
				shareSuccess(errMsg);
			} else if(result == ShareActivity.SHARERESULT.SHARE_RESULT_CANCEL) {
				//取消
				shareCancel(errMsg);
			} else {
				//失败
				shareFailed(errMsg);
			}
		}
	};
	
}
