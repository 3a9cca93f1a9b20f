/*
 * Shows the user's orders in a tabbed, paged list and runs the order actions started from that
 * list. initView builds four status tabs, a swipe refresh and an adapter wrapped with an empty
 * view. Selecting a tab, pulling to refresh and scrolling to the bottom all call getOrders, which
 * asks for one page of ten orders for the selected tab's tag. The page and end fields are shared
 * by every caller: each reload sets page to 1 and end to false before calling getOrders, and each
 * successful response that carries data advances page. Item actions open write-off code dialogs, a
 * refund check followed by a refund, or other activities, and a completed write-off or refund
 * reloads the list from page one.
 */
package com.mivavel.pdd.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.alnorio.widget.loading.dialog.LoadingDialog
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.mivavel.pdd.R
import com.mivavel.pdd.activity.CommentActivity
import com.mivavel.pdd.activity.GoodsDetailActivity
import com.mivavel.pdd.activity.OrderDetailActivity
import com.mivavel.pdd.adapter.ACTION_BACK
import com.mivavel.pdd.adapter.ACTION_COMMENT
import com.mivavel.pdd.adapter.ACTION_MORE
import com.mivavel.pdd.adapter.ACTION_USE
import com.mivavel.pdd.adapter.OrderAdapter
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.adapter.recycler.listener.RecyclerViewBottomListener
import com.mivavel.pdd.adapter.recycler.wrapper.EmptyWrapper
import com.mivavel.pdd.base.BaseFragment
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.OrderVO
import com.mivavel.pdd.pojos.RefounVO
import com.mivavel.pdd.pojos.WriteOffVO
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import com.mivavel.pdd.wx.WXTool

import io.reactivex.disposables.Disposable

/**
 * Views are looked up through view!! at each use, so every method here that touches a view needs
 * the fragment's view to exist when it runs.
 */
class OrderFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_order, container, false)
    }

    /**
     * The list is notified through wrapper, not adapter, so the wrapper can switch between the
     * order rows and the empty_order layout.
     */
    private var adapter: OrderAdapter? = null
    /**
     * Holds the next page number to request, starting at 1. After page 1 loads it is 2, so the
     * next bottom scroll asks for page 2 and appends those rows.
     */
    private var page = 1
    private var wrapper: EmptyWrapper? = null
    /**
     * Set only by an empty page and cleared by every reload path, so while it is true only a
     * reload fetches again.
     */
    private var end = false
    // the page request in flight: a bottom scroll waits for it, a new request drops it
    private var pending: WObserver<*>? = null

    // The page answer fills the view, so the request ends with it.
    override fun onDestroyView() {
        super.onDestroyView()
        pending?.cancel()
    }

    /**
     * The tabs are added before the tab listener is attached. TabLayout selects the first tab it
     * is given, and that selection fires no listener, so the explicit getOrders call at the end
     * loads the first tab.
     */
    override fun initView() {
        // Pads the title bar by the status bar height so its content sits below the status bar.
        view!!.findViewById<FrameLayout>(R.id.fl_title).setPadding(0, StatusBarUtil.getStatusBarHeight(activity), 0, 0)

        initTabLayout()
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            this.page = 1
            this.end = false
            getOrders()
        }
        view!!.findViewById<TabLayout>(R.id.tab_order).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Switching tabs starts the new tab from page 1. Reselecting the current tab does
            // nothing.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                page = 1
                end = false
                getOrders()
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rv_order).layoutManager = LinearLayoutManager(activity)
        adapter = OrderAdapter()
        wrapper = EmptyWrapper(adapter)
        wrapper?.setEmptyView(R.layout.empty_order)
        view!!.findViewById<RecyclerView>(R.id.rv_order).adapter = this.wrapper
        // The int argument chooses the action, and any value not matched below opens the order
        // detail screen.
        adapter?.setOnItemClickListener(object : OnItemClickListener<OrderVO> {
            override fun click(vo: OrderVO, i: Int) {
                when (i) {
                    ACTION_USE -> {
                        // Uses left are totalnums minus usenums. With 5 total and 4 used, one use
                        // is left and it is written off directly. With 3 left, the count dialog is
                        // shown with a maximum of 3 and the chosen count is sent.
                        if (vo.totalnums - vo.usenums == 1) {
                            getWriteOff(vo.orderid, 1)
                        } else {
                            DialogWriteOffCount().setCount(vo.totalnums - vo.usenums).setCallback(object : DialogWriteOffCount.WriteOffCountCallback {
                                override fun callback(count: Int) {
                                    getWriteOff(vo.orderid, count)
                                }

                            }).show(childFragmentManager, "")
                        }
                    }
                    ACTION_BACK -> {
                        checkRefound(vo.orderid)
                    }
                    ACTION_COMMENT -> {
                        startActivity(Intent(activity,CommentActivity::class.java).putExtra("id",vo.orderid).putExtra("path",vo.cover))
                    }
                    ACTION_MORE -> {
                        // The goods id is passed as a String extra, while the other screens get
                        // the order id as a Long extra.
                        startActivity(Intent(activity,GoodsDetailActivity::class.java).putExtra("gid",vo.gid.toString()))

                    }
                    else -> {
                        startActivity(Intent(activity, OrderDetailActivity::class.java).putExtra("orderId", vo.orderid))
                    }
                }
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rv_order).addOnScrollListener(object : RecyclerViewBottomListener() {
            override fun onBottom() {
                // Once end is set, or while a page request is in flight, reaching the bottom makes
                // no further requests.
                if (!end && pending == null) {
                    getOrders()
                }
            }
        })

        getOrders()

    }

    private fun initTabLayout() {
        // mapOf keeps insertion order, so the tabs appear in this order. Each key becomes the
        // tab's tag, which getOrders sends as the order status, and each value is the label shown.
        mapOf("wait" to "待使用", "done" to "已使用", "pass" to "已过期","cancel" to "退款").forEach {
            val tab = view!!.findViewById<TabLayout>(R.id.tab_order).newTab().setTag(it.key).setText(it.value)
            view!!.findViewById<TabLayout>(R.id.tab_order).addTab(tab)
        }


    }


    fun getOrders() {
        // Dropping the earlier request keeps a late answer for an old tab or page from landing
        // after this one.
        pending?.cancel()
        Apis.service.getOrders(view!!.findViewById<TabLayout>(R.id.tab_order).getTabAt(view!!.findViewById<TabLayout>(R.id.tab_order).selectedTabPosition)?.tag.toString(), page, 10)
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<MutableList<OrderVO>>>() {
                    // Clearing pending here lets the next bottom scroll retry the same page,
                    // because page was not advanced.
                    override fun failed(throwable: Throwable?) {
                        pending = null
                        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                        showMsg(throwable?.message)
                    }

                    override fun success(t: BaseModel<MutableList<OrderVO>>?) {
                        pending = null
                        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                        t?.data?.let {
                            // An empty page marks the list as finished; the bottom listener then
                            // stops fetching until a refresh, tab change or reload clears end.
                            if (it.size == 0) {
                                end = true
                            }
                            // Page 1 replaces the rows and later pages append them. If data is
                            // null, nothing changes and page stays the same, so the same page is
                            // asked for again.
                            if (page == 1) {
                                adapter?.refresh(it)
                            } else {
                                adapter?.add(it)
                            }
                            wrapper?.notifyDataSetChanged()
                            page++
                        }
                    }
                }.also { pending = it })


    }


    /**
     * Asks for a write-off code covering number uses of the order. This chain has no handel()
     * step, so the response code is checked here. Code 0 shows the code dialog with the check id,
     * keyword and timeout in whole units, and that dialog's success callback reloads from page 1
     * because the used counts have changed.
     */
    fun getWriteOff(oid: Long, number: Int) {
        Apis.service
                .getWriteOffCode(oid, number)
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<WriteOffVO>>() {
                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                    }

                    override fun success(t: BaseModel<WriteOffVO>?) {
                        t?.let {
                            if (it.code != 0)
                                showMsg(it.msg)
                            else
                                DialogWriteOffCode().setCheckId(it.data!!.checkid).setContent(it.data!!.keyword).setTime(it.data!!.timeout.toInt()).setListener(object : DialogWriteOffCode.CheckSuccessCallback {
                                    override fun success() {
                                        page = 1
                                        end = false
                                        getOrders()
                                    }

                                }).show(childFragmentManager, "")
                        }
                    }
                })


    }

    //申请退款查询
    fun checkRefound(oid: Long) {
        // First step of a refund. The server reports whether the order can be refunded and for how
        // much. The refund itself is sent only after the user confirms in the dialog.
        Apis.service
                .checkRefound(oid)
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<RefounVO>>() {
                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                    }

                    override fun success(t: BaseModel<RefounVO>?) {
                        t?.let {
                            if (it.code == 0) {
                                // The title comes from the server message and the body shows the
                                // order total and the refundable amount. The positive button calls
                                // cancelOrder, and the negative button only closes the dialog.
                                AlertDialog.Builder(activity!!)
                                        .setTitle(it.data!!.msg)
                                        .setMessage("订单金额：￥${it.data!!.totalprice}\n可退金额：￥${it.data!!.amount}")
                                        .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                                            override fun onClick(di: DialogInterface?, i: Int) {
                                                cancelOrder(oid)
                                            }

                                        }).setNegativeButton("取消", null).show()
                            } else {
                                showMsg(it.msg)
                            }
                        }
                    }
                })

    }

    //退款
    fun cancelOrder(oid: Long) {
        // Sends the refund for the order. On code 0 the list reloads from page 1 so the order
        // shows under its new status. Any other code shows the server message.
        Apis.service
                .cancelOrder(oid)
                .compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<Any>>() {
                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                    }

                    override fun success(t: BaseModel<Any>?) {
                        t?.let {
                            if (it.code == 0) {
                                page = 1
                                end = false
                                getOrders()

                            } else {
                                showMsg(it.msg)
                            }

                        }
                    }

                })

    }

    private fun createOrder(gid: String, specid: String, number: String, coupon: String) {
        // Creates an order and starts payment. A loading dialog covers the request, and the
        // returned data is handed to wxPay.
        Apis.service
                .createOrder(gid, specid, number, coupon)
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<JsonElement>>() {


                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // The loading dialog appears as soon as the request is subscribed. Both
                        // failed and success close it.
                        LoadingDialog.make(activity).show()
                    }

                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                        LoadingDialog.cancel()
                    }

                    override fun success(t: BaseModel<JsonElement>?) {
                        LoadingDialog.cancel()
                        t?.data?.let {
                            wxPay(it)
                        }


                    }


                })

    }

    /**
     * Copies the seven payment fields out of the PayByApp object into a flat map. If PayByApp or
     * any field is absent, the !! throws a NullPointerException before payment starts.
     */
    private fun wxPay(json: JsonElement) {
        val map = HashMap<String, String>()
        map.put("appid", json.asJsonObject.getAsJsonObject("PayByApp")?.get("appid")!!.asString)
        map.put("partnerid", json.asJsonObject.getAsJsonObject("PayByApp")?.get("partnerid")!!.asString)
        map.put("prepayid", json.asJsonObject.getAsJsonObject("PayByApp")?.get("prepayid")!!.asString)
        map.put("package", json.asJsonObject.getAsJsonObject("PayByApp")?.get("package")!!.asString)
        map.put("noncestr", json.asJsonObject.getAsJsonObject("PayByApp")?.get("noncestr")!!.asString)
        map.put("timestamp", json.asJsonObject.getAsJsonObject("PayByApp")?.get("timestamp")!!.asString)
        map.put("sign", json.asJsonObject.getAsJsonObject("PayByApp")?.get("sign")!!.asString)

        val jsonStr = GsonBuilder().disableHtmlEscaping().create().toJson(map)

        System.out.println(jsonStr)

        // Only errors are acted on, by printing them. Cancel, pending and success results leave
        // the screen as it is.
        WXTool.payWx(activity, jsonStr, object : WXTool.PayResult {
            override fun onError(errorMsg: String?) {
                println(errorMsg)
            }

            override fun onCancel() {

            }

            override fun onDealing() {

            }

            override fun onSuccess() {

            }

        })
    }

    companion object {

        /**
         * JvmStatic lets Java callers use OrderFragment.newInstance() directly instead of going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(): OrderFragment {
            return OrderFragment()
        }
    }


}
