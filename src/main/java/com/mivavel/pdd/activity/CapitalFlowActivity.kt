/*
 * Lists capital flow entries in pages of 20, loading the first page on start and the next one
 * whenever the list is scrolled to the bottom. An EmptyWrapper sits around the IncomeAdapter and
 * is the adapter the list sees, so the wrapper is the one notified after data changes. page and
 * end carry the paging state between requests.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alnorio.widget.loading.dialog.LoadingDialog
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.IncomeAdapter
import com.mivavel.pdd.adapter.recycler.listener.RecyclerViewBottomListener
import com.mivavel.pdd.adapter.recycler.wrapper.EmptyWrapper
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.CapitalFlow
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_capital_flow.*

class CapitalFlowActivity : BaseActivity() {

    private var adapter : IncomeAdapter? = null
    private var wrapper : EmptyWrapper? = null
    // Next page to request; it starts at 1 and advances only after a response with non-null data.
    private var page = 1
    // Set once a page comes back empty; after that, scrolling to the bottom no longer fetches.
    private var end = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capital_flow)
        initView()
    }

    private fun initView() {
        fl_title.setPadding(0,StatusBarUtil.getStatusBarHeight(this),0,0)
        title_bar.setOnBackClickListener(View.OnClickListener {
            finish()
        })
        rv_flow.layoutManager = LinearLayoutManager(this)
        adapter = IncomeAdapter()
        wrapper = EmptyWrapper(adapter!!)
        rv_flow.adapter = wrapper
        rv_flow.addOnScrollListener(object : RecyclerViewBottomListener() {
            override fun onBottom() {
                if (!end)
                    getFlow()
            }
        })
        getFlow()
    }

    private fun getFlow() {
        Apis.service.getCapitalFLow(page, 20).compose(RxHelper.schedule()).compose(handel())
            .subscribe(object : WObserver<BaseModel<List<CapitalFlow>>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    LoadingDialog.make(this@CapitalFlowActivity).setMessage("").show()
                }

                override fun failed(throwable: Throwable?) {
                    showMsg(throwable?.message)
                    LoadingDialog.cancel()
                }

                override fun success(t: BaseModel<List<CapitalFlow>>?) {
                    LoadingDialog.cancel()
                    t?.data?.let {
                        if (it.isEmpty())
                            end = true
                        // Page 1 replaces the list and later pages append: after the first load
                        // page is 2, so the next bottom scroll appends page 2.
                        if (page == 1)
                            adapter?.refresh(it)
                        else
                            adapter?.add(it)
                        wrapper?.notifyDataSetChanged()
                        // Advances even on an empty page, but end already blocks further fetches.
                        page++
                    }
                }

            })
    }

}
