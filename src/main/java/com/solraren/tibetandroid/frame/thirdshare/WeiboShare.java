/*
 * Sends content to the Sina Weibo client through the Weibo share SDK and routes failures and the
 * client's later replies back to the caller. Builder methods turn strings and bitmaps into SDK
 * objects, replacing null text fields with empty strings. doShare then checks the environment,
 * registers the app and reads the client's supported API level to choose a multi-object or a
 * single-object request. Failures found here go to the ThirdShareListener when one was given,
 * otherwise to a toast. The owning activity must forward its onCreate and onNewIntent intents so
 * the client's reply reaches the Response handler.
 */
package com.solraren.tibetandroid.frame.thirdshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.view.CustomToast;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;

/**
 * The Weibo API instance is created lazily by the first doShare or response handler. Until then
 * isSupportVoiceShare returns false.
 */
public class WeiboShare {

    /**
     * Used to create the API, read failure strings and show toasts.
     */
    private Context mContext = null;
    /**
     * One API instance per WeiboShare. initSinaWeiboShare creates it at most once because of its
     * null check, and the response handlers and doShare call it before using the API.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Receives the results that handleWeiboResponse extracts from intents the client sends back.
     */
    private IWeiboHandler.Response mResponseHandler = null;
    /**
     * May be null. Each failure path in doShare checks it and shows a toast instead.
     */
    private ShareActivity.ThirdShareListener mListener = null;

    public WeiboShare(Context cn, IWeiboHandler.Response response, ShareActivity.ThirdShareListener listener) {
        mContext = cn;
        mResponseHandler = response;
        mListener = listener;
    }

    /**
     * 初始化sinaWeiboShare
     */
    private void initSinaWeiboShare(){
        /**
         * 创建微博 SDK 接口实例
         * 请将  appKey  替换成自己申请的 App Key
         */
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");

            // 当 Wieboo 应用没有注册到微博客户端时，需要下载微博客户端支持分享
            if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                // When the client is not installed, a download listener is registered, and its
                // cancel callback does nothing.
                mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

    /**
     * Creates the API when needed, so a response reaching a recreated activity before any doShare
     * call still gets to the handler.
     */
    public void handleActivityOnCreate(Intent intent) {
        initSinaWeiboShare();
        if (mWeiboShareAPI != null){
            mWeiboShareAPI.handleWeiboResponse(intent, mResponseHandler);
        }
    }

    /**
     * Same handling as handleActivityOnCreate, for replies delivered to an activity instance that
     * already exists.
     */
    public void handleActivityNewIntent(Intent intent) {
        initSinaWeiboShare();
        if (mWeiboShareAPI != null){
            mWeiboShareAPI.handleWeiboResponse(intent, mResponseHandler);
        }
    }

    /**
     * Uses the same 10351 threshold as doShare's multi-message branch. It is false whenever
     * the API has not been created.
     */
    public boolean isSupportVoiceShare(){
        if (mWeiboShareAPI != null){
            if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351){
                return true;
            }
        }
        return false;
    }

