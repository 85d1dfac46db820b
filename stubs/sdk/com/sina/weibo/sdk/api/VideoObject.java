// Stand-in for the Weibo SDK (no registry serves this API): shared video.
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {

	public String dataUrl;
	public String dataHdUrl;
	/** In seconds. */
	public int duration;
}
