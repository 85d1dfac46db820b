// Stand-in for the Weibo SDK (no registry serves this API): shared music.
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {

	public String dataUrl;
	public String dataHdUrl;
	/** In seconds. */
	public int duration;
}
