/*
 * Shows a web page inside this screen using the AgentWeb library. The page address comes from the
 * launching intent's "url" extra. initView runs once from onCreate, after the layout is set. It
 * pads the title area, wires the back button and builds the AgentWeb instance inside
 * web_container. The page can call into JsHook through the JavaScript object "hook".
 */
package com.mivavel.pdd.activity

import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.mivavel.pdd.JsHook
import com.mivavel.pdd.R
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.utils.StatusBarUtil
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    private val chromeClient: WebChromeClient = object : WebChromeClient() {

    }
    private val webClient: WebViewClient = object : WebViewClient() {


        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url?.startsWith("tel:")!!) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } else {
                view?.loadUrl(url)
            }
            return true
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request?.url?.toString()?.startsWith("tel:")!!) {
                val intent = Intent(Intent.ACTION_VIEW, request.url)
                startActivity(intent)
            } else {
                view?.loadUrl(request.url.toString())
            }
            return true
        }
    }
    private lateinit var agentWeb: AgentWeb
    private lateinit var preAgentWeb: AgentWeb.PreAgentWeb
    private val context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        initView()
    }

    private fun initView() {
        // The top padding equals the status bar height, so the title bar content starts just below
        // the status bar.
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, 0)
        // The title bar's back button closes the activity outright and does not step back through
        // the page history.
        title_bar.setOnBackClickListener(View.OnClickListener { finish() })

        // AgentWeb attaches its WebView to web_container and sizes it to fill the container. It
        // shows a progress indicator in colorAccent and shows agentweb_error_page when the main
        // frame fails. It asks the user before handing a link to another app (ASK). ready() only
        // finishes setup, and nothing is loaded until go is called.
        preAgentWeb = AgentWeb
                .with(this)
                .setAgentWebParent(web_container, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(resources.getColor(R.color.colorAccent))
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .addJavascriptInterface("hook", JsHook(context))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .createAgentWeb()
                .ready()

        // getStringExtra returns null when the intent has no "url" extra.
        val url = intent.getStringExtra("url")
        println(url)
        // go starts loading the address and returns the AgentWeb instance, which is kept in
        // agentWeb.
        agentWeb = preAgentWeb
                .go(url)

    }

}
