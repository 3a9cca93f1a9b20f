/*
 * Shows a list of image URLs with one ImageView per row, and hides every row from the fifth on.
 */
package com.mivavel.pdd.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.recycler.adapter.BaseSingleAdapter
import com.mivavel.pdd.adapter.recycler.adapter.BaseViewHolder
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener

class RecommendPicAdapter : BaseSingleAdapter<String>() {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<String> {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup) : BaseViewHolder<String>(parent, R.layout.item_recommend_img) {
        private var iv: ImageView = findView(R.id.iv_img) as ImageView

        override fun bindData(t: String, position: Int, listener: OnItemClickListener<String>?) {
            // Positions 0 to 3 stay visible, and from position 4 the view is GONE, so at most four
            // images take up space. Visibility is set in both branches because holders are
            // recycled between positions.
            if (position >= 4) {
                iv.visibility = View.GONE
            } else {
                iv.visibility = View.VISIBLE
            }

            // The image is loaded as a Drawable for every position.
            Glide.with(context).asDrawable().load(t).into(iv)
        }
    }
}
