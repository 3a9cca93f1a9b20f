/*
 * Static entry points for WeChat login, image sharing, opening the app and payment. Each WX-based
 * method calls WX.init first, so callers need no setup step, and then delegates to the singleton.
 * Auth results are turned into Chinese message strings for AuthCallback. Payment reads the app id
 * from the order JSON and hands the whole string to WXPay.
 */
package com.mivavel.pdd.wx;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信相关api
 */
public class WXTool {

    public static final String wx_appid = "YOUR_WX_APP_ID";
    public static final String wx_Secret = "YOUR_WX_APP_SECRET";


    /**
     * 授权登录
     */
    public static void Auth(Activity activity, AuthCallback callback){
        WX.init(activity.getApplicationContext(), wx_appid);
        WX.get().auth(new WX.WXResultCallBack() {
            @Override
            public void onSuccess(String result) {
                if(callback != null){
                    callback.success(result);
                }
            }

            // Both error and cancel reach AuthCallback.error and differ only in the message text.
            // callback may be null, and then nothing is reported.
            @Override
            public void onError(int errorCode) {
                Log.e("wx","error");
                if(callback != null){
                    callback.error("授权失败");
                }
            }

            @Override
            public void onCancel() {
                Log.e("wx","cancel");
                if(callback != null){
                    callback.error("已取消授权");
                }
            }
        });
    }

    /**
     * 分享图片到会话
     *
     * @param context
     * @param data
     */
    public static void shareImgToSession(Context context, byte[] data ) {

        // init only takes effect on the first call, so an instance created earlier with another
        // app id stays in use.
        WX.init(context.getApplicationContext(), wx_appid);
        WX.get().shareImgToSession(data);

    }

    /**
     * 分享图片到朋友圈
     *
     * @param context
     * @param data
     */
    public static void shareImgToCircle(Context context, byte[] data ) {

        WX.init(context.getApplicationContext(), wx_appid);
        WX.get().shareImgToCircle(data);

    }

    public static void openWxApp(Context context){
        WX.init(context.getApplicationContext(), wx_appid);
        WX.get().openWxApp();
    }

    /**
     * 微信支付
     * @param activity
     * @param wxappUrlsStr
     */
    public static void payWx(Activity activity, String wxappUrlsStr, PayResult payResult){
        try {
            JSONObject jsonObject = new JSONObject(wxappUrlsStr);
            // The app id for WXPay comes from the appid field of the order JSON, not from
            // wx_appid. The full JSON string is passed to doPay unchanged.
            String appid = jsonObject.optString("appid");
            WXPay.init(activity.getApplicationContext(),appid);
            WXPay.getInstance().doPay(wxappUrlsStr, new WXPay.WXPayResultCallBack() {
                @Override
                public void onSuccess() {
                    payResult.onSuccess();
                }

                @Override
                public void onError(int errorCode) {

                    // WXPay error codes map to messages: 1 means WeChat is missing or too old, 2
                    // means bad parameters, 3 means a general failure. Any other code calls no
                    // PayResult method.
                    switch (errorCode) {
                        case WXPay.NO_OR_LOW_WX:
                            payResult.onError("支付失败:未安装微信或微信版本过低");
                            break;
                        case WXPay.ERROR_PAY_PARAM:
                            payResult.onError("支付失败:参数错误");
                            break;
                        case WXPay.ERROR_PAY:
                            payResult.onError("支付失败");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onCancel() {
                    payResult.onCancel();
                }
            });

        } catch (JSONException e) {
            // Malformed JSON ends here with only a stack trace, and payResult receives no
            // callback.
            e.printStackTrace();
        }

    }

    public interface PayResult{
        void onSuccess();
        void onDealing();
        void onCancel();
        void onError(String error);
    }

    public interface AuthCallback {
        void success(String msg);
        void error(String msg);
    }
}
