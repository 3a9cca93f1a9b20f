/*
 * Shows one goods item, identified by the "gid" extra, as a two-column recommendation grid whose
 * header view holds the goods detail, with bottom buttons for service, home, poster and buying. On
 * creation it fires two independent requests: the detail request fills the header and drives
 * configDetail, and the list request fills the grid. The buy button's look and action depend on
 * salesStatus. Buying opens PopDetailBuy, then createOrder, then wxPay, which either finishes at
 * once or hands a payment request to WXTool. Success paths return to MainActivity and post an
 * RxBus event tagged "home".
 */
package com.mivavel.pdd.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.alnorio.widget.loading.dialog.LoadingDialog
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.hwangjr.rxbus.RxBus
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.GoodsRecommendAdapter
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.adapter.recycler.wrapper.HeaderFooterAdapterWrapper
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.Goods
import com.mivavel.pdd.pojos.GoodsDetail
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import com.mivavel.pdd.widget.HeaderGoodsDetail
import com.mivavel.pdd.widget.TitleBar
import com.mivavel.pdd.widget.pop.PopDetailBuy
import com.mivavel.pdd.widget.pop.PosterPopView
import com.mivavel.pdd.wx.WXTool

import io.reactivex.disposables.Disposable

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_goods_detail.*

import okhttp3.ResponseBody

class GoodsDetailActivity : BaseActivity() {

