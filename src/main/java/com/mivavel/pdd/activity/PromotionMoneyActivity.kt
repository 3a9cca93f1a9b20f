/*
 * Shows the user's promotion earnings as an endless list loaded ten rows per page. The first page
 * is requested when the view is built, and each later page is requested when the list scrolls to
 * the bottom, until an empty page sets end. Every page is appended to the adapter, which is
 * wrapped so that an empty_order view appears when there are no rows. Member info in each
 * response's extend posts the grade on RxBus and shows the vipamount in tv_money.
 */
package com.mivavel.pdd.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hwangjr.rxbus.RxBus
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.PromotionMoneyAdapter
import com.mivavel.pdd.adapter.recycler.listener.RecyclerViewBottomListener
import com.mivavel.pdd.adapter.recycler.wrapper.EmptyWrapper
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.PromotionMoneyVO
import com.mivavel.pdd.pojos.UserInfoVO
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver

import kotlinx.android.synthetic.main.activity_promotion_money.*

class PromotionMoneyActivity : BaseActivity() {

    // Becomes true after an empty page and is never reset, so no more loads happen for the life of
    // this screen.
    private var end = false
    private var wrapper: EmptyWrapper? = null
    // Next one-based page to request; it advances only when a response carries data.
    private var page = 1
    private var adapter: PromotionMoneyAdapter? = null
    // The page request in flight: a bottom scroll waits for it.
    private var pending: WObserver<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_money)
        initView()
    }

    private fun initView() {
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        title_bar.setOnBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        rv_promotion_money.layoutManager = LinearLayoutManager(this)
        adapter = PromotionMoneyAdapter()
        wrapper = EmptyWrapper(adapter)
        wrapper?.setEmptyView(R.layout.empty_order)
        rv_promotion_money.adapter = wrapper

        // Bottom-scroll loads are skipped once end is set, or while a page is still loading.
        rv_promotion_money.addOnScrollListener(object : RecyclerViewBottomListener() {
            override fun onBottom() {
                if (!end && pending == null) {
                    getData()
                }
            }
        })

        // The initial load runs after the adapter and wrapper exist, so the first response has
        // somewhere to go.
        getData()
    }

    private fun getData() {
        Apis.service.getPromotionMoney(page, 10)
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<List<PromotionMoneyVO>>>() {
                    // A failure shows its message, and because page is unchanged, the next bottom
                    // scroll requests the same page again.
                    override fun failed(throwable: Throwable?) {
                        pending = null
                        showMsg(throwable?.message)
                    }

                    override fun success(t: BaseModel<List<PromotionMoneyVO>>?) {
                        pending = null
                        t?.data?.let {
                            if (it.size == 0) end = true
                            // Every page, including the first, is appended, because this screen
                            // never reloads from page 1.
                            adapter?.add(it)
                            wrapper?.notifyDataSetChanged()
                            page++
                        }

                        t?.extend?.let {
                            dealExtendInfo(it.asJsonObject)
                        }
                    }

                }.also { pending = it })
    }

    // Same parsing as on the income screen, but it shows vipamount. Exceptions are printed and
    // leave tv_money unchanged.
    private fun dealExtendInfo(jo: JsonObject) {
        try {
            val userInfoVO: UserInfoVO = Gson().fromJson(jo.get("member"), UserInfoVO::class.java)
            RxBus.get().post("grade", userInfoVO.grade)
            tv_money.text = userInfoVO.account.vipamount
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
