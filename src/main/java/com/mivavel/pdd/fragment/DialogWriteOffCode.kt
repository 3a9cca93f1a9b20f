/*
 * Shows a QR code built from content beside a countdown of length time, and polls the server with
 * checkId until it reports success. The setters must be called before show: show starts check at
 * once, and the view built afterwards reads content and time. Each response is held back 3 seconds
 * by delay. Code 0 then calls the listener and dismisses, code 10 starts another check while loop
 * is true, and any other code or an error stops polling. The close button clears loop so no new
 * check begins.
 */
package com.mivavel.pdd.fragment

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.zxing.WriterException
import com.mivavel.pdd.R
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.WObserver
import com.uuzuche.lib_zxing.encoding.EncodingHandler

import java.util.concurrent.TimeUnit

class DialogWriteOffCode : DialogFragment() {

    private var listener: CheckSuccessCallback? = null
    private var iv: ImageView? = null
    private var tv: TextView? = null
    private var btn: Button? = null
    private var tvInvalid: TextView? = null
    /**
     * Length handed to RxHelper.countDown; 0 unless setTime is called.
     */
    private var time: Int = 0
    private var content: String? = null
    /**
     * Cleared only by the close button; a check already in flight still finishes but does not
     * schedule another.
     */
    private var loop = true
    private var checkId:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches cannot dismiss the dialog, so it closes only through
        // the close button or a successful check.
        isCancelable=false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_write_off_code, container, false)
        iv = view.findViewById(R.id.iv_qr)
        tv = view.findViewById(R.id.tv_remind)
        btn = view.findViewById(R.id.btn_close)
        tvInvalid = view.findViewById(R.id.tv_invalid)
        initView()
        return view
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        super.show(manager, tag)
        // Polling begins here rather than in onCreateView, so it starts as soon as show is called,
        // using whatever checkId is set at that moment.
        check()
    }

    private fun initView() {
        try {
            // The bitmap size is 200dp converted to pixels by size; an encoding failure leaves the
            // image empty and only prints the trace.
            iv!!.setImageBitmap(EncodingHandler.createQRCode(content, size(200)))
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        // Each tick writes the emitted value into the reminder; on completion the invalid overlay
        // becomes visible and the reminder switches to the expired text.
        RxHelper.countDown(time)
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<Long>() {
                    override fun success(seconds: Long?) {
                        tv?.text = "${seconds}秒后失效，失效后请重新生成"
                    }

                    override fun failed(throwable: Throwable) {

                    }

                    override fun onComplete() {
                        super.onComplete()
                        tvInvalid?.visibility = View.VISIBLE
                        tv?.text = "已失效，请重新生成"
                    }

                })
        btn?.setOnClickListener {
            // loop is cleared before dismiss, so a response that arrives later does not start
            // another check.
            loop = false
            dismiss()
        }
    }

    private fun check() {
        // Calls itself recursively: each pass makes one request, waits for the delayed response,
        // and decides from its code whether to poll again.
        Apis.service
                .checkWiteOffCode(checkId)
                .delay(3, TimeUnit.SECONDS)
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<Any>>() {
                    override fun success(t: BaseModel<Any>?) {
                        if (t != null) {
                            if (t.code == 0) {
                                listener?.success()
                                dismiss()
                            } else if (t.code == 10) {
                                Log.e("loop", loop.toString())
                                // poll again until the dialog is closed
                                if (loop) {
                                    check()
                                }
                            }
                        }
                    }

                    override fun failed(throwable: Throwable?) {

                    }

                })
    }

    /**
     * Converts dp to pixels with the screen density; at density 2.0, size(200) returns 400, and
     * toInt drops any fraction.
     */
    private fun size(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()
    }

    fun setListener(callback: CheckSuccessCallback): DialogWriteOffCode {
        this.listener = callback
        return this
    }

    fun setContent(content: String): DialogWriteOffCode {
        // Read by initView when the view is built, so it must be set before show.
        this.content = content
        return this
    }

    fun setTime(time: Int): DialogWriteOffCode {
        // Also read by initView, so a later call does not change a countdown that is already
        // running.
        this.time = time
        return this
    }

    fun setCheckId(checkId: String): DialogWriteOffCode {
        // Read by check, which show calls immediately, so it must be set before show.
        this.checkId=checkId
        return this
    }

    interface CheckSuccessCallback {
        fun success()
    }

}
