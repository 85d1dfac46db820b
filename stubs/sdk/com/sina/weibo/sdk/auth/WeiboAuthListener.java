// Stand-in for the Weibo SDK (no registry serves this API): the answer to a sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	/** The OAuth answer: uid, access_token and expires_in (seconds), or an error without a token. */
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
