// Stand-in for the WeChat SDK (no registry serves this package): a music message.
package com.tencent.mm.sdk.modelmsg;

/**
 * Empty here; the WeChat SDK's class has musicUrl and musicDataUrl.
 */
public class WXMusicObject implements WXMediaMessage.IMediaObject {
}
