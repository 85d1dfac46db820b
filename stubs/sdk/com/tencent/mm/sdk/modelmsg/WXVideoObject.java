// Stand-in for the WeChat SDK (no registry serves this package): a video message.
package com.tencent.mm.sdk.modelmsg;

/**
 * Empty here; the WeChat SDK's class has videoUrl.
 */
public class WXVideoObject implements WXMediaMessage.IMediaObject {
}
