// Stand-in for the Weibo SDK (no registry serves this API): a failure reported by the SDK.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
