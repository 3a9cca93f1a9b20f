/*
 * Shows the user's order income as a paged list filtered by a status tab (wait, done or cancel),
 * fetched ten rows at a time. The status passed in the launching intent picks the starting tab.
 * Selecting any tab resets paging and fetches page 1, and scrolling to the bottom fetches the next
 * page. Page 1 replaces the list and later pages are appended. Each response may also carry member
 * info: its grade is posted on RxBus and its waitsettle amount is shown in tv_money.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.alnorio.widget.loading.dialog.LoadingDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hwangjr.rxbus.RxBus
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.OrderIncomeAdapter
import com.mivavel.pdd.adapter.recycler.listener.RecyclerViewBottomListener
import com.mivavel.pdd.adapter.recycler.wrapper.EmptyWrapper
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.OrderIncomeVO
import com.mivavel.pdd.pojos.UserInfoVO
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver

import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_order_income.*

class OrderIncomeActivity : BaseActivity() {

    // The adapter holds the rows, and the RecyclerView is given the EmptyWrapper around it, which
    // shows the empty_order layout, so change notifications go through the wrapper.
    private var adapter: OrderIncomeAdapter? = null
    private var wrapper: EmptyWrapper? = null
    // Set once a page comes back empty; it stops bottom-scroll loads until a tab switch clears it.
    private var end = false
    // Sent as the first argument of the income request; tabs 0, 1 and 2 map to "wait", "done" and
    // "cancel".
    private var status = "wait"
    // One-based page number for the next request; it advances only after a successful response
    // with data.
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_income)
        // Replaces the default so the matching tab can be selected below.
        status = intent.getStringExtra("status")
        initVie()
    }

    private fun initVie() {
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        title_bar.setOnBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        tab_income.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Every branch resets page to 1, so the response replaces the current list instead of
            // appending to another status's rows.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        page = 1
                        status = "wait"
                    }
                    1 -> {
                        page = 1
                        status = "done"
                    }
                    2 -> {
                        page = 1
                        status = "cancel"
                    }
                }
                end = false
                getData()
            }
        })

        // The tab is selected after the listener is attached so that selecting it runs the status,
        // page and end reset and the fetch in onTabSelected. The first tab is already selected, so
        // selecting it again fires no onTabSelected: its fetch runs here.
        when (status) {
            "wait" -> {
                tab_income.getTabAt(0)?.select()
                getData()
            }
            "done" -> {
                tab_income.getTabAt(1)?.select()
            }
            "cancel" -> {
                tab_income.getTabAt(2)?.select()
            }
        }

        rv_income.layoutManager = LinearLayoutManager(this)
        adapter = OrderIncomeAdapter()
        wrapper = EmptyWrapper(adapter)
        wrapper?.setEmptyView(R.layout.empty_order)
        rv_income.adapter = wrapper

        rv_income.addOnScrollListener(object : RecyclerViewBottomListener() {
            override fun onBottom() {
                if (!end) {
                    getData()
                }
            }
        })
    }


    // Requests the current page for the current status with page size 10. On failure the message
    // is shown and page is not changed, so the next bottom scroll retries the same page.
    private fun getData() {
        Apis.service.getOrderIncome(status, page, 10)
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<List<OrderIncomeVO>>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // The loading dialog is opened when the request subscribes and is
                        // cancelled in both success and failed.
                        LoadingDialog.make(this@OrderIncomeActivity).setMessage("").show()
                    }

                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                        LoadingDialog.cancel()
                    }

                    override fun success(t: BaseModel<List<OrderIncomeVO>>?) {
                        LoadingDialog.cancel()
                        t?.data?.let {
                            // An empty page marks the end but still increments page. For example,
                            // pages 1 and 2 return rows, page 3 returns none, end becomes true and
                            // page becomes 4.
                            if (it.size == 0) end = true
                            if (page == 1) {
                                adapter?.refresh(it)
                            } else {
                                adapter?.add(it)
                            }
                            wrapper?.notifyDataSetChanged()
                            page++
                        }

                        // Extra member info travels in extend separately from the list and is
                        // handled even when data is null.
                        t?.extend?.let {
                            dealExtendInfo(it.asJsonObject)
                        }


                    }

                })
    }

    // Reads the "member" object with Gson and broadcasts its grade under the "grade" tag. Any
    // exception, such as a missing member or account, is only printed, and tv_money keeps its old
    // text.
    private fun dealExtendInfo(jo: JsonObject) {
        try {
            val userInfoVO: UserInfoVO = Gson().fromJson(jo.get("member"), UserInfoVO::class.java)
            RxBus.get().post("grade", userInfoVO.grade)
            tv_money.text = userInfoVO.account.waitsettle
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
