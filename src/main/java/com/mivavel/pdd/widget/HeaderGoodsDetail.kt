/*
 * Header view that inflates its layout once and fills it from a GoodsDetail: the cover through
 * Glide, and each text field through a helper that sets a TextView by id.
 */
package com.mivavel.pdd.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.mivavel.pdd.R
import com.mivavel.pdd.pojos.GoodsDetail

/**
 * Goods detail header above the recommendation grid: cover, name, prices, sales, store and the
 * usage notes.
 */
class HeaderGoodsDetail @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.header_goods_detail, this)
        // The old price is struck through once, at creation; setData only changes its text, so the
        // strike stays.
        findViewById<TextView>(R.id.tv_old_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
    }

    private fun text(id: Int, s: String?) {
        findViewById<TextView>(id).text = s
    }

    fun setData(detail: GoodsDetail?) {
        // A null detail leaves the header as it was.
        detail ?: return
        Glide.with(context).load(detail.cover).into(findViewById<ImageView>(R.id.iv_cover))
        text(R.id.tv_name, detail.goodsname)
        // The sale price is the minimum price after a yuan sign; the crossed-out price below it is
        // the maximum market price.
        text(R.id.tv_price, "￥${detail.minpretium}")
        text(R.id.tv_old_price, "￥${detail.maxmartetprices}")
        text(R.id.tv_sales, "已售${detail.sales}份")
        text(R.id.tv_store, detail.storename)
        text(R.id.tv_address, detail.address)
        text(R.id.tv_business_time, "营业时间：${detail.businesstime}")
        text(R.id.tv_info, detail.info)
    }
}
