/*
 * Lists promotion earnings, one PromotionMoneyVO per row. The adapter makes a Holder, which caches
 * its five views when created. Each bind fills the avatar, name, amount and creation time, plus a
 * grade label. The label maps vipGrade to one of four fixed strings, with a fallback string for
 * any other value.
 */
package com.mivavel.pdd.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.recycler.adapter.BaseSingleAdapter
import com.mivavel.pdd.adapter.recycler.adapter.BaseViewHolder
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.pojos.PromotionMoneyVO

class PromotionMoneyAdapter : BaseSingleAdapter<PromotionMoneyVO>() {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PromotionMoneyVO> {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup) : BaseViewHolder<PromotionMoneyVO>(parent, R.layout.item_promotion_money) {
        private val avatar: ImageView = findView(R.id.iv_avatar) as ImageView
        private val name: TextView = findView(R.id.tv_name) as TextView
        private val level: TextView = findView(R.id.tv_lavel) as TextView
        private val money: TextView = findView(R.id.tv_money) as TextView
        private val time: TextView = findView(R.id.tv_time) as TextView

        override fun bindData(t: PromotionMoneyVO, position: Int, listener: OnItemClickListener<PromotionMoneyVO>?) {
            Glide.with(context)
                    .load(t.avatar)
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.head_portrait))
                    .into(avatar)
            name.text = t.nickname
            money.text = "￥${t.amount}"
            time.text = t.createTime
            // Grades 1 to 4 each have their own label. Zero, negatives and anything above 4 fall
            // to the else text, so vipGrade 0 and vipGrade 5 show the same string.
            level.text = when (t.vipGrade) {
                1 -> "普通用户"
                2 -> "会员"
                3 -> "经理"
                4 -> "总监"
                else -> "游客"
            }
        }
    }
}