    /**
     * Any of the six objects may be null. If checkEnvironment returns false, nothing more happens
     * and no listener call is made. A WeiboShareException thrown inside the try is printed and
     * reported as SHARE_RESULT_FAIL with its message.
     */
    public void doShare(TextObject textObject, ImageObject imageObject,
            WebpageObject webpageObject, MusicObject musicObject,
                        VideoObject videoObject, VoiceObject voiceObject){

        initSinaWeiboShare();

        try{
            boolean result = mWeiboShareAPI.checkEnvironment(true);

            if (result){
                // 注册到微博
                mWeiboShareAPI.registerApp();

                // A client that does not report share support gets the not-support-share failure
                // and no request is sent.
                if (mWeiboShareAPI.isWeiboAppSupportAPI()){
                    // At 10351 or above, every part goes into one multi-message. Below it, only
                    // one object can be sent, so a voice object is dropped; the single request is
                    // still sent and the voice failure is reported afterwards. For example, text
                    // plus voice on a client reporting 10350 sends just the text, then reports the
                    // failure.
                    if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351){
                        sendMultiMessage(textObject, imageObject, webpageObject, musicObject, videoObject, voiceObject);
                    }else{
                        sendSingleMessage(textObject, imageObject, webpageObject, musicObject, videoObject);
                        if (voiceObject != null){
                            if (mListener != null) {
                                mListener.onShareResult(ShareActivity.SHARERESULT.SHARE_RESULT_FAIL,
                                        mContext.getResources().getString(R.string.third_share_sina_not_support_voice_share));
                            } else {
                                CustomToast.toastShow(mContext, mContext.getResources().getString(R.string.third_share_sina_not_support_voice_share));
                            }
                        }
                    }
                }else{
                    if (mListener != null) {
                        mListener.onShareResult(ShareActivity.SHARERESULT.SHARE_RESULT_FAIL,
                                mContext.getResources().getString(R.string.third_share_sina_weibo_not_support_share));
                    } else {
                        CustomToast.toastShow(mContext, mContext.getResources().getString(R.string.third_share_sina_weibo_not_support_share));
                    }
                }
            }
        }catch (WeiboShareException e){
            e.printStackTrace();
            if (mListener != null) {
                mListener.onShareResult(ShareActivity.SHARERESULT.SHARE_RESULT_FAIL, e.getMessage());
            } else {
                CustomToast.toastShow(mContext, e.getMessage());
            }
        }

    }


    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see {@link #sendSingleMessage} 单条消息
     * @see {@link #sendMultiMessage} 混合消息
     */
    private void sendMultiMessage(TextObject textObject, ImageObject imageObject,
            WebpageObject webpageObject, MusicObject musicObject,
                                  VideoObject videoObject, VoiceObject voiceObject){
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // 用户可以分享其它媒体资源（网页、音乐、视频、声音中的一种）
        weiboMessage.textObject = textObject;
        // Text and image are assigned even when null. Only the media slot takes a single object,
        // chosen by the order below.
        weiboMessage.imageObject = imageObject;

        // The order is webpage, music, video, then voice, so a webpage together with a voice
        // object sends only the webpage. If all four are null, the media slot is left unset.
        if (webpageObject != null){
            weiboMessage.mediaObject = webpageObject;
        }else if(musicObject != null){
            weiboMessage.mediaObject = musicObject;
        }else if(videoObject != null){
            weiboMessage.mediaObject = videoObject;
        }else if (voiceObject != null){
            weiboMessage.mediaObject = voiceObject;
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The transaction id is the current time in milliseconds, so two requests built in the
        // same millisecond get the same id.
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }


    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see {@link #sendMultiMessage} 混合消息
     */
    private void sendSingleMessage(TextObject textObject, ImageObject imageObject,
            WebpageObject webpageObject, MusicObject musicObject,
                                   VideoObject videoObject) {

        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();

        // Only the first non-null object in the order text, image, webpage, music, video is sent.
        // For example, text plus image sends just the text, and if all are null the message goes
        // out with no media object.
        if (textObject != null){
            weiboMessage.mediaObject = textObject;
        }else if (imageObject != null){
            weiboMessage.mediaObject = imageObject;
        }else if (webpageObject != null){
            weiboMessage.mediaObject = webpageObject;
        }else if (musicObject != null){
            weiboMessage.mediaObject = musicObject;
        }else if(videoObject != null){
            weiboMessage.mediaObject = videoObject;
        }
        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }


    // 初始化文本内容
    public static TextObject getTextObj(String text) {
        // Never returns null; a null text becomes an empty string.
        TextObject textObject = new TextObject();

        if (text != null) {
            textObject.text = text;
        } else {
            textObject.text = "";
        }

        return textObject;
    }

    // 初始化图片资源
    public static ImageObject getImageObj(Bitmap image) {
        // Unlike the other builders, this one returns null for a null bitmap, which then means no
        // image in either request path.
        if(image == null){
            return null;
        }

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(image);

        return imageObject;
    }

    // 初始化网页资源
    public static WebpageObject getWebpageObj(String title, String description, String image_url, Bitmap bitmap) {
        WebpageObject mediaObject = new WebpageObject();
        // Each call gets a fresh identify value from Utility.generateGUID, even for identical
        // inputs.
        mediaObject.identify = Utility.generateGUID();

        if (title != null) {
            mediaObject.title = title;
        }else {
            mediaObject.title = "";
        }

        if (description != null) {
            mediaObject.description = description;
        }else {
            mediaObject.description = "";
        }

        // 设置 Bitmap 类型的图片到网页对象里
        if (bitmap != null){
            // The thumbnail is set only when a bitmap is given; a null bitmap leaves it unset.
            mediaObject.setThumbImage(bitmap);
        }

        if (image_url != null) {
            // The image_url argument becomes actionUrl, and null becomes an empty string.
            mediaObject.actionUrl = image_url;
        } else {
            mediaObject.actionUrl = "";
        }

        // defaultText is a fixed value that does not depend on any argument.
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    /**
     * Same null-to-empty handling as getWebpageObj, but this is an instance method, so it needs a
     * WeiboShare object. The url argument becomes actionUrl, while dataUrl, dataHdUrl, duration
     * and defaultText are fixed values set below.
     */
    public MusicObject getMusicObj(String title, String description, String url, Bitmap bitmap) {
        // 创建媒体消息
        MusicObject musicObject = new MusicObject();
        musicObject.identify = Utility.generateGUID();

        if (title != null) {
            musicObject.title = title;
        }else {
            musicObject.title = "";
        }

        if (description != null) {
            musicObject.description = description;
        }else {
            musicObject.description = "";
        }

        // 设置 Bitmap 类型的图片到音乐对象里
        if (bitmap != null){
            musicObject.setThumbImage(bitmap);
        }

        if (url != null) {
            musicObject.actionUrl = url;
        } else {
            musicObject.actionUrl = "";
        }
        musicObject.dataUrl = "www.weibo.com";
        musicObject.dataHdUrl = "www.weibo.com";
        musicObject.duration = 10;
        musicObject.defaultText = "Music 默认文案";

        return musicObject;
    }

    /**
     * Follows the same pattern as getMusicObj but is static. The data URLs, the duration of 10 and
     * defaultText are fixed regardless of the arguments.
     */
    public static VideoObject getVideoObj(String title, String description, String url, Bitmap bitmap){
        VideoObject videoObject = new VideoObject();
        videoObject.identify = Utility.generateGUID();

        if (title != null) {
            videoObject.title = title;
        }else {
            videoObject.title = "";
        }

        if (description != null) {
            videoObject.description = description;
        }else {
            videoObject.description = "";
        }

        // 设置 Bitmap 类型的图片到视频对象里
        if (bitmap != null){
            videoObject.setThumbImage(bitmap);
        }

        if (url != null) {
            videoObject.actionUrl = url;
        } else {
            videoObject.actionUrl = "";
        }
        videoObject.dataUrl = "www.weibo.com";
        videoObject.dataHdUrl = "www.weibo.com";
        videoObject.duration = 10;
        videoObject.defaultText = "Vedio 默认文案";

        return videoObject;
    }

    /**
     * Built the same way as the video object. The result reaches the client only through
     * sendMultiMessage, because sendSingleMessage has no voice parameter.
     */
    public static VoiceObject getVoiceObj(String title, String description, String url, Bitmap bitmap){
        VoiceObject voiceObject = new VoiceObject();
        voiceObject.identify = Utility.generateGUID();

        if (title != null) {
            voiceObject.title = title;
        }else {
            voiceObject.title = "";
        }

        if (description != null) {
            voiceObject.description = description;
        }else {
            voiceObject.description = "";
        }

        // 设置 Bitmap 类型的图片到声音对象里
        if (bitmap != null){
            voiceObject.setThumbImage(bitmap);
        }

        if (url != null) {
            voiceObject.actionUrl = url;
        } else {
            voiceObject.actionUrl = "";
        }
        voiceObject.dataUrl = "www.weibo.com";
        voiceObject.dataHdUrl = "www.weibo.com";
        voiceObject.duration = 10;
        voiceObject.defaultText = "Voice 默认文案";

        return voiceObject;
    }

}
