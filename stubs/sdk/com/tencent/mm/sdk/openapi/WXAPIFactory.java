// Stand-in for the WeChat SDK (no registry serves this package): makes the app's line to the
// WeChat client stand-in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	/**
	 * Ignores appId and checkSignature, which the WeChat SDK keeps.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WeChatClient(context);
	}
}
