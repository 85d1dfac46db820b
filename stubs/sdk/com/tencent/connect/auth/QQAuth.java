// Stand-in for the QQ open SDK (no registry serves it): the app's QQ session; every instance for an
// app id shares its token, so a sign-in made through Tencent shows here too.
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QQAuth {

	private static final Map<String, QQToken> TOKENS = new HashMap<String, QQToken>();

	private final QQToken token;

	private QQAuth(QQToken token) {
		this.token = token;
	}

	public static synchronized QQAuth createInstance(String appId, Context context) {
		QQToken token = TOKENS.get(appId);
		if (token == null) {
			token = new QQToken();
			TOKENS.put(appId, token);
		}
		return new QQAuth(token);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}
}
