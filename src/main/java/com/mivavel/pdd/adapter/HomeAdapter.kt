/*
 * Displays a list of Goods as product cards in a RecyclerView built on BaseSingleAdapter:
 * createHolder gives every row a Holder inflated from item_home, and bindData fills that holder's
 * views from one Goods item. Each Holder looks up its views once and reuses them across binds. A
 * recycled holder keeps whatever the previous item left, so bindData has to set every view state
 * it depends on. Taps are forwarded to the optional OnItemClickListener with the item and its
 * position.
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

class HomeAdapter : BaseSingleAdapter<Goods>() {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Goods> {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup) :
        BaseViewHolder<Goods>(parent, R.layout.item_home) {

        /**
         * Views are found once per holder; the casts assume item_home declares these ids with
         * these view types, otherwise building the holder fails.
         */
        private val tvOldMoney = findView(R.id.tv_old_money) as TextView
        private val imageView = findView(R.id.iv_home_pic) as ImageView
        private val tvTitle = findView(R.id.tv_title) as TextView
        private val tvRealMoney = findView(R.id.tv_real_money) as TextView
        private val tvCount = findView(R.id.tv_count) as TextView
        private val llCommission = findView(R.id.ll_commission) as LinearLayout
        private val tvCommission = findView(R.id.tv_commission) as TextView
        private val tvEndTime = findView(R.id.tv_time) as TextView
        private val tvRob = findView(R.id.tv_rob) as TextView
        private val tvDistance = findView(R.id.tv_distance) as TextView
        private val vSoldOut = findView(R.id.fl_sold_out)

        override fun bindData(t: Goods, position: Int, listener: OnItemClickListener<Goods>?) {
            // The cover is center-cropped to fill the image view, whatever its aspect ratio.
            Glide.with(context)
                .load(t.cover)
                .apply(RequestOptions.centerCropTransform())
                .into(imageView)
            tvOldMoney.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tvOldMoney.text = "￥${t.maxmartetprices}"
            tvRealMoney.text = "￥${t.minpretium}"
            tvTitle.text = t.goodsname
            tvCount.text = "已售${t.sales}份"
            tvEndTime.text = t.closetime
            tvDistance.text = t.distance
            // TextUtils.isEmpty is true for both null and an empty string, so items without a
            // profit value hide the whole commission row; the else branch matters because a
            // recycled row may have shown it for an earlier item.
            if (!TextUtils.isEmpty(t.maxprofit)) {
                llCommission.visibility = View.VISIBLE
                tvCommission.text = "￥${t.maxprofit}"
            } else {
                llCommission.visibility = View.GONE
            }
            // Status 0 shows the sales count with the sold-out overlay and hides the button.
            // Statuses 1 to 4 hide both and show the button with its own label and background, and
            // 2 and 4 look the same. Any other value matches no branch, so the three visibilities
            // stay as the previous bind left them.
            when (t.salesStatus) {
                0 -> {
                    tvCount.visibility = View.VISIBLE
                    tvRob.visibility = View.GONE
                    vSoldOut.visibility = View.VISIBLE
                }
                1 -> {
                    tvCount.visibility = View.GONE
                    tvRob.visibility = View.VISIBLE
                    vSoldOut.visibility = View.GONE
                    tvRob.text = "提醒我"
                    tvRob.setBackgroundResource(R.drawable.shape_green)
                }
                2 -> {
                    tvCount.visibility = View.GONE
                    tvRob.visibility = View.VISIBLE
                    vSoldOut.visibility = View.GONE
                    tvRob.text = "点击抢购"
                    tvRob.setBackgroundResource(R.drawable.shape_accent)
                }
                3 -> {
                    tvCount.visibility = View.GONE
                    tvRob.visibility = View.VISIBLE
                    vSoldOut.visibility = View.GONE
                    tvRob.text = "抢购结束"
                    tvRob.setBackgroundResource(R.drawable.shape_gray)
                }
                4 -> {
                    tvCount.visibility = View.GONE
                    tvRob.visibility = View.VISIBLE
                    vSoldOut.visibility = View.GONE
                    tvRob.text = "点击抢购"
                    tvRob.setBackgroundResource(R.drawable.shape_accent)
                }
            }
            // The listener is set again on every bind so the lambda captures this row's current
            // item and position; with a null listener a tap does nothing.
            itemView.setOnClickListener {
                listener?.click(t, position)
            }
        }
    }
}
