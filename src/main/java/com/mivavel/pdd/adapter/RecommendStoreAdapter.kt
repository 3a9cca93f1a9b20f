/*
 * Shows store recommendations together with their review state. Each bind turns the status string
 * into a label and decides whether the button bar is shown. It also builds the time and reason
 * lines, and sets the button's text and click action from that same status. Only the wait and fail
 * states get a visible bar and an active button. In those states the listener receives a negative
 * code in place of a position.
 */
package com.mivavel.pdd.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.recycler.adapter.BaseSingleAdapter
import com.mivavel.pdd.adapter.recycler.adapter.BaseViewHolder
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.pojos.RecommendStoreVO

class RecommendStoreAdapter : BaseSingleAdapter<RecommendStoreVO>() {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<RecommendStoreVO> {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup) : BaseViewHolder<RecommendStoreVO>(parent, R.layout.item_recommend_store) {
        private val iv = findView(R.id.iv_img) as ImageView
        private val tvTitle = findView(R.id.tv_title) as TextView
        private val tvStatus = findView(R.id.tv_status) as TextView
        private val tvTime = findView(R.id.tv_time) as TextView
        private val tvReason = findView(R.id.tv_reason) as TextView
        private val rl = findView(R.id.rl_buttons) as RelativeLayout
        private val btn = findView(R.id.btn) as Button

        override fun bindData(t: RecommendStoreVO, position: Int, listener: OnItemClickListener<RecommendStoreVO>?) {
            Glide.with(context).load(t.plistDoor).into(iv)
            tvTitle.text = t.storename
            // An unknown status string gives an empty label rather than failing.
            tvStatus.text = when (t.status) {
                "send" -> "等待发送"
                "wait" -> "等待审核"
                "going" -> "审核中"
                "cancel" -> "取消推荐"
                "fail" -> "审核拒绝"
                "done" -> "审核通过"
                else -> ""
            }
            // The bar holding the button is shown only for wait and fail, the two states the
            // button reacts to.
            rl.visibility = when (t.status) {
                "wait" -> View.VISIBLE
                "fail" -> View.VISIBLE
                else -> View.GONE
            }

            tvTime.text = "推荐时间：${t.createtime}"
            // Only rejected items get the reason prefix, and every other state shows the remark
            // unchanged.
            tvReason.text = if (t.status == "fail") {
                "失败原因：${t.remark}"
            } else {
                t.remark
            }
            // INVISIBLE keeps the line's space in the row. Visibility depends on the remark alone,
            // so a fail item with an empty remark hides the prefixed line as well.
            tvReason.visibility = if (TextUtils.isEmpty(t.remark)) View.INVISIBLE else View.VISIBLE

            btn.text = when (t.status) {
                "fail" -> "重新提交"
                "wait" -> "取消推荐"
                else -> ""
            }
            // -2 asks to resubmit a rejected store, -1 to cancel a pending recommendation
            btn.setOnClickListener {
                // The status is checked at click time on the item captured at bind time. For any
                // status other than fail or wait, the click does nothing.
                when (t.status) {
                    "fail" -> listener?.click(t, -2)
                    "wait" -> listener?.click(t, -1)
                    else -> {
                    }
                }
            }
        }
    }
}
