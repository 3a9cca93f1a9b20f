/* Stand-in for the WeChat open SDK's WXAPIFactory: a small working replacement written from this app's calls. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context);
    }
}
