/*
 * Singleton wrapper around the WeChat open SDK API: init creates one IWXAPI for an app id and
 * registers it, and later calls reuse it. auth and the share methods build SDK requests and send
 * them. Replies come back asynchronously through WXCallbackActivity, which forwards them to
 * onResp. Only auth stores a WXResultCallBack, and onResp clears it after one auth reply, so each
 * auth request gets at most one result; an auth that fails the WeChat check ends with its error.
 */
package com.mivavel.pdd.wx;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WX {
    /**
     * Codes passed to WXResultCallBack.onError. 1 means WeChat is missing or fails the API level
     * check in check. 2 means the user refused authorization.
     */
    public static final int NO_OR_LOW_WX = 1;
    public static final int ERR_REFUSE = 2;

    private IWXAPI mWXApi;

    private static WX mWx;

    private WXResultCallBack mCallback;

    private WX(Context context, String appId){
        mWXApi = WXAPIFactory.createWXAPI(context,appId);
        //将应用的appId注册到微信
        mWXApi.registerApp(appId);
    }

    public static void init(Context context, String appId){
        // Only the first call creates the instance. Later calls with another context or app id are
        // ignored, and get returns null until this has run.
        if(mWx == null)mWx = new WX(context,appId);
    }

    public static WX get(){
        return mWx;
    }

    public IWXAPI getWXAPI(){
        return mWXApi;
    }


    /*
     * 授权
     */
    public void auth(WXResultCallBack callBack){
        // Stored before the request is sent so onResp can report the reply. A new auth call
        // replaces any callback that is still waiting.
        this.mCallback = callBack;
        if(!check()){
            if(mCallback != null)mCallback.onError(NO_OR_LOW_WX);
            mCallback = null;
            return;
        }
        //授权
        SendAuth.Req req = new SendAuth.Req();
        //用户信息作用域
        req.scope = "snsapi_userinfo";
        //用于保持请求和回调的状态，授权请求或原样带回
        req.state = "pdd_wx_auth";
        mWXApi.sendReq(req);
    }

    /*
     * 分享文字到会话
     */
    public void shareTextToSession(){

    }

    /**图片分享至会话*/
    public void shareImgToSession(String imgPath){
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject wxImageObject = new WXImageObject();
        wxImageObject.imagePath = imgPath;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImageObject;

        //发送消息
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // This overload sends the image by file path. The byte-array overloads below put the image
        // data into the request itself.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        mWXApi.sendReq(req);
    }

    public void shareImgToSession(byte[] bytes){
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject wxImageObject = new WXImageObject(bytes);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImageObject;

        //发送消息
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        mWXApi.sendReq(req);

    }

    public void shareImgToCircle(byte[] bytes){
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject wxImageObject = new WXImageObject(bytes);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImageObject;

        //发送消息
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        //朋友圈
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        mWXApi.sendReq(req);
    }

    public void openWxApp(){
        mWXApi.openWXApp();
    }

    //入口回调
    public void onResp(BaseResp resp){
        // Share replies leave a waiting auth callback alone. Any code other than OK, denied or
        // cancelled triggers no callback.
        if(mCallback == null || !(resp instanceof SendAuth.Resp))return;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                SendAuth.Resp authResp = (SendAuth.Resp)resp;
                if(authResp != null){
                    mCallback.onSuccess(authResp.code);
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                mCallback.onError(ERR_REFUSE);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                mCallback.onCancel();
                break;
            default:
                break;
        }

        // Cleared on every auth reply, so a later reply with no new auth call stops at the null
        // check above.
        mCallback = null;
    }

    public interface WXResultCallBack {
        void onSuccess(String result);
        void onError(int errorCode);
        void onCancel();
    }

    //已安装微信且版本支持
    private boolean check(){
        // Compares the API level the installed client reports against a fixed minimum.
        return mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI()>= 570425345;
    }
}
