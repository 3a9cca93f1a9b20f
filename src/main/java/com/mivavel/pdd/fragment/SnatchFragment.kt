/*
 * Shows a home feed of goods for the current city, with a header holding banner, categories and
 * tabs, a city label and a search entry. Opening the view asks for storage and then location
 * permission. The location is turned into a city id and area code, which drive the banner,
 * category and paged goods requests. The list is HomeAdapter wrapped by EmptyWrapper and then
 * HeaderFooterAdapterWrapper, so data goes into adapter while notifications go through the
 * wrappers. The page, end and pending state is shared by pull-to-refresh, bottom scroll, tab
 * changes, the dialog and the bus events; each of these resets page to 1 and end to false before
 * asking for goods.
 */
package com.mivavel.pdd.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.mivavel.location.LocData
import com.mivavel.location.rx.RxMap
import com.mivavel.pdd.App
import com.mivavel.pdd.R
import com.mivavel.pdd.activity.CityActivity
import com.mivavel.pdd.activity.GoodsDetailActivity
import com.mivavel.pdd.activity.SearchActivity
import com.mivavel.pdd.adapter.HomeAdapter
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.adapter.recycler.listener.RecyclerViewBottomListener
import com.mivavel.pdd.adapter.recycler.wrapper.EmptyWrapper
import com.mivavel.pdd.adapter.recycler.wrapper.HeaderFooterAdapterWrapper
import com.mivavel.pdd.base.BaseFragment
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.net.PDDException
import com.mivavel.pdd.pojos.BannerVO
import com.mivavel.pdd.pojos.CityData
import com.mivavel.pdd.pojos.Goods
import com.mivavel.pdd.pojos.HomeVO
import com.mivavel.pdd.pojos.LatLngToCity
import com.mivavel.pdd.pojos.StoresCate
import com.mivavel.pdd.pojos.UserInfoVO
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import com.mivavel.pdd.widget.HomeErrorEmptyView
import com.mivavel.pdd.widget.SnatchHeaderView

import kotlinx.android.synthetic.main.frag_snatch.*

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * With this annotation PermissionsDispatcher generates the WithPermissionCheck helpers and the
 * two-argument onRequestPermissionsResult used below.
 */
@RuntimePermissions
class SnatchFragment : BaseFragment() {

    /**
     * Next goods page to ask for. It starts at 1 and rises by one after each successful answer, so
     * after two loaded pages it is 3.
     */
    private var page = 1
    /**
     * Set once a page comes back empty; it blocks bottom-scroll loading until something resets it.
     */
    private var end = false
    /**
     * Area code sent with banner requests. The location lookup fills it, and a city picked over
     * the bus sets it to an empty string.
     */
    private var adCode: String? = null

    /**
     * The RecyclerView sees only wrapper, which adds the header. Empty can swap in an error view,
     * and adapter holds the goods.
     */
    private var empty: EmptyWrapper? = null
    private var wrapper: HeaderFooterAdapterWrapper? = null
    private var header: SnatchHeaderView? = null
    private var adapter: HomeAdapter? = null
    /**
     * City id sent with requests. It stays null until the location lookup, the default-city dialog
     * or a bus city event sets it.
     */
    private var cityId: String? = null

