// Stand-in for the Weibo SDK (no registry serves this API): a share that can't be made.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends WeiboException {

	public WeiboShareException(String message) {
		super(message);
	}
}
