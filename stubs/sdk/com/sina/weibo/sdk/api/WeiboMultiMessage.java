// Stand-in for the Weibo SDK (no registry serves this API): a message of text, an image and one
// media object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
