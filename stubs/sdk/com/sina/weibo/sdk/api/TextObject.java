// Stand-in for the Weibo SDK (no registry serves this API): shared text.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

	public String text;
}
