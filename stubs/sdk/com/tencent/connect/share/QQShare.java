// Stand-in for the QQ open SDK (no registry serves it): hands a share to the QQ client stand-in,
// which answers through the listener as the user's choice in the JVM settings says.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.QQClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class QQShare {

	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
	public static final String SHARE_TO_QQ_APP_NAME = "appName";
	public static final String SHARE_TO_QQ_AUDIO_URL = "audio_url";
	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";

	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final int SHARE_TO_QQ_TYPE_AUDIO = 2;
	public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;

	/**
	 * Ignores both arguments, which the QQ SDK keeps for the share.
	 */
	public QQShare(Context context, QQToken token) {
	}

	/**
	 * Shares the params: a link needs a title and a target URL, an audio also an audio URL, an
	 * image a local file that exists; otherwise the listener gets an error at once.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		int type = params.getInt(SHARE_TO_QQ_KEY_TYPE, SHARE_TO_QQ_TYPE_DEFAULT);
		String missing = null;
		if (type == SHARE_TO_QQ_TYPE_IMAGE) {
			String path = params.getString(SHARE_TO_QQ_IMAGE_LOCAL_URL);
			if (path == null || !new File(path).isFile()) {
				missing = SHARE_TO_QQ_IMAGE_LOCAL_URL;
			}
		} else if (params.getString(SHARE_TO_QQ_TITLE) == null) {
			missing = SHARE_TO_QQ_TITLE;
		} else if (params.getString(SHARE_TO_QQ_TARGET_URL) == null) {
			missing = SHARE_TO_QQ_TARGET_URL;
		} else if (type == SHARE_TO_QQ_TYPE_AUDIO && params.getString(SHARE_TO_QQ_AUDIO_URL) == null) {
			missing = SHARE_TO_QQ_AUDIO_URL;
		}
		if (missing != null) {
			QQClient.refuse(listener, new UiError(-6, "分享参数不完整", missing));
			return;
		}
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		QQClient.answer(listener, response);
	}
}
