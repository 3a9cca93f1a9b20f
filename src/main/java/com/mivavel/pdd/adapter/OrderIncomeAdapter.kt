/*
 * Shows one income record per row. The adapter makes a Holder for every view type, and the Holder
 * looks up its five views once when it is created. Each bind then loads a round avatar, fills the
 * name, amount and time, and sets the label text and its colour from the record's genre.
 */
package com.mivavel.pdd.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.recycler.adapter.BaseSingleAdapter
import com.mivavel.pdd.adapter.recycler.adapter.BaseViewHolder
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.pojos.OrderIncomeVO

class OrderIncomeAdapter : BaseSingleAdapter<OrderIncomeVO>() {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<OrderIncomeVO> {
        return Holder(parent)
    }

    /**
     * Views are found once per holder and reused for every record bound to it, so each bind must
     * overwrite all of them.
     */
    inner class Holder(parent: ViewGroup) : BaseViewHolder<OrderIncomeVO>(parent, R.layout.item_order_income) {
        private val avatar: ImageView = findView(R.id.iv_avatar) as ImageView
        private val name: TextView = findView(R.id.tv_name) as TextView
        private val level: TextView = findView(R.id.tv_lavel) as TextView
        private val money: TextView = findView(R.id.tv_money) as TextView
        private val time: TextView = findView(R.id.tv_time) as TextView

        override fun bindData(t: OrderIncomeVO, position: Int, listener: OnItemClickListener<OrderIncomeVO>?) {
            // Glide crops the avatar to a circle and shows the head_portrait drawable until the
            // image arrives.
            Glide.with(context)
                    .load(t.avatar)
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.drawable.head_portrait))
                    .into(avatar)
            name.text = t.nickname
            // The when sets the text colour as a side effect and yields the label string. Genres 1
            // to 3 each have their own string and colour, and any other value yields empty text.
            level.text = when (t.genre) {
                1 -> {
                    level.setTextColor(Color.parseColor("#333333"))
                    "直销奖励"
                }
                2 -> {
                    level.setTextColor(Color.parseColor("#2196F3"))
                    "二级管理"
                }
                3 -> {
                    level.setTextColor(Color.parseColor("#56F76F"))
                    "三级管理"
                }
                else -> ""
            }
            // The amount is printed as is after the currency sign, with no formatting or rounding.
            money.text = "￥${t.amount}"
            time.text = t.updatedTime
        }
    }
}
