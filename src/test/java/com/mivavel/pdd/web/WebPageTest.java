/*
 * Checks the app's WebView pages and the map helpers through Robolectric shadows. Pages are opened
 * from the profile button or launched directly with a url extra. Their WebView, headers,
 * JavaScript interface and WebViewClient are read through ShadowWebView, and link handling is
 * driven by calling shouldOverrideUrlLoading with a hand-built request. Map apps are made present
 * by registering bare packages with the shadow package manager, and the intents the code starts
 * are inspected.
 */
package com.mivavel.pdd.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.mivavel.location.AMapUtil;
import com.mivavel.pdd.AppTestCase;
import com.mivavel.pdd.JsHook;
import com.mivavel.pdd.R;
import com.mivavel.pdd.activity.MainActivity;
import com.mivavel.pdd.activity.WebActivity;
import com.mivavel.pdd.activity.WebActivityImpl;
import com.mivavel.pdd.net.BaseNet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's web pages, their links and the page's "hook" (navigation); AMapUtil's conversion rule. */
public class WebPageTest extends AppTestCase {

    @Test
    public void pageLoadsWithTheHookItsPhoneLinksDialAndHomeReturnsHome() {
        login("oUser0001");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.radio_my).performClick();
        waitUntil("the profile tab", () -> main.findViewById(R.id.btn_profile) != null);
        main.findViewById(R.id.btn_profile).performClick();
        WebActivityImpl page = (WebActivityImpl) launchNext(main);
        WebView web = page.findViewById(R.id.web);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(BaseNet.INSTANCE.getIntroduce(), shadow.getLastLoadedUrl());
        assertEquals("App", shadow.getLastAdditionalHttpHeaders().get("Client-Type"));
        assertTrue(shadow.getJavascriptInterface("hook") instanceof JsHook);
        // the hook is offered to the page's own scripts only: no plain-HTTP script in an HTTPS page
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebViewClient client = shadow.getWebViewClient();
        // Finishing the page hides the progress bar.
        client.onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.progress_web).getVisibility());
        // A tel link is taken over and handed on as an ACTION_VIEW intent with the same data.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:02888886666")));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:02888886666", dial.getDataString());
        // A link under the introduce address is also taken over, but it is loaded in the same
        // WebView, so the page stays open.
        String store = BaseNet.INSTANCE.getIntroduce() + "Store";
        assertTrue(client.shouldOverrideUrlLoading(web, request(store)));
        assertEquals(store, shadow.getLastLoadedUrl());
        assertFalse(page.isFinishing());

        // The home link closes the page and brings MainActivity back on the snatch tab; idle lets
        // that switch run.
        client.shouldOverrideUrlLoading(web, request("https://h5.ticketapp.example/build/index.html#/home"));
        idle();
        assertTrue(page.isFinishing());
        assertTrue(((RadioButton) main.findViewById(R.id.radio_snatch)).isChecked());
    }

    @Test
    public void agentWebPageLoadsWithTheHook() {
        String url = BaseNet.INSTANCE.getTeach();
        WebActivity page = launch(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", url));
        // The WebView sits one level down: web_container's first child is a frame whose first
        // child is the WebView.
        ViewGroup frame = (ViewGroup) ((ViewGroup) page.findViewById(R.id.web_container)).getChildAt(0);
        ShadowWebView shadow = shadowOf((WebView) frame.getChildAt(0));
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("hook") instanceof JsHook);
    }

    @Test
    public void hookLocationOffersTheMapAppsAndTellsWhenOneIsMissing() throws Exception {
        WebActivityImpl page = launch(WebActivityImpl.class,
                new Intent(app, WebActivityImpl.class).putExtra("url", BaseNet.INSTANCE.getIntroduce()));
        JsHook hook = (JsHook) shadowOf((WebView) page.findViewById(R.id.web)).getJavascriptInterface("hook");
        // Only this map package is installed, so one choice in the offer works and the other is
        // refused.
        install("com.baidu.BaiduMap");

        PopupWindow pop = locate(hook);
        pop.getContentView().findViewById(R.id.tv_gaode).performClick();
        // The refused choice closes the popup, shows a toast and starts nothing.
        assertFalse(pop.isShowing());
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        locate(hook).getContentView().findViewById(R.id.tv_baidu).performClick();
        Intent navi = shadowOf(app).getNextStartedActivity();
        assertTrue(navi.getDataString(), navi.getDataString().startsWith("baidumap://map/direction?destination=latlng:30.66"));
        // the name goes encoded, so no character of it splits the query
        assertTrue(navi.getDataString(), navi.getDataString().endsWith("|name:" + Uri.encode("春熙路") + "&mode=driving"));
    }

    @Test
    public void baiduGetsBaiduCoordinatesAndAmapTheGivenOnes() {
        Activity page = launch(Activity.class);
        install("com.baidu.BaiduMap");
        install("com.autonavi.minimap");
        // a published GCJ-02 -> BD-09 pair: (39.915, 116.404) -> (39.92134, 116.41037), held to about 50 m
        AMapUtil.openBaiduMap(page, 39.915, 116.404, "天安门");
        Uri baidu = shadowOf(app).getNextStartedActivity().getData();
        // Latitude and longitude are cut from the data string between latlng: and the first |,
        // then split at the comma.
        String[] latlng = baidu.toString().split("latlng:")[1].split("\\|")[0].split(",");
        assertEquals(39.92134, Double.parseDouble(latlng[0]), 5e-4);
        assertEquals(116.41037, Double.parseDouble(latlng[1]), 5e-4);

        AMapUtil.openGaodeMap(page, 39.915, 116.404, "天安门");
        Intent amap = shadowOf(app).getNextStartedActivity();
        // The other map app is targeted by package and receives the coordinates unchanged as lat
        // and lon.
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertEquals("39.915", amap.getData().getQueryParameter("lat"));
        assertEquals("116.404", amap.getData().getQueryParameter("lon"));
    }

    /** The page calls hook.location on the WebView's JavaBridge thread; returns the offer shown. */
    private PopupWindow locate(JsHook hook) throws InterruptedException {
        // Pages call the hook off the main thread, so the call runs on a thread named like
        // WebView's bridge. join, then idle, lets whatever the hook posts to the main looper show
        // the popup.
        Thread bridge = new Thread(() -> hook.location(LAT, LNG, "春熙路"), "JavaBridge");
        bridge.start();
        bridge.join();
        idle();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * A minimal main-frame GET request with a gesture, built by hand because the test calls the
     * client's override check directly.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
