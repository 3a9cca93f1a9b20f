/*
 * Shows a withdrawal screen. onCreate reads the available amount from the "amount" intent extra,
 * then initView sets up the title bar, the amount field and two buttons. The "all" button copies
 * that amount into the input field. The commit button calls withdrawal, which sends the request
 * through Apis.service on the schedulers that RxHelper sets; a refusal's message is shown, and an
 * accepted withdrawal shows the server's message and closes the screen.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout

import com.mivavel.pdd.R
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import com.mivavel.pdd.widget.TitleBar

/**
 * 提现显示页面
 */
class WithdrawalActivity : BaseActivity() {

    /**
     * Null until onCreate reads the intent extra. If the intent carried no extra it stays null,
     * and the hint then ends with the text null.
     */
    private var amount: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal)
        // Must run before initView, because the hint and the "all" button read this field.
        amount = intent.getStringExtra("amount")
        initView()
    }

    private fun initView() {
        // Pads the title container by the status bar height so the title sits below the status
        // bar.
        findViewById<FrameLayout>(R.id.fl_title).setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        //标题
        findViewById<TitleBar>(R.id.title_bar).setOnBackClickListener(View.OnClickListener { finish() })
        //显示金额
        findViewById<EditText>(R.id.ed_withdrawal).setHint("可提取金额" + amount)
        findViewById<Button>(R.id.btn_all).setOnClickListener(View.OnClickListener {
            findViewById<EditText>(R.id.ed_withdrawal).setText(amount)
        })
        findViewById<Button>(R.id.btn_commit).setOnClickListener(View.OnClickListener {
            withdrawal()
        })
    }

    private fun withdrawal() {
        // Sends the amount typed in the field. compose applies RxHelper.schedule, then handel, so a
        // refusal reaches failed.
        Apis.service.withdrawal(findViewById<EditText>(R.id.ed_withdrawal).text.toString()).compose(RxHelper.schedule<BaseModel<Any>>())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<Any>>() {
                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                    }

                    override fun success(t: BaseModel<Any>?) {
                        showMsg(t?.msg)
                        finish()
                    }
                })
    }

}
