/*
 * Stand-in for WeChat itself behind the open SDK's IWXAPI (this machine has no WeChat app): it takes
 * each request as WeChat would and answers the way WeChat does, by starting the app's
 * <package>.wxapi.WXEntryActivity with the answer in extras that handleIntent reads back.
 * Auth -> a fresh random code; share -> accepted (ERR_OK); pay -> unpaid (ERR_COMM).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

class StandInWXAPI implements IWXAPI {
    static final String EXTRA_TYPE = "wx_resp_type", EXTRA_ERR_CODE = "wx_err_code", EXTRA_ERR_STR = "wx_err_str";
    static final String EXTRA_CODE = "wx_auth_code", EXTRA_STATE = "wx_auth_state";
    // API level this WeChat speaks: the one that includes pay
    private static final int SUPPORT_API = 0x22000001;

    private final Context context;

    StandInWXAPI(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        // Ignores appId and always reports success, where the real SDK registers the app with
        // WeChat.
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true, where the real SDK checks whether the WeChat app is installed.
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        // A fixed level, where the real SDK reads it from the installed WeChat app.
        return SUPPORT_API;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        String pkg = context.getPackageName();
        Intent answer = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (req instanceof SendAuth.Req) {
            answer.putExtra(EXTRA_TYPE, SendAuth.TYPE).putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                    .putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""))
                    .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof PayReq) {
            answer.putExtra(EXTRA_TYPE, PayResp.TYPE).putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM)
                    .putExtra(EXTRA_ERR_STR, "unpaid");
        } else {
            answer.putExtra(EXTRA_TYPE, SendMessageToWX.TYPE).putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        }
        context.startActivity(answer);
        return true;
    }

    @Override
    public boolean openWXApp() {
        // Opens nothing and returns true, where the real SDK launches WeChat.
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        BaseResp resp;
        if (type == SendAuth.TYPE) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else if (type == PayResp.TYPE) {
            resp = new PayResp();
        } else if (type == SendMessageToWX.TYPE) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        handler.onResp(resp);
        return true;
    }
}
