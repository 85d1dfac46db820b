// Stand-in for the QQ open SDK (no registry serves it): the signed-in user's profile, as the QQ
// client stand-in gives it from the JVM settings.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.QQClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Answers with nickname, gender, province and city (-Dstub.qq.province, -Dstub.qq.city, empty
	 * when unset) and, when -Dstub.qq.avatar gives a URL, the avatar under both figureurl_qq keys;
	 * an error when nobody is signed in.
	 */
	public void getUserInfo(IUiListener listener) {
		if (!token.isSessionValid()) {
			QQClient.refuse(listener, new UiError(100013, "access token非法", null));
			return;
		}
		// Only these keys are filled here; the QQ get_user_info answer also carries msg, the
		// figureurl keys without qq and the vip fields.
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("nickname", QQClient.nickname());
			response.put("gender", QQClient.gender());
			response.put("province", System.getProperty("stub.qq.province", ""));
			response.put("city", System.getProperty("stub.qq.city", ""));
			response.putOpt("figureurl_qq_1", System.getProperty("stub.qq.avatar"));
			response.putOpt("figureurl_qq_2", System.getProperty("stub.qq.avatar"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		QQClient.answer(listener, response);
	}
}
