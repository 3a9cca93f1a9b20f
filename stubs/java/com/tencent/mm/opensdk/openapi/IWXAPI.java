/* Stand-in for the WeChat open SDK's IWXAPI: a small working replacement written from this app's calls. */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean openWXApp();

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
