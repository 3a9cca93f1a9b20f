/*
 * Shows poster images in a RecyclerView: each Holder, inflated from item_invite_img, loads its
 * PosterVo's cover through Glide into one image view and forwards taps to the optional
 * OnItemClickListener with the poster and its position.
 */
package com.mivavel.pdd.adapter

import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.mivavel.pdd.R
import com.mivavel.pdd.adapter.recycler.adapter.BaseSingleAdapter
import com.mivavel.pdd.adapter.recycler.adapter.BaseViewHolder
import com.mivavel.pdd.adapter.recycler.adapter.OnItemClickListener
import com.mivavel.pdd.pojos.PosterVo

class InviteImageAdapter : BaseSingleAdapter<PosterVo>() {
    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PosterVo> {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup) : BaseViewHolder<PosterVo>(parent, R.layout.item_invite_img) {

        private val iv = findView(R.id.iv_img) as ImageView

        override fun bindData(t: PosterVo, position: Int, listener: OnItemClickListener<PosterVo>?) {
            // No transformation is requested, so scaling follows whatever the layout sets on the
            // image view.
            Glide.with(context)
                .load(t.cover)
                .into(iv)
            itemView.setOnClickListener {
                listener?.click(t, position)
            }
        }
    }
}
