/*
 * Searches goods by the keyword in ed_city when the keyboard's search action fires. It requests
 * one page of 20 via goodsList, using a location stored in preferences, and shows the results in a
 * HomeAdapter. Tapping a result opens GoodsDetailActivity with that goods id. A loading dialog
 * covers each request from subscription until success or failure. Whenever the activity stops, it
 * posts "refresh" on the RxBus "refresh" tag.
 */
package com.mivavel.pdd.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.inputmethod.EditorInfo

import com.alnorio.widget.loading.dialog.LoadingDialog
import com.hwangjr.rxbus.RxBus
import com.mivavel.pdd.App
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.HomeAdapter
import com.mivavel.pdd.adapter.recycler.wrapper.EmptyWrapper
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.Goods
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver

import io.reactivex.disposables.Disposable

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {

    // Nothing in this class changes page, so every search sends page 1 and its results replace the
    // list through refresh.
    private var page: Int = 1
    private var end = false
    private var adapter: HomeAdapter? = null
    private var wrapper: EmptyWrapper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initView()
    }

    private fun initView() {
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        title_bar.setOnBackClickListener { finish() }
        rv_search.layoutManager = LinearLayoutManager(this)
        adapter = HomeAdapter()
        wrapper = EmptyWrapper(adapter)
        wrapper?.setEmptyView(R.layout.empty_order)
        rv_search.adapter = wrapper
        adapter?.setOnItemClickListener { t, _ -> startActivity(Intent(this, GoodsDetailActivity::class.java).putExtra("gid", t.id)) }

        ed_city.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A blank query clears the shown results locally instead of calling the server.
                if (TextUtils.isEmpty(ed_city.text)) {
                    adapter?.clear()
                } else {
                    getGoodsList(ed_city.text.toString())
                }
            }
            // Returning true consumes every editor action, not only the search action.
            return@setOnEditorActionListener true
        }
    }

    private fun getGoodsList(keywords: String) {
        Apis.service.goodsList(createParams(keywords))
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<List<Goods>>>() {
                    override fun failed(throwable: Throwable?) {
                        LoadingDialog.cancel()
                        showMsg((throwable?.message))
                    }

                    override fun success(t: BaseModel<List<Goods>>?) {
                        LoadingDialog.cancel()
                        t?.let {
                            val data = it.data
                            data?.let {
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

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        LoadingDialog.make(this@SearchActivity)
                                .setMessage("")
                                .show()
                    }

                })
    }

    // Builds the query map for goodsList. lat and lng are read from preferences as strings and
    // added only when non-empty, so without a stored location the server receives only page, limit
    // and goodsname.
    private fun createParams(keywords: String): HashMap<String, Any> {
        var params = HashMap<String, Any>()
        var lat = App.getPref().getString("lat")
        var lng = App.getPref().getString("lng")
        if (!TextUtils.isEmpty(lat)) {
            params["lat"] = lat
        }
        if (!TextUtils.isEmpty(lng)) {
            params["lng"] = lng
        }
        params.put("page", page)
        params.put("limit", 20)
        params.put("goodsname", keywords)

        return params
    }

    // Fires on every stop, including when a result opens GoodsDetailActivity, so "refresh"
    // subscribers are notified each time this screen leaves the foreground.
    override fun onStop() {
        super.onStop()
        RxBus.get().post("refresh", "refresh")
    }
}
