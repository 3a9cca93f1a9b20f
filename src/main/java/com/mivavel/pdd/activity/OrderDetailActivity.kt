/*
 * Shows one order's details and the actions allowed for its status. The order id is read from the
 * launching Intent in onCreate. getData loads the order and passes it to config, which fills the
 * views and sets which buttons show and what they do. Using the order (getWriteOff), refunding it
 * (checkRefound then cancelOrder) and a successful check in the code dialog all end by calling
 * getData again, so the screen redraws from fresh server data.
 */
package com.mivavel.pdd.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mivavel.pdd.R
import com.mivavel.pdd.base.BaseActivity
import com.mivavel.pdd.fragment.DialogWriteOffCode
import com.mivavel.pdd.fragment.DialogWriteOffCount
import com.mivavel.pdd.net.Apis
import com.mivavel.pdd.net.BaseModel
import com.mivavel.pdd.pojos.OrderDetailVO
import com.mivavel.pdd.pojos.RefounVO
import com.mivavel.pdd.pojos.WriteOffVO
import com.mivavel.pdd.utils.RxHelper
import com.mivavel.pdd.utils.StatusBarUtil
import com.mivavel.pdd.utils.WObserver
import com.mivavel.pdd.widget.TitleBar

class OrderDetailActivity : BaseActivity() {

