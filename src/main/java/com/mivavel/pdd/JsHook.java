/*
 * Bridge object whose @JavascriptInterface methods a WebView's page can call. location shows a
 * popup for choosing a map app and routes the chosen type to the matching AMapUtil method. pay
 * parses a JSON string into payment fields, and the remaining methods only log or do nothing.
 */
package com.mivavel.pdd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivavel.location.AMapUtil;
import com.mivavel.pdd.widget.pop.NaviPopWindow;

public class JsHook {
    private Context mContext;

    public JsHook(Context context) {
        mContext = context;
    }

    //导航
    @JavascriptInterface
    public void location(final double lat, final double lng, final String name) {
        Log.e("js hook", "location");
        System.out.println(lat + " " + lng+" "+name);
        NaviPopWindow popWindow = new NaviPopWindow(mContext);
        // Only "gaode" and "baidu" act, and any other type is ignored. Both receive the
        // coordinates unchanged; the Baidu path converts them inside AMapUtil.
        popWindow.setCallback(type -> {
            if (type.equals("gaode")) {
                AMapUtil.openGaodeMap(mContext, lat, lng, name);
            } else if (type.equals("baidu")) {
                AMapUtil.openBaiduMap(mContext, lat, lng, name);
            }
        });
        // JS calls arrive on the WebView's JavaBridge thread: the window is shown on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> popWindow.showBottom(mContext));
    }

    //支付
    @JavascriptInterface
    public void pay(String json) {
        Log.e("js hook", "pay");
        System.out.println(json);
        try {
            JsonParser parser = new JsonParser();
            // Gson's get returns null for a missing key, so JSON lacking any of these fields
            // throws at getAsString and lands in the catch, as does text that is not a JSON
            // object.
            JsonObject object = parser.parse(json).getAsJsonObject();
            String appId = object.get("appid").getAsString();
            String partnerId = object.get("mch_id").getAsString();
            String prepayId = object.get("prepay_id").getAsString();
            String nonceStr = object.get("nonce_str").getAsString();
            String timeStamp = object.get("timestamp").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void customerService(String id) {
    }

    @JavascriptInterface
    public void home() {
    }

    @JavascriptInterface
    public void poster() {
        Log.e("js hook", "poster");
    }
}
