/*
 * Lets the user pick a city from a grouped list, a hot-city header, a current-location entry or a
 * search box, and reports the choice to the rest of the app. On start it sets up the RecyclerView
 * behind a header wrapper, then asks the server for the city list and starts a location lookup at
 * the same time. The list response fills the adapter, the floating section bars and the search
 * dropdown. The location result fills the current-city entry and the cityId/cityName pair. Every
 * selection path ends in setCity, which posts the city on the RxBus "city" tag and closes the
 * screen only when the server answers with open equal to 1.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.hwangjr.rxbus.RxBus
import com.mivavel.location.LocData
import com.mivavel.location.rx.RxMap
import com.mivavel.pdd.App
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.CityAdapter
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.adapter.recycler.decoration.FloatingBarItemDecoration
import com.mivavel.pdd.adapter.recycler.wrapper.HeaderFooterAdapterWrapper
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.base.FilterAdapter
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.CityData
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import com.mivavel.pdd.widget.CityHeaderView

import kotlinx.android.synthetic.main.activity_city.*

import java.util.LinkedHashMap

class CityActivity:BaseActivity() {
    private var adapter:CityAdapter?=null
    private var header:CityHeaderView?=null
    private var wrapper:HeaderFooterAdapterWrapper?=null
    /**
     * Maps a RecyclerView adapter position to the section initial drawn there; LinkedHashMap keeps
     * insertion order, which here is ascending position order.
     */
    private var mHeaderList:LinkedHashMap<Int, String>?=null
    private var floatingBarItemDecoration:FloatingBarItemDecoration?=null
    /**
     * cityId and cityName are set only by a successful location lookup, so until then the
     * current-city entry does nothing.
     */
    private var cityId:String?= null
    private var cityName:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city)
        initView()
    }

    private fun initView(){
        fl_title.setPadding(0,StatusBarUtil.getStatusBarHeight(this),0,0)
        title_bar.setOnBackClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        rv_city.setLayoutManager(LinearLayoutManager(this))
        adapter = CityAdapter()
        // The RecyclerView is given the wrapper rather than CityAdapter, so every city item's
        // adapter position is shifted by the number of header views.
        wrapper = HeaderFooterAdapterWrapper(adapter!!)
        header = CityHeaderView(this)
        header?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wrapper?.addHeaderView(header)
        rv_city.setAdapter(wrapper)
        adapter?.setOnItemClickListener(object :OnItemClickListener<CityData>{
            override fun click(data: CityData?, position: Int) {
                data?.apply {
                    // Coordinates are blanked for a manually chosen city so the stored lat/lng,
                    // written by the location lookup, are not kept alongside a different city.
                    App.getPref().put("lat","")
                    App.getPref().put("lng","")
                    setCity(cityid,name)
                }
            }

        })
        header?.setListener(object :CityHeaderView.OnHotCityClickListener{
            override fun onClick(city: CityData) {
                App.getPref().put("lat","")
                App.getPref().put("lng","")
                setCity(city.cityid,city.name)
            }

            override fun onCurrentClick() {
                // Acts only when both the id and the name have arrived from the location lookup.
                cityId?.let {id->
                    cityName?.let {name->
                        setCity(id,name)
                    }
                }
            }

        })
        // The list request and the location lookup run concurrently and may finish in either
        // order; they write separate state, so neither waits for the other.
        getCity()
        RxMap.location(this).subscribe(object :WObserver<LocData>(){
            override fun failed(throwable: Throwable?) {
                Log.e("Snatch",throwable?.message)
            }

            override fun success(t: LocData?) {
                println(t.toString())
                t?.city?.let {
                    header?.setCurrentCity(it)
                    cityName = it
                }
                // City id: first four digits of the area code followed by "00"
                t?.adCode?.let {
                    // For example, an adCode of 440305 gives cityId 440300.
                    cityId ="${it.substring(0,4)}00"
                }
                // If t is null, the stored values become the text "null", because toString is
                // called on a null value.
                App.getPref().put("lat",t?.latitude.toString())
                App.getPref().put("lng",t?.longitude.toString())
            }

        })
    }

    private fun getCity(){
        // The response data is a JsonObject whose keys are initials holding city arrays, plus the
        // special keys "hotcity" and "nowcity".
        Apis.service.city.compose(RxHelper.schedule<BaseModel<JsonObject>>()).subscribe(object :WObserver<BaseModel<JsonObject>>(){
            override fun success(t: BaseModel<JsonObject>?) {
                println(t.toString())
                t?.data?.let {
                    configCity(it)
                }
            }

            override fun failed(throwable: Throwable?) {
                showMsg(throwable?.message)
            }

        })
    }

    private fun setCity(id:String,name:String){
        Apis.service
                .setCity(id)
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object :WObserver<BaseModel<JsonElement>>(){
                    override fun success(t: BaseModel<JsonElement>?) {
                        // A null model or a nonzero code shows the server message and keeps the
                        // screen open.
                        if (t==null || t.code!=0){
                            showMsg(t?.msg)
                            return
                        }
                        t.data?.let {
                            // The chosen city is accepted only when open is 1; any other value
                            // shows the message and the user stays on this screen.
                            val open = it.asJsonObject.get("open")
                            if (open.asInt==1){
                                val cityData = CityData()
                                cityData.cityid = id
                                cityData.name = name
                                println(cityData.string())
                                // Subscribers to the "city" tag receive a CityData with only
                                // cityid and name set.
                                App.getPref().put("city_open_status", true)
                                RxBus.get().post("city",cityData)
                                finish()
                            }else{
                                showMsg(t.msg)
                            }
                        }
                    }

                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                    }

                })
    }

    private fun configCity(cityData: JsonObject){
        val cityList = mutableListOf<CityData>()
        val gson = Gson()
        val keys = cityData.keySet()
        // Every key except "hotcity" and "nowcity" is treated as a group of cities, and the key is
        // stored as each city's abbreviation.
        for (k in keys){
            if (k!="hotcity"&&k!="nowcity"){
                val cities = cityData.getAsJsonArray(k)
                cities.forEach {
                    val city = gson.fromJson(it, CityData::class.java)
                    city.abbreviation = k
                    cityList.add(city)
                }
            }
        }
        val hotCity = gson.fromJson<List<CityData>>(cityData.getAsJsonArray("hotcity"),object :TypeToken<List<CityData>>(){}.type)
        header?.setHotCity(hotCity)
        // The list is sorted with CityData's own compareTo; the header positions computed below
        // assume that cities with the same initial end up next to each other.
        cityList.sortWith(Comparator { o1, o2 -> o1!!.compareTo(o2!!) })
        if (mHeaderList==null){
            mHeaderList = LinkedHashMap()
        }
        mHeaderList?.clear()
        // Section headers sit at adapter positions shifted by the wrapper's header views
        mHeaderList?.put(wrapper!!.getHeadersCount(),cityList[0].initial)
        // Finds the indices where the initial changes, ignoring case. For example, initials A, A,
        // B, b, C give indices 2 and 4, so with one wrapper header the map holds positions 1, 3
        // and 5.
        var sectionStarts = (1 until cityList.size).filter{ cityList[it-1].initial.toLowerCase() != cityList[it].initial.toLowerCase() }
        sectionStarts.forEach {
            mHeaderList?.put(wrapper!!.getHeadersCount()+it,cityList[it].initial)
        }
        // The old decoration is removed before being added again, so repeated loads do not stack
        // duplicate section bars.
        floatingBarItemDecoration?.let {
            rv_city.removeItemDecoration(it)
        }
        // The decoration is created once and then reused with a new header map.
        if (floatingBarItemDecoration ==null){
            floatingBarItemDecoration = FloatingBarItemDecoration(this, mHeaderList)
        }else{
            floatingBarItemDecoration?.setList(mHeaderList)
        }

        rv_city.addItemDecoration(floatingBarItemDecoration!!)
        adapter?.refresh(cityList)
        // A separate FilterAdapter over the same sorted list backs the search box dropdown.
        val adapter = object :FilterAdapter<CityData>(this,android.R.layout.simple_list_item_1,cityList){

        }
        ed_city.setAdapter(adapter)
        ed_city.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions refer to the filtered dropdown, so the item is read from that adapter
                // and not from cityList.
                if (parent?.adapter is FilterAdapter<*>){
                    val filterAdapter = parent.adapter as FilterAdapter<*>
                    val data = filterAdapter.getItem(position)
                    if (data is CityData){
                        App.getPref().put("lat","")
                        App.getPref().put("lng","")
                        setCity(data.cityid,data.name)
                    }
                }
            }

        })
    }
}
