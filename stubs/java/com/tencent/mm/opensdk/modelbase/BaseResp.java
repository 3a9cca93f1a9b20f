/*
 * Stand-in for the WeChat open SDK's BaseResp: a small working replacement written from this app's
 * calls. getType tells the stand-in API which answer to rebuild from the callback intent.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
