package com.mivavel.pdd.net

import android.text.TextUtils
import com.mivavel.pdd.App
import com.mivavel.pdd.cache.CacheKeys
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services. Every request carries the saved token as the "token" query
 * parameter (as the poster URL in InviteActivity does). When the base_url preference is set, its
 * scheme, host and port replace the request's own, paths kept, so every call reaches that server.
 */
object BaseNet {

    val introduce = Apis.H5_URL + Apis.MODULE_INTRODUCE
    val teach = Apis.H5_URL + Apis.MODULE_TEACH
    val memberHelp = Apis.H5_URL + Apis.MODULE_MEMBERHELP

    private val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                val url = request.url().newBuilder()
                val token = getTokenStr()
                if (!TextUtils.isEmpty(token) && request.url().queryParameter("token") == null) {
                    url.addQueryParameter("token", token)
                }
                chain.proceed(request.newBuilder().url(applyBaseUrl(url).build()).build())
            }
            .build()

    // read per request, so a changed setting applies at once
    private fun applyBaseUrl(url: HttpUrl.Builder) = url.apply {
        HttpUrl.parse(App.getPref().getString(CacheKeys.KEY_BASE_URL))?.let { scheme(it.scheme()).host(it.host()).port(it.port()) }
    }

    /** The URL with the base_url setting applied, for loaders outside this client (Glide). */
    fun withBaseUrl(url: String): String = applyBaseUrl(HttpUrl.parse(url)!!.newBuilder()).build().toString()

    fun <T> create(clazz: Class<T>, baseUrl: String): T = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(clazz)

    /** The saved session token, empty when logged out. */
    fun getTokenStr(): String? = App.getPref().getString(CacheKeys.KEY_TOKEN)
}
