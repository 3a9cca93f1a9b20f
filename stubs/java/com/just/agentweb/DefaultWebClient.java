// Stand-in for AgentWeb's DefaultWebClient: a small working replacement written from this app's calls.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * AgentWeb's WebViewClient: http(s) pages load in the WebView, other schemes (tel:, app links) go to
 * another app (asked first with ASK); a main-frame error shows the error view until a load succeeds.
 */
public class DefaultWebClient extends WebViewClient {
    public enum OpenOtherPageWays {
        ASK
    }

    private final Activity activity;
    private final AgentWeb agentWeb;
    private final OpenOtherPageWays ways;
    private boolean failed;

    DefaultWebClient(Activity activity, AgentWeb agentWeb, OpenOtherPageWays ways) {
        this.activity = activity;
        this.agentWeb = agentWeb;
        this.ways = ways;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) return false;
        if (ways == OpenOtherPageWays.ASK) {
            new AlertDialog.Builder(activity)
                    .setMessage("是否离开本页面，使用其他应用打开？")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (d, w) -> open(url))
                    .show();
        } else {
            open(url);
        }
        return true;
    }

    private void open(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        failed = false;
    }

    /** Called for main-frame errors only (newer platforms route those here as well). */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        failed = true;
        agentWeb.showErrorView(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!failed) agentWeb.showErrorView(false);
    }
}
