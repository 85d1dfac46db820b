// Stand-in for the WeChat SDK (no registry serves this package): the WeChat client's answer to a
// request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * The WeChat SDK's ERR_COMM (-1) and ERR_UNSUPPORT (-5) are absent here.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	/** The transaction of the request answered. */
	public String transaction;

	public abstract int getType();
}
