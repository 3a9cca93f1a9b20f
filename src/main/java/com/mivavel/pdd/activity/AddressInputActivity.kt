/*
 * Collects a receiver's name, phone, region and street address and posts them with the pkid and
 * townid passed in the launching intent. On start it fetches the region tree, converts it to
 * nested CityStruct lists and feeds it to a three-level picker. Picking fills province, city and
 * county and the on-screen label. The confirm button builds a form map from these fields and the
 * text inputs and sends it through the upgrade call, showing a loading dialog once the request is
 * subscribed; an accepted order closes the dialog, shows the server's message and closes the form.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import android.view.View
import com.alnorio.widget.loading.dialog.LoadingDialog
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.mivavel.pdd.R
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.CityStruct
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import java.util.LinkedHashMap
import kotlinx.android.synthetic.main.activity_address_input.*
import org.jaaksi.pickerview.dataset.OptionDataSet
import org.jaaksi.pickerview.picker.OptionPicker

class AddressInputActivity : BaseActivity() {

    private var picker : OptionPicker? = null

    /**
     * Filled only by the picker callback; until something is picked they stay null and are sent as
     * empty strings.
     */
    private var province : String? = null
    private var city : String? = null
    private var county : String? = null

    private var pkid : Long? = null
    private var townid : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_input)
        // A missing extra yields 0, so pkid is never null after this line.
        pkid = intent.getLongExtra("pkid",0)
        townid = intent.getStringExtra("townid")
        println(pkid.toString())
        println(townid.toString())
        initView()
    }

    private fun initView(){
        fl_title.setPadding(0,StatusBarUtil.getStatusBarHeight(this),0,0)
        title_bar.setOnBackClickListener(View.OnClickListener {
            finish()
        })
        btn_confirm.setOnClickListener(View.OnClickListener {
            upgrade()
        })
        // Three columns, read as province, city and district; the callback receives the selected
        // item of each column in that order.
        picker = OptionPicker.Builder(this,3,object : OptionPicker.OnOptionSelectListener{
            override fun onOptionSelect(picker: OptionPicker?, position: IntArray?, data: Array<out OptionDataSet>?) {
                var pro  =data!![0] as CityStruct
                var cit = data[1] as CityStruct
                var dis = data[2] as CityStruct
                province = pro.name
                city = cit.name
                county = dis.name
                tv_city.text = "${pro.name}-${cit.name}-${dis.name}"
            }

        }).create()
        tv_city.setOnClickListener(View.OnClickListener {
            picker?.show()
        })
        getCitys()
    }

    private fun upgrade(){
        Apis.service.upgrade(build()).compose(RxHelper.schedule()).compose(handel()).subscribe(object : WObserver<BaseModel<JsonElement>>(){
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                LoadingDialog.make(this@AddressInputActivity).show()
            }

            override fun failed(throwable: Throwable?) {
                showMsg(throwable?.message)
                LoadingDialog.cancel()
            }

            override fun success(t: BaseModel<JsonElement>?) {
                LoadingDialog.cancel()
                showMsg(t?.msg)
                finish()
            }

        })
    }

    private fun build() : Map<String,String>{
        var map = LinkedHashMap<String,String>()
        map["pkid"] = ("${pkid}")
        // Without a townid extra, a fixed default code is sent.
        map["townid"] = townid?:"510101"
        // Keys use the bracketed form address[...] to group the address fields, and LinkedHashMap
        // keeps them in insertion order.
        map["address[receiver]"] = ed_name.text.toString()
        map["address[mobile]"] = ed_contact.text.toString()
        map["address[province]"] = province?:""
        map["address[city]"] = city?:""
        map["address[town]"] = county?:""
        map["address[details]"] = ed_address.text.toString()
        return map
    }

    private fun getCitys() {
        // Conversion runs in map after the shared schedule and handel transformers, and the
        // resulting tree is handed to the picker on success.
        Apis.service.getCityStruct().compose(RxHelper.schedule()).compose(handel()).map(object :
            Function<BaseModel<JsonElement>, List<CityStruct>> {
            override fun apply(t: BaseModel<JsonElement>): List<CityStruct> {
                return configCity(t.data)
            }
        }).subscribe(object : WObserver<List<CityStruct>>(){
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                LoadingDialog.make(this@AddressInputActivity).setMessage("").show()
            }

            override fun failed(throwable: Throwable?) {
                LoadingDialog.cancel()
                showMsg(throwable?.message)
            }

            override fun success(t: List<CityStruct>?) {
                LoadingDialog.cancel()
                picker?.setDataWithValues(t)
            }

        })
    }

    /**
     * Json数据转换 城市数据
     */
    private fun configCity(json : JsonElement) : List<CityStruct>{
        // The response is one object keyed by parent id. Key "0" lists the provinces, each
        // province's id keys its cities, and each city's id keys its districts. For example, a
        // province with id 1 gets its child list from the array under "1".
        var jsonObject = json.asJsonObject
        var province = Gson().fromJson<List<CityStruct>>(jsonObject.getAsJsonArray("0"),object : TypeToken<List<CityStruct>>(){}.type)
        for(p in province) {
            // A parent with no array under its id keeps its child unset and is skipped.
            var cities = jsonObject.getAsJsonArray(p.id.toString())?:continue
            var obj = Gson().fromJson<List<CityStruct>>(cities,object : TypeToken<List<CityStruct>>(){}.type)
            p.child = obj
            for(c in obj){
                var dis = jsonObject.getAsJsonArray(c.id.toString())?:continue
                c.child = Gson().fromJson<List<CityStruct>>(dis,object : TypeToken<List<CityStruct>>(){}.type)
            }
        }
        return province
    }

}
