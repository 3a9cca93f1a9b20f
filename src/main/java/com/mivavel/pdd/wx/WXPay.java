/*
 * WeChat Pay: doPay builds a PayReq from the order JSON (the PayByApp fields the callers copy) and
 * sends it through WX's API, which init shares so the answer comes back the way WX's do: through
 * WXCallbackActivity, which hands the PayResp to onResp. Each doPay gets at most one result.
 */
package com.mivavel.pdd.wx;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay {
    // Codes passed to WXPayResultCallBack.onError
    public static final int NO_OR_LOW_WX = 1;
    public static final int ERROR_PAY_PARAM = 2;
    public static final int ERROR_PAY = 3;

    private static WXPay mWXPay;

    private WXPayResultCallBack mCallback;

    public static void init(Context context, String appId) {
        // The pay app id is the app's WeChat app id; WX keeps the first one it was given
        WX.init(context, appId);
        if (mWXPay == null) mWXPay = new WXPay();
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public void doPay(String payParam, WXPayResultCallBack callback) {
        IWXAPI api = WX.get().getWXAPI();
        // 已安装微信且版本支持支付
        if (!api.isWXAppInstalled() || api.getWXAppSupportAPI() < 570425345) {
            callback.onError(NO_OR_LOW_WX);
            return;
        }
        PayReq req = new PayReq();
        try {
            JSONObject json = new JSONObject(payParam);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            callback.onError(ERROR_PAY_PARAM);
            return;
        }
        mCallback = callback;
        api.sendReq(req);
    }

    // 支付回调, from WXCallbackActivity
    public void onResp(BaseResp resp) {
        if (mCallback == null) return;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) mCallback.onSuccess();
        else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) mCallback.onCancel();
        else mCallback.onError(ERROR_PAY);
        mCallback = null;
    }

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int errorCode);

        void onCancel();
    }
}
