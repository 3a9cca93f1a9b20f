/*
 * Binds OrderVO items to rows of the item_order layout, filling in the cover, order number, goods
 * name, total price, quantity and expiry time. It also sets up two action buttons according to the
 * order's status string. Tapping the row sends the item's position to the listener. Tapping a
 * button sends one of the negative ACTION constants at the bottom of the file, so the listener
 * tells the two apart by sign. Holders are reused, so each status branch sets the buttons'
 * visibility itself rather than relying on the layout defaults.
 */
package com.mivavel.pdd.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.recycler.adapter.BaseSingleAdapter
import com.mivavel.pdd.adapter.recycler.adapter.BaseViewHolder
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.pojos.OrderVO

class OrderAdapter:BaseSingleAdapter<OrderVO>() {

    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<OrderVO> {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup):BaseViewHolder<OrderVO>(parent, R.layout.item_order) {
        private val iv = findView(R.id.iv) as ImageView
        private val tvNum = findView(R.id.tv_number) as TextView
        private val tvTitle = findView(R.id.tv_title) as TextView
        private val tvOldMoney = findView(R.id.tv_old_money) as TextView
        private val tvMoney = findView(R.id.tv_money) as TextView
        private val tvCount = findView(R.id.tv_count) as TextView
        private val tvTime = findView(R.id.tv_time) as TextView
        private val btnRed = findView(R.id.btn_red) as Button
        private val btnBlack = findView(R.id.btn_black) as Button

        override fun bindData(t: OrderVO, position: Int, listener: OnItemClickListener<OrderVO>?) {
            Glide.with(context).load(t.cover).apply(RequestOptions().centerCrop()).into(iv)
            tvNum.text = "订单号：${t.orderid}"
            tvTitle.text = t.goodsname
            tvMoney.text = "￥${t.totalprice}"
            tvCount.text = "x${t.totalnums}"
            tvTime.text = "过期时间：${t.passtime}"
            itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    listener?.click(t, position)
                }
            })
            // A status other than the four handled here matches no branch, and both buttons keep
            // whatever state this holder's last bind left them in.
            when (t.status) {
                "wait" -> {
                    btnRed.visibility = View.VISIBLE
                    btnBlack.visibility = View.GONE

                    btnRed.text = "使用"
                    btnBlack.text = "申请退款"

                    // Listeners are attached again on every bind and capture this bind's t, so a
                    // tap reports the order currently shown rather than an earlier one.
                    btnRed.setOnClickListener(object:View.OnClickListener{
                        override fun onClick(v: View?) {
                            listener?.click(t, ACTION_USE)
                        }
                    })
                    btnBlack.setOnClickListener(object:View.OnClickListener{
                        override fun onClick(v: View?) {
                            listener?.click(t, ACTION_BACK)
                        }
                    })
                }
                "cancel" -> {
                    btnRed.visibility = View.GONE
                    btnBlack.visibility = View.GONE
                    // For example, isback 0 gives the first label, 1 gives the second, and any
                    // other value gives an empty string.
                    btnBlack.text = when (t.isback) {
                        0 -> "退款中"
                        1 -> "已退款"
                        else -> ""
                    }
                    // Clearing both listeners stops a recycled holder from firing actions that
                    // were wired for an earlier order.
                    btnRed.setOnClickListener(null)
                    btnBlack.setOnClickListener(null)
                }
                "done" -> {
                    btnRed.visibility = View.VISIBLE
                    btnBlack.visibility = View.GONE

                    btnRed.text = "评价"
                    btnBlack.text = "再来一单"

                    // When israte is 1 (already rated) the comment button is hidden, though its
                    // listener is still attached.
                    if (t.israte == 1){
                        btnRed.visibility = View.GONE
                    }
                    btnRed.setOnClickListener(object:View.OnClickListener{
                        override fun onClick(v: View?) {
                            listener?.click(t, ACTION_COMMENT)
                        }
                    })
                    btnBlack.setOnClickListener(object:View.OnClickListener{
                        override fun onClick(v: View?) {
                            listener?.click(t, ACTION_MORE)
                        }
                    })
                }
                "pass" ->{
                    btnRed.visibility = View.GONE
                    btnBlack.visibility = View.GONE
                }
            }
        }
    }
}

/**
 * These action codes are passed to OnItemClickListener.click in place of a position. Being
 * negative, they stay apart from the non-negative row positions that the row tap passes through.
 */
const val ACTION_USE = -1
const val ACTION_BACK = -2
const val ACTION_COMMENT = -3
const val ACTION_MORE = -4
