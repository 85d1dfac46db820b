// Stand-in for the Weibo SDK (no registry serves this API): the Weibo client's answer to a
// request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	/** 0 shared, 1 cancelled, 2 failed. */
	public int errCode;
	public String errMsg;
	/** The transaction of the request answered. */
	public String transaction;
}
