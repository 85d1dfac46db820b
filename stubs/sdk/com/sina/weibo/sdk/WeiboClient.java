// Stand-in for the Weibo client app on the device (the Weibo SDK hands its requests to it): takes
// the app's shares and answers them the way the client does, with an intent back to the app that
// handleWeiboResponse reads. JVM settings say whether it is installed, its API level, who is
// signed in to it and what the user does.
package com.sina.weibo.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.exception.WeiboShareException;

public class WeiboClient implements IWeiboShareAPI {

	/** "false" makes the client missing. */
	public static final String INSTALLED = "stub.weibo.installed";
	/** The client's API level; 10351 (the default) and up take messages of several objects. */
	public static final String SUPPORT_API = "stub.weibo.supportApi";
	/** The uid of the user signed in to the client. */
	public static final String UID = "stub.weibo.uid";
	/** That user's screen name. */
	public static final String NAME = "stub.weibo.name";
	/** That user's gender, as Weibo gives it: "m", "f" or "n". */
	public static final String GENDER = "stub.weibo.gender";
	/** What the user does: "ok" (default), "cancel", "denied" (refuses a sign-in) or "fail". */
	public static final String RESULT = "stub.weibo.result";

	/** The action of the intent that carries a response back to the app. */
	public static final String ACTION_RESPONSE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

	private static final int FIRST_SHARE_API = 10350;
	private static final int FIRST_MULTI_API = 10351;
	private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	private static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
	private static final String EXTRA_TRANSACTION = "_weibo_transaction";

	private final Context context;
	private IWeiboDownloadListener downloadListener;
	private boolean registered;

	public WeiboClient(Context context) {
		this.context = context;
	}

	public static String uid() {
		return System.getProperty(UID, "1000000001");
	}

	public static String name() {
		return System.getProperty(NAME, "微博用户");
	}

	public static String gender() {
		return System.getProperty(GENDER, "m");
	}

	public static String result() {
		return System.getProperty(RESULT, "ok");
	}

	@Override
	public boolean isWeiboAppInstalled() {
		return !"false".equals(System.getProperty(INSTALLED));
	}

	@Override
	public int getWeiboAppSupportAPI() {
		return isWeiboAppInstalled() ? Integer.parseInt(System.getProperty(SUPPORT_API, "10351")) : -1;
	}

	@Override
	public boolean isWeiboAppSupportAPI() {
		return getWeiboAppSupportAPI() >= FIRST_SHARE_API;
	}

	@Override
	public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
		downloadListener = listener;
	}

	@Override
	public boolean checkEnvironment(boolean showDownloadDialog) {
		if (isWeiboAppInstalled()) {
			return true;
		}
		if (!showDownloadDialog) {
			throw new WeiboShareException("微博客户端未安装");
		}
		// The dialog offers only a cancel button, while the real Weibo SDK's dialog offers to
		// download the client.
		if (context instanceof Activity) {
			// Nothing can be downloaded in this run, so the offer can only be declined.
			new AlertDialog.Builder(context).setMessage("微博客户端未安装")
					.setNegativeButton("取消", null)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (downloadListener != null) {
								downloadListener.onCancel();
							}
						}
					}).show();
		}
		return false;
	}

	@Override
	public boolean registerApp() {
		registered = isWeiboAppInstalled();
		return registered;
	}

	/**
	 * Takes a share of a registered app that has something in it (several objects need API 10351);
	 * the client then sends the app its response.
	 */
	@Override
	public boolean sendRequest(BaseRequest request) {
		if (!registered || !isWeiboAppSupportAPI() || !hasContent(request)) {
			return false;
		}
		// Unlike the real SDK, which opens the Weibo client for the user to act in, the answer is
		// made here at once from the RESULT setting and posted to the main looper, with no screen
		// shown.
		String result = result();
		Intent reply = new Intent(ACTION_RESPONSE);
		reply.setPackage(context.getPackageName());
		reply.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!(context instanceof Activity)) {
			reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if ("ok".equals(result)) {
			reply.putExtra(EXTRA_ERR_CODE, 0);
		} else if ("cancel".equals(result)) {
			reply.putExtra(EXTRA_ERR_CODE, 1);
			reply.putExtra(EXTRA_ERR_MSG, "用户取消");
		} else {
			reply.putExtra(EXTRA_ERR_CODE, 2);
			reply.putExtra(EXTRA_ERR_MSG, "分享失败");
		}
		reply.putExtra(EXTRA_TRANSACTION, request.transaction);
		startLater(reply);
		return true;
	}

	@Override
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !ACTION_RESPONSE.equals(intent.getAction()) || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResponse response = new BaseResponse();
		response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
		response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
		response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResponse(response);
		return true;
	}

	private boolean hasContent(BaseRequest request) {
		if (request instanceof SendMultiMessageToWeiboRequest) {
			WeiboMultiMessage message = ((SendMultiMessageToWeiboRequest) request).multiMessage;
			return getWeiboAppSupportAPI() >= FIRST_MULTI_API && message != null
					&& (message.textObject != null || message.imageObject != null || message.mediaObject != null);
		}
		if (request instanceof SendMessageToWeiboRequest) {
			WeiboMessage message = ((SendMessageToWeiboRequest) request).message;
			return message != null && message.mediaObject != null;
		}
		return false;
	}

	private void startLater(final Intent intent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(intent);
			}
		});
	}
}
