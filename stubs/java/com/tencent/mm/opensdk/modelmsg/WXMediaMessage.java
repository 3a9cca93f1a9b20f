/* Stand-in for the WeChat open SDK's WXMediaMessage: a small working replacement written from this app's calls. */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
