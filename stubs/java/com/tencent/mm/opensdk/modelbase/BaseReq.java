/* Stand-in for the WeChat open SDK's BaseReq: a small working replacement written from this app's calls. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
