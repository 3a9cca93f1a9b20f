/*
 * Deprecated screen that shows a page in a plain WebView configured by hand. onCreate sets the
 * layout, builds idContent from the "id" extra, then runs initView. initView applies the WebView
 * settings and exposes JsHook as "hook". It installs the two clients and then loads the "url"
 * extra with a Client-Type: App header. The clients show load progress in progress_web and
 * intercept navigation. A tel: link opens an ACTION_VIEW intent, a URL ending in "#/home" posts a
 * "home" event and closes the screen, and any other URL is reloaded in the same WebView. The back
 * key walks the WebView history before closing the activity.
 */
package com.mivavel.pdd.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.hwangjr.rxbus.RxBus
import com.mivavel.pdd.JsHook
import com.mivavel.pdd.R
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_web_impl.*

@Deprecated(message = "this class was deprecated")
class WebActivityImpl : BaseActivity() {
    private var idContent: String? = null

    private val middleWebViewClient: WebViewClient = object : WebViewClient() {

        // The progress bar becomes visible at each page start and hides again at page finish.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            progress_web.visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }
        override fun onPageFinished(view: WebView?, url: String?) {
            progress_web.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        // This is the String overload. Returning true tells the WebView not to load the URL
        // itself, so each non-tel URL is loaded explicitly through loadUrl.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            println(url.toString())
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
            println(request?.url?.toString())

            if (request?.url?.toString()?.endsWith("#/home")!!) {
                RxBus.get().post("home", "home")
                finish()
            } else if (request.url?.toString()?.startsWith("tel:")!!) {
                val intent = Intent(Intent.ACTION_VIEW, request.url)
                startActivity(intent)
            } else {
                view?.loadUrl(request.url.toString())
            }
            return true
        }
    }

    private val middleWebChromeClient: WebChromeClient = object : WebChromeClient() {
        // newProgress runs from 0 to 100 and is copied straight into progress_web.
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            progress_web.progress = newProgress
            super.onProgressChanged(view, newProgress)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_impl)
        // The id is concatenated without quotes. An "id" extra of "42" gives {"gid":42}, and a
        // missing extra gives {"gid":null}.
        idContent = "{\"gid\":" + intent.getStringExtra("id") + "}"
        initView()
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun initView() {
        val context: Context = this
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, 0)
        title_bar.setOnBackClickListener(View.OnClickListener { finish() })
        // Inside this block, the unqualified property and method names refer to web.settings.
        web.settings.run {
            allowUniversalAccessFromFileURLs = false
            javaScriptEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            savePassword = false
            saveFormData = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            pluginState = WebSettings.PluginState.ON
            // The branches cover every SDK level. Lollipop and later block mixed content and use a
            // hardware layer, KitKat also uses a hardware layer, and older versions use a software
            // layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                web.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                web.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                web.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            textZoom = 100
            setDatabaseEnabled(true)
            setAppCacheEnabled(true)
            loadsImagesAutomatically = true // 支持自动加载图片
            setSupportMultipleWindows(true)
            blockNetworkImage = false// 是否禁止加载网络图像
            allowFileAccess = true // 允许加载本地文件html  file协议
            javaScriptCanOpenWindowsAutomatically = true// 允许 js 自动打开窗口
            // SINGLE_COLUMN is used from KitKat on, and NORMAL is used on earlier versions.
            layoutAlgorithm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            } else {
                WebSettings.LayoutAlgorithm.NORMAL
            }
            loadWithOverviewMode = true
            setUseWideViewPort(true)
            setDomStorageEnabled(true)
            setNeedInitialFocus(true)
            defaultTextEncodingName = "utf-8"// 默认编码
            defaultFontSize = 16
            minimumFontSize = 12// 最小的字体大小
            setGeolocationEnabled(true)
            setAllowContentAccess(true) /* Enable access to content providers */
            // The JavaScript bridge and both clients are set before the first loadUrl. This way
            // the first page already has "hook", and its progress reaches the bar.
            web.run {
                addJavascriptInterface(JsHook(context), "hook")
                webViewClient = middleWebViewClient
                webChromeClient = middleWebChromeClient
            }
            val url = intent.getStringExtra("url")
            println(url)

            // Only this first request carries the Client-Type header. The loadUrl calls in
            // middleWebViewClient pass no headers.
            mapOf(
                    "Client-Type" to "App"
            ).run {
                web.loadUrl(url, this)
            }
        }
    }


    // The back key goes back one page while the WebView has history, and only closes the activity
    // when there is none.
    override fun onBackPressed() {
        if (web.canGoBack()) {
            web.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
