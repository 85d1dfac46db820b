// Stand-in for the Weibo SDK (no registry serves this API): a message of one object, for older
// clients.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public BaseMediaObject mediaObject;
}
