/*
 * Builds QQ share parameter bundles for a text-and-link message, a local image or an audio message
 * and hands them to the QQ SDK, forwarding its cancel, complete and error callbacks to a
 * ShareActivity.ThirdShareListener. Each public doShare fills a Bundle and ends in doShareToQQ,
 * which calls the SDK from a newly started thread.
 */
package com.solraren.tibetandroid.frame.thirdshare;

import android.app.Activity;
import android.os.Bundle;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class TencenQQShare {

	private QQShare mQQShare;
	private final Activity mActivity;
	/**
	 * Fills the app-name parameter of every share and stands in for a missing title in the link
	 * share.
	 */
	private String appName = HLApplication.getHLApplication().getString(R.string.app_name);
	private ShareActivity.ThirdShareListener mListener;
	
	public TencenQQShare(Activity activity, ShareActivity.ThirdShareListener listener) {
		mActivity = activity;
		mListener = listener;
		// The QQ token comes from an auth instance created per helper from the application
		// context.
		QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mActivity.getApplicationContext());
		mQQShare = new QQShare(mActivity.getApplicationContext(), mQQAuth.getQQToken());
	}
	
	/**
	 * 分享图文链接
	 * 
	 * @param targetUrl
	 *            点击跳转的链接地址
	 * @param title
	 *            标题(为null时使用应用名称)
	 * @param summary
	 *            摘要
	 * @param imageUrl
	 *            图片地址
	 */
	public void doShare(String targetUrl, String title, String summary, String imageUrl) {
		Bundle params = new Bundle();
		// Title defaults to the app name; summary and image URL are left out when null.
		if(title == null) {
			params.putString(QQShare.SHARE_TO_QQ_TITLE, appName);// 标题
		} else {
			params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		}
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);// 内容地址
		if(summary != null) {
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);// 摘要
		}
		if(imageUrl != null) {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);// 图片地址
		}
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);// 应用名称
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		doShareToQQ(params);
	}
	
	/**
	 * 分享图片
	 * 
	 * @param imgUrl
	 *            分享图片的本地路径
	 */
	public void doShare(String imgUrl) {
		Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgUrl);// 本地图片路径
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);// 应用名称
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
		doShareToQQ(params);
	}
	
	/**
	 * 分享音频
	 * 
	 * @param targetUrl
	 *            内容的链接地址
	 * @param audioUrl
	 *            音频链接地址
	 * @param title
	 *            分享的标题
	 * @param summary
	 *            摘要
	 * @param imageUrl
	 *            缩略图的网络地址
	 */
	public void doShare(String targetUrl, String audioUrl, String title, String summary, String imageUrl) {
		Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, audioUrl);// 音频链接地址
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);// 内容地址
		if(title != null) {
			params.putString(QQShare.SHARE_TO_QQ_TITLE, title);// 标题
		}
		if(summary != null) {
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);// 摘要
		}
		if(imageUrl != null) {
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);// 图片地址
		}
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);// 应用名称
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_AUDIO);
		doShareToQQ(params);
	}
	
	/** 分享到QQ互联 */
	private void doShareToQQ(final Bundle params) {
		// shareToQQ is invoked from a new thread rather than the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each SDK outcome maps to one SHARERESULT: cancel and complete send fixed
				// messages, an error sends the SDK's error message. With a null listener the
				// outcome is dropped.
				mQQShare.shareToQQ(mActivity, params, new IUiListener() {
					@Override
					public void onCancel() {
						if(mListener != null) {
							mListener.onShareResult(ShareActivity.SHARERESULT.SHARE_RESULT_CANCEL, "用户取消");
						}
					}
					@Override
					public void onComplete(Object response) {
						if(mListener != null) {
							mListener.onShareResult(ShareActivity.SHARERESULT.SHARE_RESULT_SUCCESS, "分享成功");
						}
					}
					@Override
					public void onError(UiError e) {
						if(mListener != null) {
							mListener.onShareResult(ShareActivity.SHARERESULT.SHARE_RESULT_FAIL, e.errorMessage);
						}
					}
				});
			}
		}).start();
	}

}
