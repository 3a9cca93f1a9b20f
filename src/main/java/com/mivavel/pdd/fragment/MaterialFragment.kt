/*
 * Shows a paged, tab-filtered list of material items fetched from the server. initView connects
 * pull-to-refresh, bottom-scroll paging and tab selection to getMaterial, then requests the tab
 * set through getMaterialTypes. initTab builds one tab per entry, and selecting a tab starts the
 * first page load. getMaterial shares page, end and pending with those listeners; every trigger
 * except bottom scroll resets page to 1 and end to false before calling it. Item clicks copy text,
 * download pictures through savePic, or fetch a poster through getPoster, and a "city" bus event
 * stores the new city id and reloads from page 1.
 */
package com.mivavel.pdd.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alnorio.widget.loading.dialog.LoadingDialog
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.mivavel.pdd.App
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.MaterialAdapter
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.adapter.recycler.listener.RecyclerViewBottomListener
import com.mivavel.pdd.adapter.recycler.wrapper.EmptyWrapper
import com.mivavel.pdd.base.BaseFragment
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.CityData
import com.mivavel.pdd.pojos.MaterialVO
import com.mivavel.pdd.utils.ClipBoardUtils
import com.mivavel.pdd.utils.PictureDownloadManager
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import com.mivavel.pdd.widget.pop.PosterPopView
import com.mivavel.pdd.wx.WXTool
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.frag_material.*
import okhttp3.ResponseBody

class MaterialFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): MaterialFragment {
            return MaterialFragment()
        }
    }

    /**
     * Holds the list data; the RecyclerView shows the EmptyWrapper around it, so change
     * notifications go through empty rather than this adapter.
     */
    private var adapter: MaterialAdapter? = null
    private var empty: EmptyWrapper? = null

    /**
     * Tag of the selected tab, sent with every page request; it stays null until a tab is
     * selected, and initTab checks that to decide whether to select the first tab.
     */
    private var groupId: String? = null

    /**
     * Registered while the view exists, hidden or not, so city changes are received; the reload
     * they start fills the view. Unregistered in onDestroyView, which also drops the page request
     * in flight.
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
        return inflater.inflate(R.layout.frag_material, container, false)
    }

    override fun initView() {

        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(activity), 0, 0)

        // Restarts from page 1; the spinner is cleared only by getMaterial's success or failure
        // callback.
        refresh.setOnRefreshListener {
            page = 1
            end = false
            getMaterial()
        }

        rv_material.layoutManager = LinearLayoutManager(activity)

        adapter = MaterialAdapter()
        empty = EmptyWrapper(adapter)
        empty?.setEmptyView(R.layout.empty_order)
        rv_material.adapter = empty

        // -1: copy text and save pictures, -2: show poster, -3: copy text only
        adapter?.setOnItemClickListener(object : OnItemClickListener<MaterialVO> {
            override fun click(vo: MaterialVO?, i: Int) {
                if (i == -1) {
                    ClipBoardUtils.clipToClipBoard(activity, vo!!.info.info)
                    savePic(vo.info.plist)
                }
                if (i == -2) {
                    getPoster(vo!!.gid, vo.info.info)
                }
                if (i == -3) {
                    ClipBoardUtils.clipToClipBoard(activity, vo!!.info.info)
                    showMsg("已复制到剪切板")
                }
            }

        })

        // Loads the next page when the list is scrolled to the bottom, unless the last page came
        // back empty or a page request is still in flight.
        rv_material.addOnScrollListener(object : RecyclerViewBottomListener() {
            override fun onBottom() {
                if (!end && pending == null) {
                    getMaterial()
                }
            }

        })

        tab_material.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                page = 1
                end = false
                // Tags come from initTab's map keys; a null tab would turn into the string "null"
                // here, because toString on a nullable value does not return null.
                groupId = tab?.tag.toString()
                getMaterial()
            }

        })

        getMaterialTypes()

    }

    private fun getMaterialTypes() {
        Apis.service.materialType()
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<JsonElement>>() {
                    override fun success(t: BaseModel<JsonElement>?) {
                        t?.data?.let {
                            initTab(it)
                        }

                    }

                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                    }

                })
    }

    private fun initTab(json: JsonElement) {
        // Reads the JSON object as a key-to-label map, so {"1":"A","2":"B"} yields two tabs
        // labelled A and B, tagged "1" and "2", in the order the map iterates.
        val data: Map<String, String> = Gson().fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
        for (entry in data) {
            tab_material.addTab(tab_material.newTab().setText(entry.value).setTag(entry.key))
        }
        // Selecting fires onTabSelected, which sets groupId and loads page 1; this is skipped once
        // a tab has already been selected.
        if (groupId == null) {
            tab_material.getTabAt(0)?.select()
        }
    }

    /**
     * page is the next page to request and advances only after a successful response with data;
     * end records that a page came back empty.
     */
    private var page = 1
    private var end = false
    // the page request in flight: a bottom scroll waits for it, a new request drops it
    private var pending: WObserver<*>? = null
    private fun getMaterial() {
        // Cancelling the previous observer keeps a late response for an old tab or city from being
        // applied after page was reset; for example, a page-3 reply arriving after a tab switch.
        pending?.cancel()
        Apis.service
                .getMaterial(App.getPref().getString("cityId"), null, page, 20, groupId)
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<List<MaterialVO>>>() {
                    override fun failed(throwable: Throwable?) {
                        pending = null
                        showMsg(throwable?.message)
                        if (refresh.isRefreshing) {
                            refresh.isRefreshing = false
                        }
                    }

                    override fun success(t: BaseModel<List<MaterialVO>>?) {
                        pending = null
                        if (refresh.isRefreshing) {
                            refresh.isRefreshing = false
                        }
                        t?.data?.let {
                            // For example, if pages 1 and 2 each return 20 items and page 3
                            // returns none, end becomes true and the bottom listener stops
                            // requesting more.
                            if (it.size == 0) {
                                end = true
                            }
                            // Page 1 replaces the list (refresh, tab change or city change); later
                            // pages are appended.
                            if (page == 1) {
                                adapter?.refresh(it)
                            } else {
                                adapter?.add(it)
                            }
                            empty?.notifyDataSetChanged()
                            page++
                        }

                    }

                }.also { pending = it })
    }

    private fun getPoster(gid: Int, text: String) {
        Apis.service
                .getPoster(gid)
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<ResponseBody>() {
                    // The loading dialog opens when the subscription starts and is cancelled in
                    // both success and failure.
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        LoadingDialog.make(activity)
                                .show()
                    }

                    override fun failed(throwable: Throwable?) {
                        LoadingDialog.cancel()
                    }

                    override fun success(t: ResponseBody?) {
                        LoadingDialog.cancel()
                        // The response body bytes become the poster image, shown together with the
                        // item's text.
                        PosterPopView(activity)
                                .setText(text)
                                .setContent(t?.bytes())
                                .showCenter(activity)
                    }

                })
    }

    private fun savePic(paths: List<String>) {
        // Each path is downloaded through PictureDownloadManager; flatMap does not keep the input
        // order, and toList waits for every download, so success receives one list of results.
        Observable.fromIterable(paths)
                .flatMap { path -> activity?.let { context -> PictureDownloadManager.download(context, path) } }
                .toList()
                .toObservable()
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<List<String>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        LoadingDialog.make(activity)
                                .setMessage("正在下载素材...")
                                .show()
                    }

                    // On failure only the loading dialog closes; no message is shown.
                    override fun failed(throwable: Throwable?) {
                        LoadingDialog.cancel()
                    }

                    // Runs after all downloads finish. The confirm button calls WXTool.openWxApp,
                    // and the cancel button only dismisses the dialog.
                    override fun success(t: List<String>?) {
                        println(t)
                        AlertDialog.Builder(activity!!)
                                .setMessage("素材下载完毕，是否去发朋友圈？")
                                .setPositiveButton("确定") { _, _ -> WXTool.openWxApp(activity) }
                                .setNegativeButton("取消", null)
                                .show()
                        LoadingDialog.cancel()
                    }

                })
    }

    /**
     * Receives CityData posted on the "city" tag while the view is registered; it saves cityid
     * under the key getMaterial reads, then reloads page 1 for the current groupId.
     */
    @Subscribe(tags = [Tag("city")])
    fun city(cityData: CityData) {
        Log.e("city", "city")
        Log.e("city", "in material")
        println(cityData.string())
        App.getPref().put("cityId", cityData.cityid)
        page = 1
        end = false
        getMaterial()
    }

}
