/*
 * Receives the WeChat SDK's callback after a share and relays the outcome to the rest of the app
 * as a broadcast. The SDK API object is built when the screen is set up, then handed each intent
 * that reaches the activity, both the launching one and any later one via onNewIntent. The SDK
 * calls back into onResp, which turns the error code into a share result and message, broadcasts
 * them under ShareActivity's action and extra keys, and closes the screen.
 */
package com.solraren.tibetandroid.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.solraren.tibetandroid.R;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity;
import com.solraren.tibetandroid.frame.thirdshare.ShareActivity.SHARERESULT;
import com.solraren.tibetandroid.module.base.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import roboguice.inject.ContentView;

/**
 * 接收微信分享结果，并以广播形式转发
 *
 */
@ContentView(R.layout.activity_third_login)
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void initUI(Bundle savedInstanceState) {
		initWeixinApi();
		// initWeixinApi must run first so that api is not null here.
		api.handleIntent(getIntent(), this);
	}

	private void initWeixinApi() {
		if (api == null) {
			// 创建ＩＷＸＡＰＩ的实例
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent() in step with the one being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		SHARERESULT resp_result = SHARERESULT.SHARE_RESULT_SUCCESS;
		String errmsg = "";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			resp_result = SHARERESULT.SHARE_RESULT_SUCCESS;
			errmsg = "分享成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			resp_result = SHARERESULT.SHARE_RESULT_CANCEL;
			errmsg = "用户取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			resp_result = SHARERESULT.SHARE_RESULT_FAIL;
			errmsg = "鉴权失败";
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			resp_result = SHARERESULT.SHARE_RESULT_FAIL;
			errmsg = "发送失败";
			break;
		// Any unlisted error code counts as a failure and keeps the empty message.
		default:
			resp_result = SHARERESULT.SHARE_RESULT_FAIL;
			break;
		}
		// 发送分享结果广播
		Intent intent = new Intent(ShareActivity.INTENT_ACTION_WEIXIN_SHARE);
		intent.putExtra(ShareActivity.INTENT_NAME_SHARE_RESULT, resp_result);
		intent.putExtra(ShareActivity.INTENT_NAME_SHARE_ERRMSG, errmsg);
		sendBroadcast(intent);
		// The screen closes right after the broadcast, whatever the result.
		finish();
	}
}
