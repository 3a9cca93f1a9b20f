/*
 * Shows a paged list of recommended stores, fetched 20 at a time from getRecommendStores into a
 * RecommendStoreAdapter that sits inside an EmptyWrapper, so an empty-state layout can show when
 * nothing is returned. page and end are shared by every load path. Pull-to-refresh, the
 * "recommend" bus event and a successful cancel all reset them to 1 and false and reload. Reaching
 * the list bottom moves to the next page unless end is set. The activity is registered with RxBus
 * from onCreate to onDestroy, so recommendStatus can only be called in that span.
 */
package com.mivavel.pdd.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.alnorio.widget.loading.dialog.LoadingDialog
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.RecommendStoreAdapter
import com.mivavel.pdd.adapter.recycler.listener.RecyclerViewBottomListener
import com.mivavel.pdd.adapter.recycler.wrapper.EmptyWrapper
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.RecommendStoreVO
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_recommend_list.*

class RecommendListActivity : BaseActivity() {

    private var adapter: RecommendStoreAdapter? = null
    // One-based page number sent to the server; page 1 replaces the adapter contents, any higher
    // page appends to them.
    private var page = 1
    // Set once a page comes back with zero items, which stops bottom-scroll paging until a reset
    // clears it.
    private var end = false
    private var wrapper: EmptyWrapper? = null
    // The page request in flight: a bottom scroll waits for it, a new request drops it.
    private var pending: WObserver<*>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
        setContentView(R.layout.activity_recommend_list)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }


    private fun initView() {
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)

        title_bar.setOnBackClickListener { finish() }

        refresh.setOnRefreshListener {
            page = 1
            end = false
            getData()
        }

        rv_recommend.layoutManager = LinearLayoutManager(this)
        adapter = RecommendStoreAdapter()
        // The recycler view is bound to the wrapper, not the raw adapter, so change notifications
        // are sent through wrapper after each load.
        wrapper = EmptyWrapper(adapter)
        wrapper?.setEmptyView(R.layout.empty_order)
        rv_recommend.adapter = wrapper

        rv_recommend.addOnScrollListener(object : RecyclerViewBottomListener() {
            override fun onBottom() {
                // Example: if page 3 comes back empty, end becomes true and later bottom scrolls
                // neither increment page nor request again.
                if (!end && pending == null) {
                    page++
                    getData()
                }
            }
        })

        // -2: open the store for editing, -1: cancel the recommendation
        adapter?.setOnItemClickListener { t, position ->
            if (position == -2) {
                // The clicked store is serialized with Gson and passed as the "data" extra.
                startActivity(Intent(this, RecommendActivity::class.java).putExtra("data", Gson().toJson(t)))
            }

            if (position == -1) {
                cancel(t.id)
            }

        }

        refresh.setOnRefreshListener {
            page = 1
            end = false
            getData()
        }

        btn_recommend.setOnClickListener {
            startActivity(Intent(this, RecommendActivity::class.java))
        }

        getData()

    }

    private fun getData() {
        pending?.cancel()
        Apis.service.getRecommendStores(page, 20)
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<List<RecommendStoreVO>>>() {
                    override fun success(t: BaseModel<List<RecommendStoreVO>>?) {
                        pending = null
                        refresh.isRefreshing = false
                        t?.let {
                            val data = it.data
                            data?.let {
                                // An empty page still goes through refresh or add, so an empty
                                // first page clears the list and lets the empty view show.
                                if (data.size == 0) {
                                    end = true
                                }
                                if (page == 1) {
                                    adapter?.refresh(data)
                                } else {
                                    adapter?.add(data)
                                }
                                wrapper?.notifyDataSetChanged()

                            }
                        }
                    }

                    // The failure is shown and the page that failed is asked for again by the
                    // next bottom scroll.
                    override fun failed(throwable: Throwable?) {
                        pending = null
                        refresh.isRefreshing = false
                        showMsg(throwable?.message)
                        if (page > 1) page--
                    }

                }.also { pending = it })
    }

    // Receives String events posted under the "recommend" tag; any value other than "success" is
    // ignored.
    @Subscribe(tags = [Tag("recommend")])
    fun recommendStatus(event: String) {
        if (event == "success") {
            page = 1
            end = false
            getData()
        }
    }

    private fun cancel(id: Int) {
        Apis.service.cancelRecommendStore(id)
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<Int>>() {
                    override fun failed(throwable: Throwable?) {
                        LoadingDialog.cancel()
                        showMsg(throwable?.message)
                    }

                    override fun success(t: BaseModel<Int>?) {
                        LoadingDialog.cancel()
                        t?.let {
                            val data = it.data
                            data?.let {
                                // Only a result of 1 counts as a cancelled recommendation and
                                // triggers the reload from page 1; other values just leave the
                                // list as it is.
                                if (data == 1) {
                                    showMsg("取消推荐成功")
                                    page = 1
                                    end = false
                                    getData()
                                }
                            }
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // The loading dialog opens when the request subscribes and is cancelled in
                        // both success and failed.
                        LoadingDialog.make(this@RecommendListActivity)
                                .setMessage("")
                                .show()
                    }

                })
    }

}
