/*
 * Shows a paged list of goods for the stored city, filtered by a category tab, and reloads it when
 * the city or the category changes. initView puts one HomeAdapter inside two EmptyWrapper
 * instances: one is used when the city is open and one shows an error view when it is not. It also
 * requests the categories, and their answer rebuilds the tab bar. Pull-to-refresh, tab selection,
 * reaching the bottom and the bus handlers all lead to getGoodsList, which sends page, cateId and
 * cityId through createParams. page restarts at 1 on every reset, end stops bottom loads after an
 * empty page, and pending holds the one request in flight.
 */
package com.mivavel.pdd.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.mivavel.pdd.App
import com.mivavel.pdd.R
import com.mivavel.pdd.activity.GoodsDetailActivity
import com.mivavel.pdd.activity.SearchActivity
import com.mivavel.pdd.adapter.HomeAdapter
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.adapter.recycler.listener.RecyclerViewBottomListener
import com.mivavel.pdd.adapter.recycler.wrapper.EmptyWrapper
import com.mivavel.pdd.base.BaseFragment
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.net.PDDException
import com.mivavel.pdd.pojos.CityData
import com.mivavel.pdd.pojos.Goods
import com.mivavel.pdd.pojos.StoresCate
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import com.mivavel.pdd.widget.NearErrorEmptyView
import kotlinx.android.synthetic.main.frag_nearby.*

class NearbyFragment : BaseFragment() {
    // Both wrappers wrap this same adapter, so clearing it empties whichever wrapper is on screen.
    private var adapter: HomeAdapter? = null
    // Wrapper for an open city; its empty view switches to the error view on a code-11 failure and
    // is cleared on success.
    private var wrapper: EmptyWrapper? = null
    // Wrapper for a closed city, whose empty view is always the error view.
    private var empty: EmptyWrapper? = null

    // Next page to request; it starts at 1 and grows by one after each successful load that has
    // data.
    private var page = 1
    // Set in initView and by the city handler; reading it before either throws
    // UninitializedPropertyAccessException.
    private lateinit var cityId:String
    // Null stands for the recommended tab, which createParams sends as "0".
    private var cateId: String? = null
    // Last category list received; it stays null until a category answer carries data.
    private var categorys: MutableList<StoresCate>? = null


