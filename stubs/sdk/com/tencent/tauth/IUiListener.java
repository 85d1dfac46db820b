// Stand-in for the QQ open SDK (no registry serves it): the answer to a request made of the QQ
// client.
package com.tencent.tauth;

public interface IUiListener {

	/** The request went through; the response is a JSONObject. */
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
