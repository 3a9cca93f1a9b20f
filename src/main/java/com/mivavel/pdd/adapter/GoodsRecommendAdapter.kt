/*
 * Shows recommended Goods in item_goods_recomment rows. createHolder builds a Holder whose init
 * looks up the row's views once. bindData fills them on each bind and forwards row taps, with the
 * item and its position, to the OnItemClickListener. Each row shows either the commission block or
 * the sold count, chosen by whether maxprofit is empty.
 */
package com.mivavel.pdd.adapter

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.recycler.adapter.BaseSingleAdapter
import com.mivavel.pdd.adapter.recycler.adapter.BaseViewHolder
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.pojos.Goods

class GoodsRecommendAdapter :BaseSingleAdapter<Goods>(){

    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Goods> {
        return  Holder(parent)
    }

    inner class Holder(parent: ViewGroup):BaseViewHolder<Goods>(parent, R.layout.item_goods_recomment){

        private val tvOldMoney:TextView
        private val imageView:ImageView
        private val tvTitle:TextView
        private val tvRealMoney:TextView
        private val tvCount:TextView
        private val llCommission:LinearLayout
        private val tvCommission:TextView
        init {

            tvOldMoney = findView(R.id.tv_old_money) as TextView
            imageView = findView(R.id.iv_goods) as ImageView
            tvTitle = findView(R.id.tv_title) as TextView
            tvRealMoney = findView(R.id.tv_real_money) as TextView
            tvCount = findView(R.id.tv_count) as TextView
            llCommission = findView(R.id.ll_commission) as LinearLayout
            tvCommission = findView(R.id.tv_commission) as TextView
        }

        override fun bindData(t: Goods, position: Int, listener: OnItemClickListener<Goods>?) {

            Glide.with(context).load(t.cover).apply(RequestOptions.centerCropTransform()).into(imageView)

            // Set on every bind, so the maxpretium price always appears struck through, including
            // in recycled rows.
            tvOldMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
            // Both prices get the yuan sign prefix. maxpretium is the struck-out figure, and
            // minpretium is shown beside it in tvRealMoney.
            tvOldMoney.text = "￥"+t.maxpretium
            tvRealMoney.text = "￥"+t.minpretium
            tvTitle.text = t.goodsname
            // TextUtils.isEmpty treats null and empty alike, so either one hides the commission
            // and shows the sold count. A value such as 5 shows ￥5 and hides the count.
            if (!TextUtils.isEmpty(t.maxprofit)){
                llCommission.visibility = View.VISIBLE
                tvCount.visibility = View.GONE
                tvCommission.text = "￥"+t.maxprofit
            }else{
                llCommission.visibility = View.GONE
                tvCount.visibility = View.VISIBLE
            }
            tvCount.text = "已售"+t.sales+"份"
            // Each bind replaces the click listener, so a recycled row reports its current item
            // and position. With no listener set, taps do nothing.
            itemView.setOnClickListener{
                listener?.click(t,position)
            }
        }

    }
}
