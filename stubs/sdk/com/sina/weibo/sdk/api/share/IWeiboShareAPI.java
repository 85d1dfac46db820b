// Stand-in for the Weibo SDK (no registry serves this API): the app's line to the Weibo client.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	boolean isWeiboAppInstalled();

	/** The API level of the installed client, -1 when there is none. */
	int getWeiboAppSupportAPI();

	/** Whether the installed client can share at all. */
	boolean isWeiboAppSupportAPI();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	/**
	 * True when the client is installed. Else it offers the download (told to the download
	 * listener when declined) and answers false, or throws when asked not to offer it.
	 */
	boolean checkEnvironment(boolean showDownloadDialog);

	boolean registerApp();

	/** False when the request can't be sent; the response comes back in an intent to the app. */
	boolean sendRequest(BaseRequest request);

	/** Passes the client's response in the intent to the handler; false when it holds none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
