// Stands in for the old WeChat SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject), which no
// registry serves.
package com.tencent.mm.sdk.modelmsg;

/**
 * A shared web page link.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