    /**
     * Read once from the launching intent and passed unchanged to the detail request.
     */
    private var gid: String? = null
    private var header: HeaderGoodsDetail? = null
    private var adapter: GoodsRecommendAdapter? = null
    private var wrapper: HeaderFooterAdapterWrapper? = null
    /**
     * Set only by a successful detail response, and replaced each time getDetail succeeds.
     */
    private var detail: GoodsDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail)
        gid = intent.getStringExtra("gid")
        initView()
    }

    private fun initView() {
        // Top padding equal to the status bar height keeps the title bar content clear of the
        // status bar area.
        fl_title.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        title_bar.setOnBackClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        rv_detail.layoutManager = GridLayoutManager(this, 2)
        adapter = GoodsRecommendAdapter()
        // The RecyclerView is attached to the wrapper, not to the adapter, so data changes must be
        // notified on the wrapper.
        wrapper = HeaderFooterAdapterWrapper(adapter)
        header = HeaderGoodsDetail(this)
        wrapper?.addHeaderView(header)
        rv_detail.adapter = wrapper
        adapter?.setOnItemClickListener(object : OnItemClickListener<Goods> {
            override fun click(t: Goods?, position: Int) {
                // Starts another instance of this same activity for the tapped goods, so detail
                // pages stack on top of each other.
                startActivity(Intent(this@GoodsDetailActivity, GoodsDetailActivity::class.java)
                        .putExtra("gid", t!!.id))
            }

        })
        fl_service.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("tel:000-00000000")))
        }

        fl_home.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            // The event is posted after MainActivity is started; the payload "home" differs from
            // the "order" payload used after a successful purchase.
            RxBus.get().post("home", "home")
            finish()
        }

        // The two requests are not chained, so either one may finish first.
        getDetail()
        getGoods()
    }

    private fun getDetail() {
        // handel() is applied here but not to the poster or list requests. On success, the header
        // and the buy button are updated from the same response data.
        Apis.service.getGoodsDetail(gid).compose(RxHelper.schedule())
                .compose(handel()).subscribe(object : WObserver<BaseModel<GoodsDetail>>() {
            // A failed detail request is ignored, so the buy and poster buttons keep whatever
            // state they had.
            override fun failed(e: Throwable?) {

            }

            override fun success(t: BaseModel<GoodsDetail>?) {
                header?.setData(t?.data)
                detail = t?.data
                configDetail(detail, t?.extend)
            }
        })
    }

    // The buy button's text, state and action follow the goods' sales status
    private fun configDetail(detail: GoodsDetail?, json: JsonElement?) {
        // Statuses 0, 3 and 5 disable the button. Status 1 offers a reminder. Statuses 2 and 4
        // open the buy popup, and 4 also shows the extra label. A null detail or any other status
        // matches no branch and leaves the button unchanged.
        when (detail?.salesStatus) {
            0 -> {
                ll_buy.setEnabled(false)
                ll_buy.setBackgroundColor(Color.parseColor("#797979"))
                tv_rob.setText("已售罄")
                tv_sold_out.visibility = View.GONE

            }
            1 -> {
                ll_buy.setEnabled(true)

                // When isRemind is 0, a tap calls remind. Any other value disables the button with
                // the "reminded" text.
                if (detail!!.isRemind == 0) {
                    tv_rob.setText("提醒我")
                    ll_buy.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            remind(detail.id.toString())
                        }
                    })
                    ll_buy.setBackgroundColor(Color.parseColor("#44BD3E"))
                } else {
                    tv_rob.setText("已提醒")
                    ll_buy.setEnabled(false)
                    ll_buy.setBackgroundColor(Color.parseColor("#44BD3E"))
                }
                tv_sold_out.visibility = View.GONE
            }
            2 -> {
                ll_buy.setEnabled(true)

                tv_rob.setText("立即抢购")
                ll_buy.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The extend JSON from the detail response travels with the detail into
                        // the buy popup.
                        buy(detail, json)
                    }
                })
                tv_sold_out.visibility = View.GONE
            }
            3 -> {
                ll_buy.setEnabled(false)
                ll_buy.setBackgroundColor(Color.parseColor("#797979"))
                tv_rob.setText("抢购结束")
                tv_sold_out.visibility = View.GONE
            }
            4 -> {
                ll_buy.setEnabled(true)

                tv_rob.setText("立即抢购")
                ll_buy.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        buy(detail, json)
                    }
                })
                tv_sold_out.visibility = View.VISIBLE
                tv_sold_out.setText("即将售罄")
            }
            5 -> {
                ll_buy.setEnabled(false)
                ll_buy.setBackgroundColor(Color.parseColor("#797979"))
                tv_rob.setText("已销售")
                tv_sold_out.visibility = View.GONE

            }
        }

        // The share text is changed only when maxprofit is non-empty. For example, "3.5" gives
        // "分享赚3.5元"; otherwise the layout's text is kept.
        if (!detail?.maxprofit.isNullOrEmpty())
            tv_poster.setText("分享赚" + (detail?.maxprofit ?: "") + "元")

        tv_poster.setOnClickListener {
            // The goods id is converted to Int because that is the type getPoster takes.
            detail?.let { getPoster(it.id.toInt()) }
        }
    }

    private fun getPoster(gid: Int) {
        // The response is read as a raw ResponseBody, and its bytes are passed straight to
        // PosterPopView.
        Apis.service.getPoster(gid).compose(RxHelper.schedule()).subscribe(object : WObserver<ResponseBody>() {
            override fun success(t: ResponseBody?) {
                LoadingDialog.cancel()
                PosterPopView(this@GoodsDetailActivity).setContent(t?.bytes()).showCenter(this@GoodsDetailActivity)
            }

            override fun failed(e: Throwable?) {
                LoadingDialog.cancel()
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // The loading dialog opens on subscription and is closed on both success and
                // failure.
                LoadingDialog.make(this@GoodsDetailActivity).setMessage("").show()
            }
        })
    }

    private fun buy(detail: GoodsDetail?, json: JsonElement?) {
        PopDetailBuy(this).setData(detail, json)
                .setListener(object : PopDetailBuy.OnPopBuyClickListener {
                    // The popup supplies every order field as a String, and the four values are
                    // forwarded unchanged to createOrder.
                    override fun buy(gid: String, specid: String, number: String, deduct: String) {
                        createOrder(gid, specid, number, deduct)
                    }
                })
                .showBottom(this)
    }

    private fun createOrder(gid: String, specid: String, number: String, deduct: String) {
        Apis.service.createOrder(gid, specid, number, deduct)
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<JsonElement>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        LoadingDialog.make(this@GoodsDetailActivity).setMessage("").show()
                    }

                    override fun failed(e: Throwable?) {
                        LoadingDialog.cancel()
                        showMsg(e?.message)
                    }

                    override fun success(t: BaseModel<JsonElement>?) {
                        LoadingDialog.cancel()
                        // A success response without data only closes the dialog; no payment step
                        // follows.
                        t?.data?.let { wxPay(it) }
                    }
                })
    }


    private fun wxPay(data: JsonElement) {
        // A type of 1 means the order completed without a WeChat payment step. The user goes
        // straight to MainActivity with the "order" event.
        if (data.asJsonObject.get("type").asInt == 1) {
            showMsg("购买成功")
            startActivity(Intent(this, MainActivity::class.java))
            RxBus.get().post("home", "order")
            finish()
        } else {
            val req = HashMap<String, String>()
            // Each of the seven fields is read from the nested PayByApp object and copied into a
            // flat map under the same key.
            req["appid"] = data.asJsonObject.getAsJsonObject("PayByApp").get("appid").asString
            req["partnerid"] = data.asJsonObject.getAsJsonObject("PayByApp").get("partnerid").asString
            req["prepayid"] = data.asJsonObject.getAsJsonObject("PayByApp").get("prepayid").asString
            req["package"] = data.asJsonObject.getAsJsonObject("PayByApp").get("package").asString
            req["noncestr"] = data.asJsonObject.getAsJsonObject("PayByApp").get("noncestr").asString
            req["timestamp"] = data.asJsonObject.getAsJsonObject("PayByApp").get("timestamp").asString
            req["sign"] = data.asJsonObject.getAsJsonObject("PayByApp").get("sign").asString
            val json = GsonBuilder().disableHtmlEscaping().create().toJson(req)
            WXTool.payWx(this, json, object : WXTool.PayResult {
                override fun onSuccess() {
                    // A successful payment follows the same exit as the type 1 path, but without
                    // the purchase message.
                    startActivity(Intent(this@GoodsDetailActivity, MainActivity::class.java))
                    RxBus.get().post("home", "order")
                    finish()
                }

                override fun onCancel() {
                    showMsg("支付已取消")
                }

                // No action is taken while the payment is still being processed.
                override fun onDealing() {

                }

                override fun onError(errorMsg: String?) {
                    showMsg(errorMsg)
                }
            })
        }
    }

    /**
     * On success, the returned data is shown as a message, and getDetail runs again. The refreshed
     * isRemind then switches the button to its reminded state.
     */
    private fun remind(gid: String) {
        Apis.service.remindGoods(gid).compose(RxHelper.schedule()).compose(handel())
                .subscribe(object : WObserver<BaseModel<JsonElement>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        LoadingDialog.make(this@GoodsDetailActivity).show()
                    }

                    override fun success(t: BaseModel<JsonElement>?) {
                        LoadingDialog.cancel()
                        t?.data?.let {
                            showMsg(it.asString)
                        }
                        getDetail()
                    }

                    override fun failed(e: Throwable?) {
                        showMsg(e?.message)
                        LoadingDialog.cancel()
                    }
                })
    }

    private fun getGoods() {
        // Called once from initView with fixed arguments, so this screen never loads more
        // recommendations than this single response.
        Apis.service.goodsList(null, null, null, null, null
                , "0", null, 1, 20)
                .compose(RxHelper.schedule()).subscribe(object : WObserver<BaseModel<List<Goods>>>() {
            override fun success(t: BaseModel<List<Goods>>?) {
                t?.data?.let {
                    // The adapter gets the new list, but notifyDataSetChanged goes to the wrapper,
                    // because the wrapper is what the RecyclerView observes.
                    adapter?.refresh(it)
                    wrapper?.notifyDataSetChanged()
                }
            }

            // A failed list request is ignored, so the grid shows only the header.
            override fun failed(e: Throwable?) {

            }
        })
    }
}
