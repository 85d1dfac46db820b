// Stand-in for the Weibo SDK (no registry serves this API): signs in as the user of the Weibo
// client stand-in (JVM settings), issuing a token that the stand-in's loopback API accepts.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WeiboClient;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboAuth {

	/** How long a sign-in lasts, in seconds. */
	private static final long EXPIRES_IN = 90L * 24 * 3600;

	/**
	 * All arguments are ignored here, though the Weibo SDK sends the app key, redirect URL and
	 * scope with the sign-in.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	/**
	 * Signs the user in (the SDK's own spelling) and answers on the main thread as the user's
	 * choice in the settings says.
	 */
	public void anthorize(final WeiboAuthListener listener) {
		final String result = WeiboClient.result();
		final Bundle values = new Bundle();
		if ("ok".equals(result)) {
			String token = Utility.generateGUID();
			WeiboApi.signIn(token, WeiboClient.uid());
			values.putString("uid", WeiboClient.uid());
			values.putString("access_token", token);
			values.putString("expires_in", String.valueOf(EXPIRES_IN));
		} else if ("denied".equals(result)) {
			values.putString("error", "access_denied");
			values.putString("error_code", "21330");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if ("cancel".equals(result)) {
					listener.onCancel();
				} else if ("fail".equals(result)) {
					listener.onWeiboException(new WeiboException("授权失败 (" + WeiboClient.RESULT + "=fail)"));
				} else {
					listener.onComplete(values);
				}
			}
		});
	}
}
