/*
 * Collects a merchant recommendation form made of text fields, a three-level region picker, a
 * category picker and open and close time pickers, and prefills it from a store passed as JSON in
 * the "data" extra. onCreate registers on RxBus and reads the extra, then initView builds the
 * pickers and starts the city and category requests, and initData copies the store into the shared
 * map. commit validates the form, overwrites map entries with the current values and hands the map
 * to RecommendLicenceActivity. A "recommend" bus event carrying "success" closes this screen, and
 * onDestroy unregisters from the bus.
 */
package com.mivavel.pdd.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.alnorio.widget.loading.dialog.LoadingDialog
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.mivavel.pdd.R
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.CityStruct
import com.mivavel.pdd.pojos.RecommendStoreVO
import com.mivavel.pdd.pojos.StoresCate
import com.mivavel.pdd.utils.DateUtils
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_recommend.*
import org.jaaksi.pickerview.picker.OptionPicker
import org.jaaksi.pickerview.picker.TimePicker
import java.text.SimpleDateFormat
import java.util.Locale

class RecommendActivity : BaseActivity() {
    /**
     * Raw JSON of an existing store; when it is null the form starts empty and initData does
     * nothing.
     */
    private var storeData: String? = null
    /**
     * Request parameters gathered by initData and commit and then passed to the next screen as one
     * Serializable; keys use the snake_case names of the request fields.
     */
    private val map = HashMap<String, String>()
    private var picker: OptionPicker? = null
    private var catePicker: OptionPicker? = null
    private var startTimePicker: TimePicker? = null
    private var endTimePicker: TimePicker? = null
    /**
     * city and county are set only by the region picker callback; commit will not continue while
     * city is null.
     */
    private var city: CityStruct? = null
    private var county: CityStruct? = null
    private var storeCate: StoresCate? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend)
        // Registration lets recommendStatus receive bus events, and it is paired with the
        // unregister in onDestroy.
        RxBus.get().register(this)
        // Must be read before initData runs, because initData returns early when it is null.
        storeData = intent.getStringExtra("data")
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    private fun initView() {
        // Shifts the title area down by the status bar height so it sits below the bar.
        fl_title.setPadding(0,StatusBarUtil.getStatusBarHeight(this),0,0)
        title_bar.setOnBackClickListener {
            finish()
        }
        // Three linked columns, where sets holds the chosen item of each column: the first is only
        // used for the label, the second becomes city and the third becomes county. Choosing A, B
        // and C shows "A-B-C".
        picker = OptionPicker.Builder(this, 3) { pic, indexes, sets ->
            val cityStruct = sets[0] as CityStruct
            city = sets[1] as CityStruct
            county = sets[2] as CityStruct
            tv_city.text = "${cityStruct.name}-${city?.name}-${county?.name}"
        }.create()
        // A single column of categories, filled once getCate returns; the choice sets both
        // storeCate and the tv_type text.
        catePicker = OptionPicker.Builder(this, 1) { pick, indexes, sets ->
            storeCate = sets[0] as StoresCate
            tv_type.text = storeCate?.catename
        }.create()
        // Both time pickers are limited to today's start and end, and they write the chosen time
        // as HH:mm:ss, which is the exact text commit later sends.
        startTimePicker = TimePicker.Builder(this, TimePicker.TYPE_HOUR or TimePicker.TYPE_MINUTE) { picker, date ->
            tv_start_time.text = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date)
        }.setRangDate(DateUtils.getTodayStartTime(), DateUtils.getTodayEndTime()).create()
        endTimePicker = TimePicker.Builder(this, TimePicker.TYPE_HOUR or TimePicker.TYPE_MINUTE) { picker, date ->
            tv_end_time.text = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date)
        }.setRangDate(DateUtils.getTodayStartTime(), DateUtils.getTodayEndTime()).create()
        tv_start_time.setOnClickListener {
            startTimePicker?.show()
        }
        tv_end_time.setOnClickListener {
            endTimePicker?.show()
        }
        tv_type.setOnClickListener {
            catePicker?.show()
        }
        tv_city.setOnClickListener {
            picker?.show()
        }
        btn_commit.setOnClickListener {
            commit()
        }
        // The pickers must already exist here, because these requests' callbacks load data into
        // them.
        getCitys()
        getCate()
    }

    private fun initData() {
        if (storeData == null) return
        // Every read below goes through store?, so any field that is missing becomes an empty
        // string in the map instead of being left out.
        val store: RecommendStoreVO? = Gson().fromJson<RecommendStoreVO>(storeData, RecommendStoreVO::class.java)
        ed_name.setText(store?.storename)
        map["store_name"] = store?.storename ?: ""
        ed_address.setText(store?.address)
        map["address"] = store?.address ?: ""
        tv_start_time.text = store?.businesstimeOpen
        map["businesstime_open"] = store?.businesstimeOpen ?: ""
        tv_end_time.text = store?.businesstimeClose
        map["businesstime_close"] = store?.businesstimeClose ?: ""
        ed_phone.setText(store?.phone)
        map["phone"] = store?.phone ?: ""
        ed_people.setText(store?.storeMaster)
        map["store_master"] = store?.storeMaster ?: ""
        // Each plist entry gets an indexed key, so a two-element list produces plist[0] and
        // plist[1].
        store?.plist?.let { plist ->
            for (index in 0 until plist.size) {
                map["plist[$index]"] = plist[index]
            }
        }
        // commit never sets these image fields, so the values prefilled here pass through
        // unchanged to the next screen.
        map["cover"] = store?.cover ?: ""
        map["licence"] = store?.licence ?: ""
        map["idcard_front"] = store?.idcardFront ?: ""
        map["idcard_back"] = store?.idcardBack ?: ""
        map["plist_door"] = store?.plistDoor ?: ""
    }

    private fun commit() {
        val name = ed_name.text.toString()
        val phone = ed_phone.text.toString()
        val address = ed_address.text.toString()
        // The checks run in order and stop at the first empty field, showing its message. Among
        // the picker fields only city is checked directly, while the category is checked through
        // the tv_type text.
        when {
            TextUtils.isEmpty(name) -> {
                showMsg("请填写商户名称")
                return
            }
            TextUtils.isEmpty(phone) -> {
                showMsg("请填法人电话")
                return
            }
            city==null -> {
                showMsg("请选择地址")
                return
            }
            TextUtils.isEmpty(address) -> {
                showMsg("请填写商户详细地址")
                return
            }
            TextUtils.isEmpty(tv_type.text) -> {
                showMsg("请选择商户类型")
                return
            }
            TextUtils.isEmpty(tv_start_time.text) -> {
                showMsg("请选择开始营业时间")
                return
            }
            TextUtils.isEmpty(tv_end_time.text) -> {
                showMsg("请选择结束营业时间")
                return
            }
            TextUtils.isEmpty(ed_description.text) -> {
                showMsg("请输入推荐理由")
                return
            }
            TextUtils.isEmpty(ed_people.text) -> {
                showMsg("请输入法人姓名")
                return
            }
        }
        map["store_name"] = name
        map["address"] = address
        map["businesstime_open"] = tv_start_time.text.toString()
        map["businesstime_close"] = tv_end_time.text.toString()
        map["phone"] = ed_phone.text.toString()
        map["store_master"] = ed_people.text.toString()
        // county is set in the same picker callback as city, and tv_type only gets text from the
        // callback that sets storeCate, so the checks above stand for all three ids.
        map["cityid"] = city?.id.toString()
        map["townid"] = county?.id.toString()
        map["cateid"] = storeCate?.id.toString()
        map["invite_reason"] = ed_description.text.toString()
        println(map.toString())
        // The map goes to the next screen under the same "data" key that this screen reads its own
        // input from.
        startActivity(Intent(this, RecommendLicenceActivity::class.java).putExtra("data", map))
    }

    //获取城市
    private fun getCitys() {
        Apis.service.cityStruct
                .compose(RxHelper.schedule())
                .compose(handel())
                .map { baseModel -> configCity(baseModel.data) }
                .subscribe(object : WObserver<List<CityStruct>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // The loading dialog opens on subscription and is cancelled in both
                        // success and failed, so it never stays open once the request ends.
                        LoadingDialog.make(this@RecommendActivity).setMessage("").show()
                    }

                    override fun failed(throwable: Throwable?) {
                        LoadingDialog.cancel()
                        showMsg(throwable?.message)
                    }

                    override fun success(t: List<CityStruct>?) {
                        LoadingDialog.cancel()
                        // Receives the tree built by configCity, where each item's child list
                        // feeds the next column of the picker.
                        picker?.setDataWithValues(t)
                    }
                })
    }
    //获取商户分类
    private fun getCate(){
        Apis.service
                .category
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<List<StoresCate>>>() {
                    override fun success(t: BaseModel<List<StoresCate>>?) {
                        catePicker?.setDataWithValues(t?.data)
                    }

                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                    }

                })
    }

    /**
     * The server data is one object keyed by parent id: key "0" lists the top-level items, and
     * each item's id is the key of its children. For example,
     * {"0":[{id:1}],"1":[{id:5}],"5":[{id:9}]} builds the chain 1 → 5 → 9. Only three levels are
     * read, and an item whose id has no key keeps its child unset.
     */
    private fun configCity(json: JsonElement): List<CityStruct> {
        val asJsonObject = json.asJsonObject
        val first = Gson().fromJson<List<CityStruct>>(asJsonObject.getAsJsonArray("0"), object : TypeToken<List<CityStruct>>() {}.type)
        for (cityStruct in first) {
            val asJsonArray = asJsonObject.getAsJsonArray(cityStruct.id.toString())
            if (asJsonArray != null) {
                val cities = Gson().fromJson<List<CityStruct>>(asJsonArray, object : TypeToken<List<CityStruct>>() {}.type)
                cityStruct.child = cities
                for (c in cities) {
                    val countyArray = asJsonObject.getAsJsonArray(c.id.toString())
                    if (countyArray != null) {
                        c.child = Gson().fromJson<List<CityStruct>>(countyArray, object : TypeToken<List<CityStruct>>() {}.type)
                    }
                }
            }
        }
        return first
    }

    /**
     * Listens for posts tagged "recommend"; any string other than "success" is ignored.
     */
    @Subscribe(tags = arrayOf(Tag(value = "recommend")))
    fun recommendStatus(event: String) {
        if (event == "success")
            finish()
    }
}
