/*
 * Signs the user in through WeChat: the auth code is traded for a WeChat access token and openid,
 * those for the app token, and that for the user info. Token and user info are stored as each
 * arrives, and the caller's callback runs only when the whole chain succeeds.
 */
package com.mivavel.pdd.utils

import android.app.Activity
import android.text.TextUtils
import android.widget.Toast
import com.google.gson.Gson
import com.mivavel.pdd.App
import com.mivavel.pdd.cache.CacheKeys
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.net.PDDException
import com.mivavel.pdd.pojos.UserInfoVO
import com.mivavel.pdd.wx.WXTool

/**
 * WeChat sign-in: auth code -> WeChat access token -> app login (token saved) -> user info
 * (saved as user_info) -> callback. Any failure is shown as a toast.
 */
object LoginUtil {

    /**
     * Logged in means only that a non-empty token is stored; the token is not checked with the
     * server.
     */
    fun checkLogin(): Boolean = !TextUtils.isEmpty(App.getPref().getString(CacheKeys.KEY_TOKEN))

    fun login(activity: Activity, callback: LoginCallback) {
        WXTool.Auth(activity, object : WXTool.AuthCallback {
            override fun success(msg: String?) {
                // msg carries the authorization code from WXTool's success callback.
                Apis.service.getAccessToken(WXTool.wx_appid, WXTool.wx_Secret, msg, "authorization_code")
                        .flatMap {
                            val accessToken = it.get("access_token")
                            val openid = it.get("openid")
                            // A missing access_token or openid means WeChat sent an error body;
                            // its errmsg and errcode, or a default message and -1, end the chain
                            // in failed.
                            if (accessToken == null || openid == null) {
                                throw PDDException(it.get("errmsg")?.asString ?: "授权失败", it.get("errcode")?.asInt ?: -1)
                            }
                            Apis.service.login(accessToken.asString, openid.asString)
                        }
                        .flatMap {
                            // data() throws on a non-zero code, so the token is saved only after a
                            // successful login and then used for the user info request.
                            val token = data(it).token
                            App.getPref().put(CacheKeys.KEY_TOKEN, token)
                            Apis.service.getUserInfo(token)
                        }
                        .map {
                            val vo = data(it)
                            App.getPref().put(CacheKeys.KEY_USER_INFO, Gson().toJson(vo))
                            vo
                        }
                        .compose(RxHelper.schedule())
                        .subscribe(object : WObserver<UserInfoVO>() {
                            override fun success(t: UserInfoVO) {
                                callback.success(t)
                            }

                            override fun failed(e: Throwable?) {
                                toast(activity, e?.message)
                            }
                        })
            }

            override fun error(msg: String?) {
                toast(activity, msg)
            }
        })
    }

    private fun toast(activity: Activity, msg: String?) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    private fun <T> data(model: BaseModel<T>): T {
        // Any non-zero code becomes a PDDException with the server's msg and code, which stops the
        // chain and reaches failed; code 0 returns data as is.
        if (model.code != 0) throw PDDException(model.msg, model.code)
        return model.data
    }

    interface LoginCallback {
        fun success(vo: UserInfoVO)
    }
}
