/*
 * Shows store categories as tiles in a RecyclerView, with each Holder inflated from
 * item_home_category and filled in bindData with the category name and an icon. Every tile is
 * forced to a quarter of the screen width, so four fit across. Taps go to the optional
 * OnItemClickListener with the item and its position.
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
import com.mivavel.pdd.pojos.StoresCate
import com.mivavel.pdd.utils.DisplayUtil

class HomeCategoryAdapter : BaseSingleAdapter<StoresCate>() {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<StoresCate> {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup) :
        BaseViewHolder<StoresCate>(parent, R.layout.item_home_category) {

        private val iv = findView(R.id.iv_icon) as ImageView
        private val tv = findView(R.id.tv_home_category) as TextView
        var param = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        /**
         * Computed once per holder: on a 1080-pixel-wide screen each tile is 270 pixels wide, and
         * integer division drops any remainder.
         */
        private var itemWidth = DisplayUtil.getScreenWidth(context) / 4

        override fun bindData(t: StoresCate, position: Int, listener: OnItemClickListener<StoresCate>?) {
            tv.text = t.catename
            param.width = itemWidth
            itemView.layoutParams = param

            // A local drawable is picked by matching the category name against four fixed names,
            // with home_hotel for any other name, and it is shown at once. Glide then loads
            // cateicon with that drawable as placeholder, so the local icon stays visible until
            // the remote one arrives.
            var img: Int = R.drawable.home_hotel

            when(t.catename){
                "餐饮" -> {
                    img = R.drawable.home_repast
                }
                "休闲" -> {
                    img = R.drawable.home_relaxation
                }
                "旅游" -> {
                    img = R.drawable.home_travel
                }
                "酒店" -> {
                    img = R.drawable.home_hotel
                }
            }
            iv.setImageResource(img)

            Glide.with(context)
                .load(t.cateicon)
                .apply(RequestOptions().centerInside().placeholder(img))
                .into(iv)

            itemView.setOnClickListener {
                listener?.click(t, position)
            }
        }
    }
}
