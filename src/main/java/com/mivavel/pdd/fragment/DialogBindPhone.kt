/*
 * Shows a dialog that asks for a phone number and a verification code, requests the code from the
 * server, then binds the phone. Requesting a code starts RxHelper.countDown(60) on the shared
 * countDownObserver, which disables the code button and relabels it on each tick. That observer is
 * cancelled when the server rejects the request, when the request fails, or when the view is
 * destroyed. Confirming sends both fields to bindPhone, and only result code 0 fires the callback
 * and dismisses. Cancelling dismisses the dialog and overwrites the stored token and user info
 * with empty strings.
 */
package com.mivavel.pdd.fragment

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.alnorio.widget.loading.dialog.LoadingDialog
import com.mivavel.pdd.App
import com.mivavel.pdd.R
import com.mivavel.pdd.cache.CacheKeys.KEY_TOKEN
import com.mivavel.pdd.cache.CacheKeys.KEY_USER_INFO
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.WObserver

import io.reactivex.disposables.Disposable

class DialogBindPhone : DialogFragment() {

    private var edPhone: EditText? = null
    private var edCode: EditText? = null
    private var btnCancel: Button? = null
    private var btnConfirm: Button? = null
    private var btnCode: Button? = null
    /**
     * Set through setCallback; if it is still null, a successful bind only toasts and dismisses.
     */
    private var callback: PhoneBindCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because DialogFragment applies it when it builds its
        // dialog, which happens later; STYLE_NO_TITLE removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_bind_phone, container, false)
        edPhone = view.findViewById(R.id.ed_phone)
        edCode = view.findViewById(R.id.ed_code)
        btnCancel = view.findViewById(R.id.btn_cancel)
        btnConfirm = view.findViewById(R.id.btn_confirm)
        btnCode = view.findViewById(R.id.btn_code)
        // initView runs after every findViewById call, so each listener is attached to a view that
        // has already been looked up.
        initView()
        return view
    }

    private fun initView() {
        btnCode?.setOnClickListener {
            // The phone number is only checked for being non-empty; its format is not checked
            // before the request.
            if (TextUtils.isEmpty(edPhone?.text)) {
                Toast.makeText(activity, "请输入电话号码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            getCode()
        }
        btnCancel?.setOnClickListener {
            dismiss()
            // Cancel also discards the saved token and user info, so a user who declines to bind
            // does not keep those stored values.
            App.getPref().put(KEY_TOKEN, "")
            App.getPref().put(KEY_USER_INFO, "")
        }
        btnConfirm?.setOnClickListener {
            // Both fields must be non-empty before bind is called; otherwise a toast names the
            // missing field and nothing is sent.
            if (TextUtils.isEmpty(edPhone?.text)) {
                Toast.makeText(activity, "请输入电话号码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(edCode?.text)) {
                Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            bind()
        }
    }

    /**
     * A single instance serves every countdown, and it is what getCode and onDestroyView cancel;
     * onSubscribe disables the button so a second code cannot be requested mid-countdown.
     */
    private val countDownObserver = object : WObserver<Long>() {
        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            btnCode?.isEnabled = false
        }

        override fun success(t: Long?) {
            // Each emitted value t goes into the label, so the button text follows the ticks that
            // RxHelper.countDown emits.
            btnCode?.text = "重发（$t" + "秒）"
        }

        override fun failed(throwable: Throwable?) {
            throwable?.printStackTrace()
            // On error, as on completion, the button is enabled again and its label reset, so
            // another code can be requested.
            btnCode?.isEnabled = true
            btnCode?.text = "获取验证码"
        }

        override fun onComplete() {
            super.onComplete()
            btnCode?.text = "获取验证码"
            btnCode?.isEnabled = true
        }
    }

    // A countdown still running when the dialog goes ends with it.
    override fun onDestroyView() {
        super.onDestroyView()
        countDownObserver.cancel()
    }

    /**
     * The countdown starts in onSubscribe, before the server answers, so the button locks at once;
     * it is unlocked early if the answer is a non-zero code or the call fails.
     */
    private fun getCode() {
        Apis.service.getCode(edPhone?.text.toString())
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<Any>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        LoadingDialog.make(activity).show()
                        RxHelper.countDown(60).subscribe(countDownObserver)
                    }

                    override fun success(t: BaseModel<Any>?) {
                        LoadingDialog.cancel()
                        // Only code 0 counts as sent; any other code shows the server's msg and
                        // cancels the countdown so the user can retry straight away.
                        if (t?.code == 0) {
                            Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(activity, t?.msg, Toast.LENGTH_SHORT).show()
                            countDownObserver.cancel()
                        }
                    }

                    override fun failed(throwable: Throwable?) {
                        countDownObserver.cancel()
                        LoadingDialog.cancel()
                        Toast.makeText(activity, throwable?.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Sends the phone and code exactly as typed; on a non-zero code or an error the dialog stays
     * open so the user can correct the input and retry.
     */
    private fun bind() {
        Apis.service.bindPhone(edPhone?.text.toString(), edCode?.text.toString())
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<Any>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        LoadingDialog.make(activity).show()
                    }

                    override fun success(t: BaseModel<Any>?) {
                        LoadingDialog.cancel()
                        if (t?.code == 0) {
                            Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show()
                            // The callback runs before dismiss, so the listener hears of the bind
                            // while the dialog is still attached.
                            callback?.callback()
                            dismiss()
                        } else {
                            Toast.makeText(activity, t?.msg, Toast.LENGTH_SHORT).show()
                        }
                    }

                    // On a network error the loading dialog is hidden and the error is shown.
                    override fun failed(throwable: Throwable?) {
                        LoadingDialog.cancel()
                        Toast.makeText(activity, throwable?.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Returns this so the call can be chained between construction and show.
     */
    fun setCallback(callback: PhoneBindCallback): DialogBindPhone {
        this.callback = callback
        return this
    }

    interface PhoneBindCallback {
        fun callback()
    }
}