    /**
     * Nullable only until onCreate runs. getLongExtra returns 0 when the extra is missing, so
     * after onCreate this field is never null.
     */
    private var orderId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        // The id must be set before initView, because initView calls getData right away.
        orderId = intent.getLongExtra("orderId", 0)
        initView()
    }

    private fun initView() {
        // Pads the title container by the status bar height so the title bar sits below it.
        findViewById<FrameLayout>(R.id.fl_title).setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        findViewById<TitleBar>(R.id.title_bar).setOnBackClickListener(View.OnClickListener { finish() })
        getData()
    }

    /**
     * Public so the write-off dialog callback and cancelOrder can reload the page. If called
     * before onCreate, it returns without a request.
     */
    fun getData() {
        if (orderId == null) {
            return
        }
        // Also passes through handel() from BaseActivity, unlike the other requests here. The !!
        // holds because of the null check above.
        Apis.service.getOrderDetail(orderId!!)
                .compose(RxHelper.schedule())
                .compose(handel())
                .subscribe(object : WObserver<BaseModel<OrderDetailVO>>() {

                    // Load failures are dropped here, so the screen keeps its layout defaults.
                    override fun failed(throwable: Throwable?) {

                    }

                    override fun success(t: BaseModel<OrderDetailVO>?) {
                        // A missing body or missing data skips config, leaving the views as they
                        // were.
                        t?.data?.let { config(it) }
                    }
                })
    }

    /**
     * Each call sets views and click listeners again, replacing the old listeners, so it is safe
     * to run again after a refresh. A status other than wait, pass, done or cancel matches no
     * branch and leaves button visibility as the layout sets it.
     */
    private fun config(detail: OrderDetailVO) {
        Glide.with(this)
                .load(detail.cover)
                .apply(RequestOptions().centerCrop())
                .into(findViewById<ImageView>(R.id.iv_content))
        findViewById<TextView>(R.id.tv_num).text = "订单号：" + detail.orderid
        findViewById<TextView>(R.id.tv_title).text = detail.goodsname
        findViewById<TextView>(R.id.tv_money).text = "￥" + detail.totalprice
        findViewById<TextView>(R.id.tv_count).text = "x" + detail.totalnums
        findViewById<TextView>(R.id.tv_time).text = "过期时间：" + detail.passtime
        // btn_apply is hidden in every listed status.
        when (detail.status) {
            // 待使用
            "wait" -> {
                // 1. 使用
                findViewById<Button>(R.id.btn_use).visibility = View.VISIBLE
                // 2. 再来一单
                findViewById<Button>(R.id.btn_one_more).visibility = View.VISIBLE
                // 3. 退单
                findViewById<Button>(R.id.btn_apply).visibility = View.GONE
                // 4. 退款
                findViewById<Button>(R.id.btn_back).visibility = if (detail.isBackornot) View.VISIBLE else View.GONE
                // 5. 评论
                findViewById<Button>(R.id.btn_comment).visibility = View.GONE
                // 按钮事件
                // 1. 使用
                findViewById<Button>(R.id.btn_use).setOnClickListener {
                    // Uses the remaining count, totalnums minus usenums. Example: 3 bought and 2
                    // used leaves 1, which is used at once. 5 bought and 1 used leaves 4, so the
                    // count dialog lets the user pick up to 4.
                    if (detail.totalnums - detail.usenums == 1) {
                        // 使用一个
                        getWriteOff(detail.orderid, 1)
                    } else {
                        // 选择使用个数
                        DialogWriteOffCount()
                                .setCount(detail.totalnums - detail.usenums)
                                .setCallback(object : DialogWriteOffCount.WriteOffCountCallback {

                                    // Receives the count picked in DialogWriteOffCount and asks
                                    // the server for a code for that many.
                                    override fun callback(count: Int) {
                                        getWriteOff(detail.orderid, count)
                                    }
                                })
                                .show(supportFragmentManager, "")
                    }
                }
                // 2. 退款
                findViewById<Button>(R.id.btn_back).setOnClickListener {
                    // Asks the server for refund details first. The order is only cancelled after
                    // the user confirms in the dialog shown by checkRefound.
                    checkRefound(detail.orderid)
                }
                findViewById<Button>(R.id.btn_one_more).setOnClickListener {
                    // The goods id is passed as a String under "gid".
                    startActivity(Intent(this, GoodsDetailActivity::class.java).putExtra("gid", detail.gid.toString()))
                }


            }
            "pass" -> {
                // 1. 使用
                findViewById<Button>(R.id.btn_use).visibility = View.GONE
                // 2. 再来一单
                findViewById<Button>(R.id.btn_one_more).visibility = View.VISIBLE
                // 3. 退单
                findViewById<Button>(R.id.btn_apply).visibility = View.GONE
                // 4. 退款
                findViewById<Button>(R.id.btn_back).visibility = View.GONE
                // 5. 评论
                findViewById<Button>(R.id.btn_comment).visibility = View.GONE
                // Same reorder action as the wait branch. Only this listener is set in this
                // branch.
                findViewById<Button>(R.id.btn_one_more).setOnClickListener {
                    startActivity(Intent(this, GoodsDetailActivity::class.java).putExtra("gid", detail.gid.toString()))
                }
            }
            // 已完成
            "done" -> {
                //                1.使用按钮隐藏
                findViewById<Button>(R.id.btn_use).visibility = View.GONE
                //                2. 再来一单，显示
                findViewById<Button>(R.id.btn_one_more).visibility = View.VISIBLE
                //                3. 退单按钮隐藏
                findViewById<Button>(R.id.btn_apply).visibility = View.GONE
                //                4. 退款按钮隐藏
                findViewById<Button>(R.id.btn_back).visibility = View.GONE
                //                5.  如果没有评论，那么评论按钮出现
                findViewById<Button>(R.id.btn_comment).visibility = if (detail.israte != 1) View.VISIBLE else View.GONE
                // The done branch sets a listener on the comment button as well. That button is
                // only shown when israte is not 1.
                findViewById<Button>(R.id.btn_one_more).setOnClickListener {
                    startActivity(Intent(this, GoodsDetailActivity::class.java).putExtra("gid", detail.gid.toString()))
                }
                // 跳到评论界面
                findViewById<Button>(R.id.btn_comment).setOnClickListener {
                    // Passes the order id as a Long under "id" and the cover image under "path".
                    startActivity(Intent(this, CommentActivity::class.java).putExtra("id", detail.orderid).putExtra("path", detail.cover))
                }
            }
            "cancel"->{
                // 已取消

                //                1.使用按钮隐藏
                findViewById<Button>(R.id.btn_use).visibility = View.GONE
                //                2. 再来一单，显示
                findViewById<Button>(R.id.btn_one_more).visibility = View.VISIBLE
                //                3. 退单按钮隐藏
                findViewById<Button>(R.id.btn_apply).visibility = View.GONE
                //                4. 退款按钮隐藏
                findViewById<Button>(R.id.btn_back).visibility = View.GONE
                //                5. 评论按钮隐藏
                findViewById<Button>(R.id.btn_comment).visibility = View.GONE
                findViewById<Button>(R.id.btn_one_more).setOnClickListener {
                    // A cancelled order can still be reordered. All other actions stay hidden.
                    startActivity(Intent(this, GoodsDetailActivity::class.java).putExtra("gid", detail.gid.toString()))
                }
            }
        }
    }

    /**
     * 使用
     */
    fun getWriteOff(oid: Long, count:Int) {
        // Requests a code for count items of order oid. This request skips handel(), unlike getData.
        Apis.service.getWriteOffCode(oid, count).compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<WriteOffVO>>() {

                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                    }

                    override fun success(t: BaseModel<WriteOffVO>?) {
                        if (t == null) {
                            return
                        }
                        // A non-zero code means the server refused. Its message is shown and no
                        // dialog opens.
                        if (t.code != 0) {
                            showMsg(t.msg)
                            return
                        }
                        // The code dialog gets the check id, the code text and the timeout as an
                        // Int. When it reports a successful check, getData reloads the order so
                        // the used count and status update.
                        DialogWriteOffCode().setCheckId(t.data!!.checkid).setContent(t.data!!.keyword).setTime(t.data!!.timeout.toInt()).setListener(object :DialogWriteOffCode.CheckSuccessCallback{
                            override fun success() {
                                getData()
                            }
                        }).show(supportFragmentManager, "")
                    }
                })

    }

    /**
     * 申请退款
     */
    private fun checkRefound(oid: Long) {
        // Only fetches the refund terms. Nothing is cancelled until the user confirms.
        Apis.service.checkRefound(oid).compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<RefounVO>>() {
                    override fun failed(throwable: Throwable?) {

                    }

                    // A null response ends quietly. A non-zero code shows the server message.
                    override fun success(t: BaseModel<RefounVO>?) {
                        if (t == null) {
                            return
                        }
                        if (t.code != 0) {
                            showMsg(t.msg)
                            return
                        }
                        // The dialog title is the server message, and the body shows the order
                        // total and the refundable amount. Confirming calls cancelOrder with the
                        // same id. Cancel passes a null listener, so it only closes the dialog.
                        AlertDialog.Builder(this@OrderDetailActivity)
                                .setTitle(t.data.msg)
                                .setMessage("订单金额：￥${t.data.totalprice}\n可退金额：￥${t.data.amount}")
                                .setPositiveButton("确定", { _: DialogInterface, _: Int ->
                                    cancelOrder(oid)
                                })
                                .setNegativeButton("取消", null)
                                .show()
                    }
                })
    }

    /**
     * 取消订单
     */
    fun cancelOrder(oid: Long) {
        // Cancelling the order is the refund step the user confirmed in checkRefound.
        Apis.service.cancelOrder(oid).compose(RxHelper.schedule())
                .subscribe(object : WObserver<BaseModel<Any>>() {
                    override fun failed(throwable: Throwable?) {
                        showMsg(throwable?.message)
                    }

                    override fun success(t: BaseModel<Any>?) {
                        if (t == null) {
                            return
                        }
                        if (t.code != 0) {
                            showMsg(t.msg)
                            return
                        }
                        // Reloads the order so config shows the new status and hides the actions
                        // that no longer apply.
                        getData()
                    }
                })
    }
}
