/*
 * Activity that receives results from the WeChat client. handleIntent parses the incoming intent
 * and calls back onReq or onResp. onResp hands the reply to the WX singleton and then closes the
 * page. If WX has not been initialized, the intent is never handled.
 */
package com.mivavel.pdd.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(WX.get()!=null)WX.get().getWXAPI().handleIntent(getIntent(),this);
        else finish();//未初始化时关闭页面
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, because the activity may be reused
        // instead of recreated.
        setIntent(intent);
        if(WX.get()!=null)WX.get().getWXAPI().handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if(WX.get()!=null){
            if(baseResp instanceof PayResp)WXPay.getInstance().onResp(baseResp);
            else WX.get().onResp(baseResp);
            finish();
        }
    }
}
