/*
 * A form screen for applying to join as a city partner. The user picks a province, city and county
 * from a three-level picker, requests an SMS verification code for their phone, fills the
 * remaining fields and submits. onCreate calls initView, which builds the picker and then calls
 * loadCity. loadCity parses the bundled area list off the main thread, fills the picker and wires
 * the code and submit buttons. The picker callback stores the chosen levels in province, city and
 * county, and buildParams later reads them. getCode and join each validate input before calling
 * Apis.service.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.support.v7.app.AlertDialog
import com.alnorio.widget.loading.dialog.LoadingDialog
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.mivavel.pdd.R
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.LocalCityVO
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import com.mivavel.pdd.widget.TitleBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.InputStreamReader
import org.jaaksi.pickerview.picker.OptionPicker

class JoinCityActivity : BaseActivity() {
    /**
     * Created in initView; loadCity gives it the area list.
     */
    private var picker: OptionPicker? = null
    /**
     * These stay null until the picker callback runs; buildParams then sends empty strings for
     * their ids and names.
     */
    private var province: LocalCityVO? = null
    private var city: LocalCityVO? = null
    private var county: LocalCityVO? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_city)
        initView()
    }

    private fun initView() {
        // Pads the title container by the status bar height so the title sits below the status
        // bar.
        findViewById<FrameLayout>(R.id.fl_title).setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        findViewById<TitleBar>(R.id.title_bar).setOnBackClickListener {
            finish()
        }
        // The 3 gives the picker three linked levels. The callback casts each selected option to
        // LocalCityVO in province, city, county order.
        picker = OptionPicker.Builder(this, 3) { _, _, sets ->
            province = sets[0] as LocalCityVO
            city = sets[1] as LocalCityVO
            county = sets[2] as LocalCityVO
            // join checks that this text is not empty to decide whether a city was chosen, so the
            // callback is what lets submission pass that check.
            findViewById<TextView>(R.id.tv_city).text = "${province?.label} ${city?.label} ${county?.label}"
        }.create()
        findViewById<TextView>(R.id.tv_city).setOnClickListener {
            picker?.show()
        }
        // The button listeners are attached inside loadCity, so they exist only after this call.
        loadCity()
    }


    private fun loadCity() {
        // Each flatMap wraps a single value: asset name, then reader, then buffered reader, then
        // full text, then parsed list. The reading and parsing run on the io scheduler. TypeToken
        // keeps the generic List<LocalCityVO> type, which would otherwise be erased, so Gson can
        // build the list.
        Observable.just("areas.json").flatMap { t: String -> Observable.just(InputStreamReader(assets.open(t), "UTF-8")) }
                .flatMap { t: InputStreamReader -> Observable.just(BufferedReader(t)) }
                .flatMap { t: BufferedReader ->
                    val buffer = StringBuilder()
                    // use closes the reader, and with it the asset stream, on success or error.
                    t.use {
                        var line: String?
                        line = t.readLine()
                        // Lines are joined with no separator, which keeps the JSON valid because line
                        // breaks between tokens are only whitespace.
                        while (line != null) {
                            buffer.append(line)
                            line = t.readLine()
                        }
                    }
                    Observable.just(buffer.toString())
                }.flatMap { t: String ->
                    Observable.just(Gson().fromJson<List<LocalCityVO>>(t, object : TypeToken<List<LocalCityVO>>() {}.type))
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : WObserver<List<LocalCityVO>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // The loading dialog appears as the subscription starts, and both failed
                        // and success cancel it.
                        LoadingDialog.make(this@JoinCityActivity).setMessage("").show()
                    }

                    override fun failed(throwable: Throwable?) {
                        // Only the dialog is cancelled, so nothing is shown to the user and the
                        // picker stays without data.
                        LoadingDialog.cancel()
                    }

                    override fun success(t: List<LocalCityVO>?) {
                        LoadingDialog.cancel()
                        // A null list leaves the picker without data.
                        t?.let { picker?.setDataWithValues(it) }
                    }

                })
        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            join()
        }
        findViewById<Button>(R.id.btn_code).setOnClickListener {
            getCode()
        }
    }

    private fun getCode() {
        // Accepts exactly 11 digits starting with 1. For example, 12345678901 matches, while a
        // 10-digit number or one starting with 2 is rejected.
        val reg = Regex("^1\\d{10}$")
        if (reg.matches(findViewById<EditText>(R.id.ed_phone).text)) {
            Apis.service.getVerifyCode(findViewById<EditText>(R.id.ed_phone).text.toString(), "LEAGUE_VERIFY")
                    .compose(RxHelper.schedule())
                    .compose(handel())
                    .subscribe(object : WObserver<BaseModel<Any>>() {
                        override fun onSubscribe(d: Disposable) {
                            super.onSubscribe(d)
                            LoadingDialog.make(this@JoinCityActivity).setMessage("").show()
                            // The 60-step countdown starts when the request is subscribed, not
                            // after it succeeds. failed stops it through
                            // countDownObserver.cancel().
                            RxHelper.countDown(60).subscribe(countDownObserver)
                        }

                        override fun failed(throwable: Throwable?) {
                            showMsg(throwable?.message)
                            LoadingDialog.cancel()
                            countDownObserver.cancel()
                        }

                        override fun success(t: BaseModel<Any>?) {
                            showMsg("验证码发送成功")
                            LoadingDialog.cancel()
                        }
                    })
        } else {
            showMsg("请输入正确的电话号码")
        }
    }

    /**
     * One shared observer drives btn_code. It disables the button on subscribe and writes each
     * emitted value into the label. It re-enables the button and restores the label on completion
     * or error.
     */
    private val countDownObserver = object : WObserver<Long>() {
        override fun onSubscribe(d: Disposable) {
            super.onSubscribe(d)
            findViewById<Button>(R.id.btn_code).isEnabled = false
        }

        override fun success(t: Long?) {
            // An emitted value of 45 gives the label "重发（45秒）".
            findViewById<Button>(R.id.btn_code).text = "重发（" + t + "秒）"
        }

        override fun failed(throwable: Throwable?) {
            throwable?.printStackTrace()
            findViewById<Button>(R.id.btn_code).isEnabled = true
            findViewById<Button>(R.id.btn_code).text = "获取验证码"
        }

        override fun onComplete() {
            super.onComplete()
            findViewById<Button>(R.id.btn_code).text = "获取验证码"
            findViewById<Button>(R.id.btn_code).isEnabled = true
        }
    }

    /**
     * Fields are checked in a fixed order, and only the first problem is reported. Apart from the
     * phone format, each check only tests for empty text.
     */
    private fun join() {
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_city).text)) {
            showMsg("请选择意向城市")
        } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.ed_money).text)) {
            showMsg("请输入可支配流动资金")
        } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.ed_name).text)) {
            showMsg("请输入负责人")
        } else if (!Regex("^1\\d{10}$").matches(findViewById<EditText>(R.id.ed_phone).text)) {
            showMsg("请输入正确的电话号码")
        } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.ed_code).text)) {
            showMsg("请输入验证码")
        } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.ed_email).text)) {
            showMsg("请输入联系邮箱")
        } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.ed_reason).text)) {
            showMsg("请输入申请理由")
        } else {
            // The map comes from buildParams at click time. The loading dialog covers the request
            // until failed or success cancels it.
            Apis.service.joinCity(buildParams()).compose(RxHelper.schedule<BaseModel<JsonElement>>()).compose(handel())
                    .subscribe(object : WObserver<BaseModel<JsonElement>>() {
                        override fun onSubscribe(d: Disposable) {
                            super.onSubscribe(d)
                            LoadingDialog.make(this@JoinCityActivity).show()
                        }

                        override fun failed(throwable: Throwable?) {
                            showMsg(throwable?.message)
                            LoadingDialog.cancel()
                        }

                        override fun success(t: BaseModel<JsonElement>?) {
                            LoadingDialog.cancel()
                            // The activity closes only when the user confirms this dialog after a
                            // successful submission.
                            AlertDialog.Builder(this@JoinCityActivity)
                                    .setMessage("我们已收到您的加盟申请，客服人员将尽快与您联系。")
                                    .setPositiveButton("确定") { _, _ ->
                                        finish()
                                    }.show()
                        }

                    })
        }
    }

    /**
     * Ids come from each option's value and names from its label. Text fields are sent as typed,
     * including surrounding spaces, since they are only checked for emptiness.
     */
    private fun buildParams(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map.put("cityId", city?.value ?: "")
        map.put("cityName", city?.label ?: "")
        map.put("proId", province?.value ?: "")
        map.put("proName", province?.label ?: "")
        map.put("countyId", county?.value ?: "")
        map.put("countyName", county?.label ?: "")
        map.put("email", findViewById<EditText>(R.id.ed_email).text.toString())
        map.put("principal", findViewById<EditText>(R.id.ed_name).text.toString())
        map.put("mobile", findViewById<EditText>(R.id.ed_phone).text.toString())
        map.put("reason", findViewById<EditText>(R.id.ed_reason).text.toString())
        map.put("verifyCode", findViewById<EditText>(R.id.ed_code).text.toString())
        map.put("liquidity", findViewById<EditText>(R.id.ed_money).text.toString())
        return map
    }


}
