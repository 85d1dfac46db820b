// Stand-in for the Weibo SDK (no registry serves this API): makes the app's line to the Weibo
// client stand-in.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

import com.sina.weibo.sdk.WeiboClient;

public final class WeiboShareSDK {

	private WeiboShareSDK() {
	}

	/**
	 * Ignores the app key, which the Weibo SDK keeps.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboClient(context);
	}
}
