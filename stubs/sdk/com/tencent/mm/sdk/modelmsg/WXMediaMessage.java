// Stand-in for the WeChat SDK (no registry serves this package): the message a request carries.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What a message carries: text, an image, a web page, music or video. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	/** The thumbnail, an encoded image of at most 32 KB. */
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