    // The bus handlers and the answers they ask for fill the view, so both end with it.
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
        return inflater.inflate(R.layout.frag_nearby, container, false)
    }

    override fun initView() {

        cityId = App.getPref().getString("cityId")
        // Top padding equal to the status bar height keeps the title below the status bar.
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(activity), 0, 0)
        refresh.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Resetting page and end makes the answer replace the list (the page == 1 branch
                // of success) instead of being appended.
                page = 1
                end = false
                getGoodsList()
            }

        })
        rv_nearby.layoutManager = LinearLayoutManager(activity)
        adapter = HomeAdapter()
        wrapper = EmptyWrapper(adapter)
        wrapper?.setEmptyView(R.layout.empty_nearby)
        empty = EmptyWrapper(adapter)

        empty?.setEmptyView(NearErrorEmptyView(activity))

        // Picks the wrapper from the stored open flag; the city handler repeats the same check.
        if (!App.getPref().getBoolean("city_open_status")) {
            rv_nearby.adapter = empty
        } else {
            rv_nearby.adapter = wrapper
        }
        adapter?.setOnItemClickListener(object : OnItemClickListener<Goods> {
            override fun click(t: Goods, position: Int) {
                startActivity(Intent(activity, GoodsDetailActivity::class.java).putExtra("gid", t.id))
            }
        })
        rv_nearby.addOnScrollListener(object : RecyclerViewBottomListener() {
            override fun onBottom() {
                // Loads only when the last page was not empty and no request is outstanding, so
                // repeated bottom callbacks don't stack duplicate requests.
                if (!end && pending == null)
                    getGoodsList()
            }
        })
        getCategory()
        tab_nearby.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                page = 1
                end = false
                // the "0" tab is the recommended tab and has no category of its own
                cateId = if (tab?.tag != "0") tab?.tag.toString() else null
                // Selecting a tab always restarts from page 1 for the new category.
                getGoodsList()
            }

        })

        tv_search.setOnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
        }

    }

    private var end = false
    // the page request in flight: a bottom scroll waits for it, a new request drops it
    private var pending: WObserver<*>? = null

    private fun getGoodsList() {
        // Dropping the earlier request leaves only the newest answer to update the list, for
        // example when the tab changes during a bottom load.
        pending?.cancel()
        Apis.service.goodsList(createParams()).compose(RxHelper.schedule()).subscribe(object : WObserver<BaseModel<MutableList<Goods>>>() {
            override fun failed(e: Throwable?) {
                pending = null
                refresh.isRefreshing = false
                if (e is PDDException) {
                    println(e.code)
                    // Only code 11 empties the list and shows the error view; other failures leave
                    // the list as it is.
                    if (e.code == 11L)
                    {
                        adapter?.clear()
                        wrapper?.setEmptyView(NearErrorEmptyView(activity))
                        wrapper?.notifyDataSetChanged()
                    }
                }
            }

            override fun success(t: BaseModel<MutableList<Goods>>?) {
                pending = null
                refresh.isRefreshing = false
                // Clears any error view left by an earlier code-11 failure.
                wrapper?.emptyView = null
                // A missing data list stops here with page unchanged, after the spinner and error
                // view are cleared.
                val data = t?.data ?: return
                // An empty page marks the end, but page still advances: if page 3 returns 0 items,
                // end becomes true, page becomes 4, and bottom scrolls stop loading until a
                // refresh, tab change or city change.
                if (data.size == 0) {
                    end = true
                }
                if (page == 1)
                    adapter?.refresh(data)
                else
                    adapter?.add(data)
                wrapper?.notifyDataSetChanged()
                page++

            }

        }.also { pending = it })
    }

    // For page 2 of the recommended tab with no stored lat, the map holds lng (if stored), cityid,
    // page=2, limit=20 and cateid="0".
    private fun createParams(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val lat = App.getPref().getString("lat")
        val lng = App.getPref().getString("lng")

        if (!TextUtils.isEmpty(lat))
            map.put("lat", lat)
        if (!TextUtils.isEmpty(lng))
            map.put("lng", lng)
        map.put("cityid", cityId)
        map.put("page", page)
        map.put("limit", 20)
        map["cateid"] = cateId ?: "0"

        return map
    }

    private fun getCategory() {
        Apis.service.category.compose(RxHelper.schedule()).subscribe(object : WObserver<BaseModel<MutableList<StoresCate>>>() {
            override fun success(t: BaseModel<MutableList<StoresCate>>?) {
                categorys = t?.data
                configCategory()
            }

            override fun failed(e: Throwable?) {
                // A failed category request only shows its message, and the tabs stay as they
                // were.
                showMsg(e?.message)
            }

        })
    }

    private fun configCategory() {
        // A category response without data leaves the existing tabs as they are; a failed one never
        // gets here.
        if (categorys == null) return
        // Adding the first tab selects it, which resets cateId, so the chosen category is kept.
        val chosen = cateId
        // The tabs are rebuilt as the recommended tab tagged "0" followed by one tab per category
        // tagged with its id.
        tab_nearby.removeAllTabs()
        tab_nearby.addTab(tab_nearby.newTab().setText("推荐").setTag("0"))
        categorys?.forEach {
            tab_nearby.addTab(tab_nearby.newTab().setText(it.catename).setTag(it.id))
        }
        (0 until tab_nearby.tabCount).forEach {
            if (chosen != null) {
                if (tab_nearby.getTabAt(it)?.tag == chosen.toInt())
                    // Selecting the matching tab fires onTabSelected, which restores cateId and
                    // reloads page 1.
                    tab_nearby.getTabAt(it)?.select()
            }
        }
    }


    @Subscribe(tags = arrayOf(Tag("category")))
    fun categoryClickCallback(cate: StoresCate) {
        Log.e("frag nearby", "category callback")
        // If a tab matches, selecting it resets paging and reloads; if none matches, only cateId
        // changes and the next request uses it.
        cateId = cate.id.toString()
        (0 until tab_nearby.tabCount).forEach {
            if (tab_nearby.getTabAt(it)?.tag == cate.id) {
                tab_nearby.getTabAt(it)?.select()
            }
        }
    }

    @Subscribe(tags = arrayOf(Tag("new category")))
    fun categoryCallbackFromMain(cate: StoresCate) {
        Log.e("frag nearby", "category callback from main")
        // Same steps as the "category" handler, reached through the "new category" tag.
        cateId = cate.id.toString()
        (0 until tab_nearby.tabCount).forEach {
            if (tab_nearby.getTabAt(it)?.tag == cate.id) {
                tab_nearby.getTabAt(it)?.select()
            }
        }
    }

    @Subscribe(tags = arrayOf(Tag("city")))
    fun city(cityData: CityData) {
        Log.e("city", "city")
        Log.e("city", "in nearby")
        println(cityData.string())
        cityId = cityData.cityid
        // The new city id is saved so that initView reads it again when the view is rebuilt.
        App.getPref().put("cityId", cityId)
        page = 1
        end = false
        // A closed city clears the list and shows the error wrapper without a request; an open
        // city loads page 1.
        if (!App.getPref().getBoolean("city_open_status")) {
            rv_nearby.adapter = empty
            adapter?.clear()
            empty?.notifyDataSetChanged()
        } else {
            rv_nearby.adapter = wrapper
            getGoodsList()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = NearbyFragment()
    }
}
