/*
 * Wraps the WeChat open API to send text, image, link and webpage messages either to a chat or to
 * Moments, chosen by the isWeChatFriends flag, which callers may change between sends with
 * setIsFriendShare. The API object is created and registered in the constructor, and each send
 * builds a WXMediaMessage, adds a thumbnail where the message type has one, tags the request with
 * a transaction string and passes it to sendReq. The static helpers build the media objects the
 * doShare overloads expect.
 */
package com.solraren.tibetandroid.frame.thirdshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solraren.library.frame.util.ImageUtil;
import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.application.HLApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import roboguice.util.Strings;

public class TencenWeiXinShare {
	
	/**
	 * Minimum getWXAppSupportAPI value that isSupportWechatFriendsShare accepts for Moments
	 * sharing.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;// 朋友圈最低版本支持
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private IWXAPI api;
	private Context mContext;
	private boolean isWeChatFriends = false;		//是否为朋友圈
	
	public TencenWeiXinShare(Context context, boolean isWeChatFriends) {
		mContext = context;
		this.isWeChatFriends = isWeChatFriends;
		initWeixinApi();
	}
	
	private void initWeixinApi() {
		// Creates and registers the API only once; the same check is repeated in
		// isWeixinClinetInstalled.
		if(api == null) {
			api = WXAPIFactory.createWXAPI(mContext, WEIXIN_APP_ID, true);
			api.registerApp(WEIXIN_APP_ID);
		}
	}
	
	/** 判断微信客户端是否安装 */
	public boolean isWeixinClinetInstalled() {
		if(api == null) {
			api = WXAPIFactory.createWXAPI(mContext, WEIXIN_APP_ID, true);
			api.registerApp(WEIXIN_APP_ID);
		}
		return api.isWXAppInstalled();
	}
	
	/** 判断朋友圈版本是否支持 */
	public boolean isSupportWechatFriendsShare() {
		// False when the API was never created; otherwise compares the installed client's
		// supported API level with the Moments threshold.
		return api != null && api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}
	
	/** true:朋友圈，false:好友分享 */
	public void setIsFriendShare(boolean value) {
		isWeChatFriends = value;
	}
	
	/**
	 * 分享文本
	 * @param mediaObj		分享文本对象 由getTextObj方法获得
	 * @param summary		分享的内容
	 */
	public void doShare(WXTextObject mediaObj, String summary) {
		if(mediaObj != null) {
			WXMediaMessage mediaMessage = new WXMediaMessage();
			mediaMessage.mediaObject = mediaObj;
			// 发送文本类型的消息时，title字段不起作用
			mediaMessage.description = (summary == null ? " " : summary);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = mediaMessage;
			// true sends to Moments, false to a one-to-one chat.
			req.scene = (isWeChatFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
			api.sendReq(req);
		}
	}
	
	/**
	 * 分享图片
	 * @param mediaObj		分享图片对象,由三种图片对象方式获得getImageObjectLocal,getImageObjectNetwork,getImageObject
	 * @param thumb			由于缩略图只支持32K以下图片  所以该图片尽量设置小一点
	 */
	public void doShare(WXImageObject mediaObj, Bitmap thumb) {
		if(mediaObj != null) {
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = mediaObj;
			
			//缩略图
			Bitmap thumbBmp = null;
			// Falls back to the app icon when no thumbnail is given; the chosen bitmap is
			// converted to bytes for thumbData.
			if(thumb != null) {
				thumbBmp = thumb;
			} else {
				thumbBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
			}
			msg.thumbData = ImageUtil.BitmapToBytes(thumbBmp);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = (isWeChatFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
			api.sendReq(req);
		}
	}
	
	/**
	 * 分享链接
	 * @param url
	 */
	public void doShare(String url, String title, String summary, Bitmap thumb) {
		// A null url sends nothing and reports nothing to the caller.
		if(url != null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			
			if(title != null) {
				msg.title = title;
			}
			if(summary != null) {
				msg.description = summary;
			}
			
			Bitmap thumbBmp = null;
			if(thumb != null) {
				thumbBmp = thumb;
			} else {
				thumbBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
			}
			msg.thumbData = ImageUtil.BitmapToBytes(thumbBmp);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = (isWeChatFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
			api.sendReq(req);
		}
	}
	
	public void doShare(WXMusicObject mediaObj) {
	}
	
	public void doShare(WXVideoObject mediaObj) {
	}
	
	/**
	 * Same as the url overload but takes a ready webpage object, as built by getWebpageObject; a
	 * null object sends nothing.
	 */
	public void doShare(WXWebpageObject mediaObj, String title, String summary, Bitmap thumb) {
		if(mediaObj != null) {
			WXMediaMessage msg = new WXMediaMessage(mediaObj);
			
			if(title != null) {
				msg.title = title;
			}
			if(summary != null) {
				msg.description = summary;
			}
			
			Bitmap thumbBmp = null;
			if(thumb != null) {
				thumbBmp = thumb;
			} else {
				thumbBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
			}
			msg.thumbData = ImageUtil.BitmapToBytes(thumbBmp);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = (isWeChatFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
			api.sendReq(req);
		}
	}
	
	/**
	 * @param text	分享的内容
	 * @return
	 */
	public static WXTextObject getTextObj(String text) {
		// Null or empty text is replaced by the app name, so the text object is never empty.
		String result = Strings.isEmpty(text) ? HLApplication.getHLApplication().getString(R.string.app_name) : text;
		WXTextObject textObj = new WXTextObject();
		textObj.text = result;
		return textObj;
		
	}
	
	/**
	 * @param bitmap	分享的图片
	 * @return
	 */
	public static WXImageObject getImageObject(Bitmap bitmap) {
		// Each image builder returns null for null input, which the image doShare then skips.
		WXImageObject imageObj = null;
		if(bitmap != null) {
			imageObj = new WXImageObject(bitmap);
		} 
		return imageObj;
	}
	
	/**
	 * @param localPath	分享图片的本地路径
	 * @return
	 */
	public static WXImageObject getImageObjectLocal(String localPath) {
		WXImageObject imageObj = null;
		if(localPath != null) {
			imageObj = new WXImageObject();
			imageObj.imagePath = localPath;
		} 
		return imageObj;
	}
	
	/**
	 * @param imageUrl	分享图片的网络路径
	 * @return
	 */
	public static WXImageObject getImageObjectNetwork(String imageUrl) {
		WXImageObject imageObj = null;
		if(imageUrl != null) {
			imageObj = new WXImageObject();
			imageObj.imageUrl = imageUrl;
		} 
		return imageObj;
	}
	
	public static WXMusicObject getMusicObject() {
		return null;
	}
	
	public static WXVideoObject getVideoObject() {
		return null;
	}
	
	public static WXWebpageObject getWebpageObject(String url) {
		WXWebpageObject webpageObj = new WXWebpageObject();
		webpageObj.webpageUrl = url;
		return webpageObj;
	}
	
	/**
	 * @param type		type为空，则只用当前时间，不为空，则生成如：img799390231 text732991702
	 * @return
	 */
	private String buildTransaction(String type) {
		// Appends the current time in milliseconds to the type, so "text" at 1234 ms gives
		// "text1234"; a null type yields the digits alone.
		return (type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
	}
	
}
