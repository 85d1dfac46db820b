// Stand-in for the Weibo SDK (no registry serves this API): a shared web page.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
