// Stand-in for the WeChat SDK (no registry serves this package): a request to the WeChat client.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Names the request; the response carries it back. */
	public String transaction;

	public abstract int getType();
}
