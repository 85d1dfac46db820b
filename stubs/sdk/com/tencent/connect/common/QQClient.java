// Stand-in for the QQ client app on the device (the QQ open SDK hands its requests to it): answers
// on the main thread with the identity and the choice that JVM settings give, so a run can sign in
// as a new or a known user, or cancel, or fail.
package com.tencent.connect.common;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public final class QQClient {

	/** The signed-in user's openid. */
	public static final String OPENID = "stub.qq.openid";
	/** The signed-in user's nickname. */
	public static final String NICKNAME = "stub.qq.nickname";
	/** The signed-in user's gender, as QQ gives it ("男" or "女"). */
	public static final String GENDER = "stub.qq.gender";
	/** What the user does in the client: "ok" (default), "cancel" or "fail". */
	public static final String RESULT = "stub.qq.result";

	private QQClient() {
	}

	public static String openId() {
		return System.getProperty(OPENID, "QQOPENID0001");
	}

	public static String nickname() {
		return System.getProperty(NICKNAME, "QQ用户");
	}

	public static String gender() {
		return System.getProperty(GENDER, "男");
	}

	/** Whether the user goes through with the request. */
	public static boolean approves() {
		return "ok".equals(System.getProperty(RESULT, "ok"));
	}

	/**
	 * Answers the listener on the main thread: with the response when the user goes through with
	 * the request, else with a cancel or an error as the setting says.
	 */
	public static void answer(final IUiListener listener, final JSONObject response) {
		final String result = System.getProperty(RESULT, "ok");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if ("ok".equals(result)) {
					listener.onComplete(response);
				} else if ("cancel".equals(result)) {
					listener.onCancel();
				} else {
					listener.onError(new UiError(-6, "操作失败", RESULT + "=" + result));
				}
			}
		});
	}

	/**
	 * Tells the listener on the main thread that the client refused the request.
	 */
	public static void refuse(final IUiListener listener, final UiError error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(error);
			}
		});
	}
}
