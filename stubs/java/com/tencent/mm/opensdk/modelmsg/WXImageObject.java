/* Stand-in for the WeChat open SDK's WXImageObject: a small working replacement written from this app's calls. */
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;

    public WXImageObject() {
    }

    public WXImageObject(byte[] data) {
        imageData = data;
    }
}
