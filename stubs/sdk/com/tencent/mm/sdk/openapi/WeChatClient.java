// Stand-in for the WeChat client app on the device: takes the app's requests and answers a sent
// message the way the client does, by starting the app's own wxapi.WXEntryActivity with the
// response in the intent. JVM settings say whether it is installed, its API level and what the
// user does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class WeChatClient implements IWXAPI {

	/** "false" makes the client missing. */
	static final String INSTALLED = "stub.wechat.installed";
	/** The client's API level, e.g. 0x21020001 (the first with timeline sharing, the default). */
	static final String SUPPORT_API = "stub.wechat.supportApi";
	/** What the user does with a message: "ok" (default), "cancel", "denied" or "fail". */
	static final String RESULT = "stub.wechat.result";

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final int MAX_THUMB_BYTES = 32 * 1024;

	private final Context context;
	private boolean registered;

	WeChatClient(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * The appId is ignored here; the WeChat SDK registers it with the client.
	 */
	@Override
	public boolean registerApp(String appId) {
		registered = isWXAppInstalled();
		return registered;
	}

	@Override
	public boolean isWXAppInstalled() {
		return !"false".equals(System.getProperty(INSTALLED));
	}

	@Override
	public int getWXAppSupportAPI() {
		return isWXAppInstalled() ? Integer.decode(System.getProperty(SUPPORT_API, "0x21020001")) : 0;
	}

	/**
	 * Sends a message of a registered app that has media and a thumbnail of at most 32 KB; the
	 * client then starts the app's WXEntryActivity with its response.
	 */
	@Override
	public boolean sendReq(BaseReq req) {
		if (!registered || !isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
			return false;
		}
		SendMessageToWX.Req send = (SendMessageToWX.Req) req;
		if (send.message == null || send.message.mediaObject == null
				|| (send.message.thumbData != null && send.message.thumbData.length > MAX_THUMB_BYTES)) {
			return false;
		}
		String result = System.getProperty(RESULT, "ok");
		int errCode = "cancel".equals(result) ? BaseResp.ErrCode.ERR_USER_CANCEL
				: "denied".equals(result) ? BaseResp.ErrCode.ERR_AUTH_DENIED
				: "fail".equals(result) ? BaseResp.ErrCode.ERR_SENT_FAILED
				: BaseResp.ErrCode.ERR_OK;
		final Intent reply = new Intent();
		reply.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		reply.putExtra(EXTRA_TYPE, send.getType());
		reply.putExtra(EXTRA_ERR_CODE, errCode);
		reply.putExtra(EXTRA_ERR_STR, errCode == BaseResp.ErrCode.ERR_OK ? null : RESULT + "=" + result);
		reply.putExtra(EXTRA_TRANSACTION, send.transaction);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(reply);
			}
		});
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		// Only send-message responses are passed on here; the WeChat SDK also hands requests from
		// the client to onReq and other response types to onResp.
		if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendMessageToWX.TYPE) {
			return false;
		}
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResp(resp);
		return true;
	}
}
