// Stand-in for the Weibo SDK (no registry serves this API): a request to the Weibo client.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	/** Names the request; the response carries it back. */
	public String transaction;
}
