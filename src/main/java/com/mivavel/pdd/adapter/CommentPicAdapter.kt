/*
 * Shows each string of the list, an image path or URL, in an item_img row loaded by Glide, with
 * items from position 9 onward hidden.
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

/**
* 评论上传图片
*/
class CommentPicAdapter:BaseSingleAdapter<String>() {

    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<String> {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup):BaseViewHolder<String>(parent,R.layout.item_img){

        private var iv:ImageView = findView(R.id.iv_img) as ImageView

        override fun bindData(t: String, position: Int, listener: OnItemClickListener<String>?) {
            // Only positions 0 through 8 are visible, so at most nine images show. The image is
            // still loaded into a hidden view.
            if (position >= 9){
                iv.visibility = View.GONE
            }else{
                // Holders are recycled, so visibility must be set back on every bind.
                iv.visibility = View.VISIBLE
            }
            Glide.with(context).asDrawable().load(t).into(iv)
        }

    }
}
