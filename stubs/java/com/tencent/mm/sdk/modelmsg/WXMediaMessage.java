// Stands in for the old WeChat SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage), which no
// registry serves.
package com.tencent.mm.sdk.modelmsg;

/**
 * The content of a shared message: title, description, thumbnail and one media object (a web
 * page or an image).
 */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** What a message carries: WXWebpageObject or WXImageObject. */
    public interface IMediaObject {
    }
}