    /**
     * Registered for the view's life, not the fragment's, because the handlers touch tv_city and
     * header and the list answers they ask for touch refresh; the page request in flight is
     * dropped with the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.get().unregister(this)
        pending?.cancel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_snatch, container, false)

    }

    /**
     * Wires the list and its listeners before any request, so answers find header and adapter in
     * place. Goods are first asked for only once a city is known, through the permission and
     * location chain started here.
     */
    override fun initView() {
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(activity), 0, 0)
        // Reloads all three parts. The goods tag comes from the header's current tab.
        refresh.setOnRefreshListener {
            page = 1
            end = false
            getBanner()
            getCategory()
            getGoodsList(header?.type!!)
        }
        rv_snatch.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = HomeAdapter()
        empty = EmptyWrapper(adapter)
        wrapper = HeaderFooterAdapterWrapper(empty)
        header = SnatchHeaderView(activity)
        wrapper?.addHeaderView(header)
        // The tapped goods id goes to the detail screen under the key gid.
        adapter?.setOnItemClickListener(object : OnItemClickListener<Goods> {
            override fun click(t: Goods?, position: Int) {
                startActivity(Intent(activity, GoodsDetailActivity::class.java).putExtra("gid", t!!.id))
            }
        })
        // A tab change restarts paging at page 1 with the new tag and leaves banner and categories
        // as they are.
        header?.setListener(object : SnatchHeaderView.OnCheckChangeListener {
            override fun onChange(s: String) {
                page = 1
                end = false
                getGoodsList(s)
            }
        })
        // Category taps are only forwarded on the bus under the tag category; this fragment does
        // not handle that tag.
        header?.setOnCategoryClickListener(object : SnatchHeaderView.OnCategoryClickListener {
            override fun click(cate: StoresCate) {
                RxBus.get().post("category", cate)
            }
        })
        rv_snatch.adapter = wrapper
        // A bottom hit asks for the next page unless the end was reached or a page request is
        // still in flight.
        rv_snatch.addOnScrollListener(object : RecyclerViewBottomListener() {
            override fun onBottom() {
                if (!end && pending == null) {
                    getGoodsList(header?.type!!)
                }
            }
        })
        tv_city.setOnClickListener {
            startActivity(Intent(activity, CityActivity::class.java))
        }
        // Storage permission comes first, and only once it is granted does checkStoreagePermission
        // go on to ask for location.
        checkStoreagePermissionWithPermissionCheck()
        tv_search.setOnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
        }
        getBanner()
        getCategory()
    }


    private fun getHome() {
        Apis.service
                .home(cityId, adCode, page.toString(), "10")
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<HomeVO>>() {
                    override fun success(entity: BaseModel<HomeVO>?) {
                        if (refresh.isRefreshing)
                            refresh.isRefreshing = false
                        entity?.data?.storesCate?.let { header?.setCategory(it) }

                    }

                    override fun failed(e: Throwable?) {
                        showMsg(e?.message)
                    }
                })
    }

    /**
     * The banner is set even when data is null, and errors are ignored. When the answer carries
     * extend, its member object is read for a grade.
     */
    internal fun getBanner() {
        Apis.service.banner(cityId, adCode)
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<List<BannerVO>>>() {
                    override fun success(entity: BaseModel<List<BannerVO>>?) {
                        header?.setBanner(entity?.data)
                        if (entity?.extend != null) {
                            Log.e("extend", "extend")
                            val jo = entity.extend?.asJsonObject
                            dealExtendInfo(jo!!)
                        }
                    }

                    override fun failed(e: Throwable?) {
                    }
                })
    }

    /**
     * Fills the header categories; a failure leaves the header as it was.
     */
    internal fun getCategory() {
        Apis.service
                .category
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<List<StoresCate>>>() {
                    override fun success(entity: BaseModel<List<StoresCate>>?) {
                        entity?.data?.let { header?.setCategory(it) }
                    }

                    override fun failed(e: Throwable?) {
                    }
                })
    }

    // the page request in flight: a bottom scroll waits for it, a new request drops it
    private var pending: WObserver<*>? = null

    /**
     * Loads one goods page for tag at the current page. The earlier request is cancelled first, so
     * only the newest answer is applied; a tab switch during a bottom-scroll load drops the old
     * page.
     */
    internal fun getGoodsList(tag: String) {
        // Asked for once the view is gone (the city lookup answering after the user left), the
        // page would have no view to fill.
        if (view == null) return
        pending?.cancel()
        // The observer is stored in pending through also, before subscribe runs, because the
        // argument is evaluated first.
        Apis.service.goodsList(createParams(tag))
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<List<Goods>>>() {
                    override fun success(entity: BaseModel<List<Goods>>?) {
                        // Clearing pending lets the next bottom hit ask for more.
                        pending = null
                        App.getPref().put("city_open_status", true)
                        if (refresh.isRefreshing)
                            refresh.isRefreshing = false
                        // Any error view left by a code 11 failure is removed before new data
                        // shows.
                        empty?.emptyView = null
                        empty?.notifyDataSetChanged()
                        entity?.data?.let {
                            // An empty page marks the end. The page counter still advances below.
                            if (it.isEmpty()) {
                                end = true
                            }

                            // Page 1 (refresh, tab change or new city) replaces the list, and
                            // later pages append.
                            if (page == 1) {
                                adapter?.refresh(it)
                            } else {
                                adapter?.add(it)
                            }
                            wrapper?.notifyDataSetChanged()

                            // For example, a refresh loads page 1, the counter becomes 2, and the
                            // next bottom hit sends page 2.
                            page++
                        }
                    }

                    override fun failed(e: Throwable?) {
                        // The page counter is left unchanged on failure, so a later bottom hit
                        // asks for the same page again.
                        pending = null
                        Log.e("good list", "failed")
                        if (refresh.isRefreshing)
                            refresh.isRefreshing = false
                        if (e is PDDException) {
                            println(e.code)
                            // On code 11 the list is emptied, the pref is set false, and
                            // HomeErrorEmptyView takes the list's place until a later success.
                            if (e.code == 11L) {
                                App.getPref().put("city_open_status", false)
                                adapter?.clear()
                                empty?.emptyView = HomeErrorEmptyView(activity)
                                empty?.notifyDataSetChanged()
                                wrapper?.notifyDataSetChanged()
                            }
                        }
                    }
                }.also { pending = it })
    }

    /**
     * Lat and lng are added only when the stored string is non-empty. With lat stored and lng
     * empty, the map holds lat, cityid, page, limit and tags, but no lng.
     */
    private fun createParams(tag: String): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        val lat = App.getPref().getString("lat")
        val lng = App.getPref().getString("lng")
        if (!TextUtils.isEmpty(lat)) {
            params["lat"] = lat
        }
        if (!TextUtils.isEmpty(lng)) {
            params["lng"] = lng
        }
        // fall back to the default city when none has been chosen yet
        params["cityid"] = cityId ?: "510100"
        params["page"] = page
        // Twenty goods per page.
        params["limit"] = 20
        params["tags"] = tag
        return params
    }

    /**
     * Reads member into UserInfoVO and posts its grade under the tag grade. Any exception while
     * parsing or reading it is printed, and nothing is posted.
     */
    private fun dealExtendInfo(jo: JsonObject) {
        try {
            val memberVO = Gson().fromJson<UserInfoVO>(jo.get("member"), UserInfoVO::class.java)
            RxBus.get().post("grade", memberVO.grade)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Handles a picked city. It stores the id, clears adCode so the located area code no longer
     * goes out, shows the name, and reloads categories, banner and goods from page 1.
     */
    @Subscribe(tags = [Tag("city")])
    fun city(cityData: CityData) {
        Log.e("city", "city")
        Log.e("city", "in snatch")
        println(cityData.string())
        this.cityId = cityData.cityid
        this.adCode = ""
        tv_city.text = cityData.name
        App.getPref().put("cityId", cityId)
        page = 1
        end = false
        getCategory()
        getBanner()
        getGoodsList(header?.type!!)
    }

    /**
     * Only a payload equal to "refresh" acts, and it reloads goods alone, from page 1.
     */
    @Subscribe(tags = [Tag("refresh")])
    fun refreshData(event: String) {
        if (event == "refresh") {
            page = 1
            end = false
            getGoodsList(header?.type!!)
        }
    }

    /**
     * Runs only with location granted. It chains a device fix, then a city lookup, then the
     * requests.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun location() {
        activity?.let {
            RxMap.location(it)
                    .subscribe(object : WObserver<LocData>() {
                        override fun success(t: LocData?) {
                            // A null fix sends coordinates 0.0, 0.0 to the city lookup.
                            val lat = t?.latitude ?: 0.0
                            val lng = t?.longitude ?: 0.0
                            Apis.service.latLngToCity(lat, lng)
                                    .compose(RxHelper.schedule())
                                    .compose(handel())
                                    .subscribe(object : WObserver<BaseModel<LatLngToCity>>() {
                                        override fun success(entity: BaseModel<LatLngToCity>?) {
                                            entity?.let {
                                                it.data?.let {
                                                    println(it.toString())
                                                    // The area code comes from townid and the city id
                                                    // from cityid. Both are kept in fields for later
                                                    // requests.
                                                    this@SnatchFragment.adCode = it.townid
                                                    this@SnatchFragment.cityId = it.cityid
                                                    App.getPref().put("cityId", cityId)
                                                    // Stored as strings so createParams can send them
                                                    // with every goods page.
                                                    App.getPref().put("lat", lat.toString())
                                                    App.getPref().put("lng", lng.toString())
                                                    getCategory()
                                                    getBanner()
                                                    getGoodsList(header?.type!!)
                                                }
                                            }
                                        }

                                        // A failed city lookup leaves the city unset and loads no
                                        // goods; the error is shown.
                                        override fun failed(e: Throwable?) {
                                            showMsg(e?.message)
                                        }
                                    })
                            println(t.toString())
                        }

                        // A failed fix shows a dialog that cannot be dismissed except by its
                        // button. The button stores the default city id, sets the label and loads
                        // all three parts.
                        override fun failed(e: Throwable?) {
                            Log.e("Snatch", e?.message)
                            if (activity != null) {
                                AlertDialog.Builder(activity!!)
                                        .setMessage("定位失败，切换到默认城市")
                                        .setCancelable(false)
                                        .setPositiveButton("确定",  { di, _ ->
                                            cityId = "510100"
                                            App.getPref().put("cityId", cityId)
                                            tv_city.text = "成都"
                                            getBanner()
                                            getCategory()
                                            getGoodsList(header?.type!!)
                                        })
                                        .show()
                            }
                        }
                    })
        }
    }

    /**
     * Forwards the result to the generated handler so a granted request goes on into the annotated
     * method.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun checkStoreagePermission() {
        locationWithPermissionCheck()
    }


    /**
     * Builds the fragment with no arguments.
     */
    companion object {

        @JvmStatic
        fun newInstance(): SnatchFragment {
            return SnatchFragment()
        }
    }


}
