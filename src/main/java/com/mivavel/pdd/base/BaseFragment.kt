/*
 * Gives fragments the same response filter and session handling as BaseActivity, plus a hook for
 * setting up views. Toasts and the login flow go through the host activity, so these fragments
 * expect to sit inside a BaseActivity and to be attached while a response is handled.
 */
package com.mivavel.pdd.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import com.google.gson.JsonElement
import com.hwangjr.rxbus.RxBus
import com.mivavel.pdd.App
import com.mivavel.pdd.fragment.DialogBindPhone
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.net.PDDException
import com.mivavel.pdd.pojos.UserInfoVO
import com.mivavel.pdd.utils.LoginUtil
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

abstract class BaseFragment : Fragment() {
    /**
     * initView runs only after the view exists, so subclasses can look up their child views there.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    protected abstract fun initView()

    fun requireView(): View = view!!

    fun showMsg(msg: String?) {
        // When the host is not a BaseActivity, the message is dropped without a toast.
        if (activity is BaseActivity) {
            (activity as BaseActivity).showMsg(msg)
        }
    }

    /**
     * Works like BaseActivity.handel. It needs an attached fragment when code 3 arrives, because
     * activity is forced non-null and cast to BaseActivity.
     */
    fun <T> handel(): ObservableTransformer<BaseModel<T>, BaseModel<T>> {
        return ObservableTransformer { it ->
            it.flatMap {
                if (it.code == 0) {
                    dealExtend(it.extend)
                    Observable.just(it)
                } else if (it.code == 3) {
                    App.getPref().put("TOKEN", "")
                    App.getPref().put("user_info", "")
                    AlertDialog.Builder(activity!!).setTitle("此功能需要登录之后才能使用，现在去登录？")
                        .setPositiveButton("登录", { _, _ ->
                            LoginUtil.login(activity as BaseActivity, object : LoginUtil.LoginCallback {
                                override fun success(vo: UserInfoVO) {
                                    if (TextUtils.isEmpty(vo.mobile)) {
                                        DialogBindPhone()
                                            .setCallback(object : DialogBindPhone.PhoneBindCallback {
                                                override fun callback() {
                                                    RxBus.get().post("grade",vo.grade)
                                                }
                                            })
                                            .show(childFragmentManager, "")
                                    }else{
                                        RxBus.get().post("grade",vo.grade)
                                    }
                                }
                            })
                        })
                        .setNegativeButton("取消", null).create().show()
                    Observable.error(PDDException(it.msg, it.code))
                }else{
                    Observable.error(PDDException(it.msg, it.code))
                }
            }
        }
    }

    private fun dealExtend(json: JsonElement) {
        // This write has the same effect as BaseActivity's: each code-0 response replaces
        // user_info with its "member" JSON.
        json.asJsonObject.let {
            App.getPref().put("user_info", it.get("member").toString())
        }
    }
}
