// Stand-in for the QQ open SDK (no registry serves it): signs in through the QQ client stand-in,
// which answers with the identity the JVM settings give.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.QQClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	/** How long a sign-in lasts, in seconds. */
	private static final long EXPIRES_IN = 90L * 24 * 3600;

	private final QQToken token;

	private Tencent(QQToken token) {
		this.token = token;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context).getQQToken());
	}

	/**
	 * Asks the QQ client to sign the user in; on success the session holds the user's openid and a
	 * new access token before the listener hears of it.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		JSONObject response = new JSONObject();
		if (QQClient.approves()) {
			// The token is made here as 32 uppercase hex digits of a UUID; the QQ open SDK's login
			// opens the QQ client or a web page and gets it from QQ.
			String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			token.setOpenId(QQClient.openId());
			token.setAccessToken(accessToken, System.currentTimeMillis() + EXPIRES_IN * 1000);
			try {
				response.put("ret", 0);
				response.put("openid", token.getOpenId());
				response.put("access_token", accessToken);
				response.put("expires_in", EXPIRES_IN);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		QQClient.answer(listener, response);
	}

	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null, 0);
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public String getAccessToken() {
		return token.getAccessToken();
	}

	/** When the access token runs out, in epoch ms. */
	public long getExpiresIn() {
		return token.getExpiresAt();
	}
}
