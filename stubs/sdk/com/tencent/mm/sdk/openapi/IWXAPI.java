// Stand-in for the WeChat SDK (no registry serves this package): the app's line to the WeChat
// client.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** False when the client is not installed. */
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** The API level of the installed client, 0 when there is none. */
	int getWXAppSupportAPI();

	/** False when the request can't be sent; its answer comes to the app's WXEntryActivity. */
	boolean sendReq(BaseReq req);

	/** Passes what the client sent in the intent to the handler; false when it holds nothing. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
