// Stand-in for AgentWeb (com.just.agentweb): a small working replacement written from this app's calls.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A WebView (JavaScript on) built into the given parent, with an optional top progress line, an
 * error view shown when the main frame fails, and JavaScript objects added when ready.
 */
public class AgentWeb {
    /**
     * This stub has only STRICT_CHECK; AgentWeb also offers DEFAULT_CHECK.
     */
    public enum SecurityType {
        /** Only objects with @JavascriptInterface methods are exposed to pages. */
        STRICT_CHECK
    }

    private final WebView webView;
    private final View errorView;
    private final Map<String, Object> javaObjects;
    private final SecurityType securityType;

    private AgentWeb(AgentBuilder b) {
        Activity activity = b.activity;
        FrameLayout frame = new FrameLayout(activity);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (b.indicatorColor != null) {
            ProgressBar indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setProgressDrawable(new ClipDrawable(new ColorDrawable(b.indicatorColor), Gravity.LEFT, ClipDrawable.HORIZONTAL));
            int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
            frame.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Progress jumps straight to the reported value and the line hides at 100,
                    // whereas AgentWeb's indicator animates its progress and fades out.
                    indicator.setProgress(progress);
                    indicator.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
                }
            });
        }
        if (b.errorLayout != 0) {
            errorView = LayoutInflater.from(activity).inflate(b.errorLayout, frame, false);
            errorView.setVisibility(View.GONE);
            frame.addView(errorView);
            View retry = b.errorClickId == -1 ? errorView : errorView.findViewById(b.errorClickId);
            if (retry != null) retry.setOnClickListener(v -> webView.reload());
        } else {
            errorView = null;
        }
        webView.setWebViewClient(new DefaultWebClient(activity, this, b.openOtherPageWays));
        javaObjects = b.javaObjects;
        securityType = b.securityType;
        b.parent.addView(frame, b.layoutParams);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    void showErrorView(boolean show) {
        if (errorView != null) errorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void addJavaObjects() {
        for (Map.Entry<String, Object> e : javaObjects.entrySet()) {
            if (securityType != SecurityType.STRICT_CHECK || hasJavascriptInterface(e.getValue())) {
                webView.addJavascriptInterface(e.getValue(), e.getKey());
            }
        }
    }

    private static boolean hasJavascriptInterface(Object o) {
        for (Method m : o.getClass().getMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) return true;
        }
        return false;
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private Integer indicatorColor;
        private int errorLayout;
        private int errorClickId = -1;
        private SecurityType securityType;
        private final Map<String, Object> javaObjects = new LinkedHashMap<>();
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays;

        private AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** A thin progress line of this colour above the page while it loads. */
        public AgentBuilder useDefaultIndicator(int color) {
            indicatorColor = color;
            return this;
        }

        /** clickViewId -1: a click anywhere on the error view reloads. */
        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            errorLayout = layoutRes;
            errorClickId = clickViewId;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            securityType = type;
            return this;
        }

        public AgentBuilder addJavascriptInterface(String name, Object object) {
            javaObjects.put(name, object);
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            openOtherPageWays = ways;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;
        private boolean ready;

        private PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Adds the JavaScript objects. */
        public PreAgentWeb ready() {
            if (!ready) agentWeb.addJavaObjects();
            ready = true;
            return this;
        }

        public AgentWeb go(String url) {
            ready();
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
